/*
 * A checked SourceException subtype whose constructors forward a message and an optional cause;
 * given only a cause, the message is the cause's toString().
 */
package cmsp.fbphotos.common.exception;

public class UpgradeDatabaseException extends SourceException {

    private static final long serialVersionUID = 8038583539861548346L;

    public UpgradeDatabaseException(String detailMessage) {

        super(detailMessage);
    }

    public UpgradeDatabaseException(Throwable throwable) {

        super(throwable);
    }

    public UpgradeDatabaseException(String detailMessage, Throwable throwable) {

        super(detailMessage, throwable);
    }
}
