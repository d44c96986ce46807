/*
 * A checked SourceException subtype with no state of its own; each constructor passes its message
 * and cause unchanged to the superclass.
 */
package cmsp.fbphotos.common.exception;

public class SubThreadException extends SourceException {

    private static final long serialVersionUID = -6989572815262117246L;

    public SubThreadException(String detailMessage) {

        super(detailMessage);
    }

    public SubThreadException(Throwable throwable) {

        super(throwable);
    }

    public SubThreadException(String detailMessage, Throwable throwable) {

        super(detailMessage, throwable);
    }
}
