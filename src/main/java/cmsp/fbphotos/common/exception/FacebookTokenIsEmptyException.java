/*
 * A checked SourceException subtype that adds no state; each constructor forwards its message and
 * cause unchanged to the superclass, which keeps them.
 */
package cmsp.fbphotos.common.exception;

public class FacebookTokenIsEmptyException extends SourceException {

    private static final long serialVersionUID = 6422710917709288486L;

    public FacebookTokenIsEmptyException(String detailMessage) {

        super(detailMessage);
    }

    public FacebookTokenIsEmptyException(Throwable throwable) {

        super(throwable);
    }

    public FacebookTokenIsEmptyException(String detailMessage, Throwable throwable) {

        super(detailMessage, throwable);
    }
}
