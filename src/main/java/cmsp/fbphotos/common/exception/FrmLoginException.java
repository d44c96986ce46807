/*
 * A checked SourceException subtype whose constructors only forward a message and an optional
 * cause to the superclass.
 */
package cmsp.fbphotos.common.exception;

public class FrmLoginException extends SourceException {

    private static final long serialVersionUID = 7023172539255838570L;

    public FrmLoginException(String detailMessage) {

        super(detailMessage);
    }

    public FrmLoginException(Throwable throwable) {

        super(throwable);
    }

    public FrmLoginException(String detailMessage, Throwable throwable) {

        super(detailMessage, throwable);
    }
}
