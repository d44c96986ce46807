/*
 * A checked exception that adds nothing to SourceException; a message, a cause, or both are
 * forwarded to the superclass, which keeps them for getMessage and getCause.
 */
package cmsp.fbphotos.common.exception;

public class ImageToolUnknownException extends SourceException {

    private static final long serialVersionUID = 4649555990764484687L;

    public ImageToolUnknownException(String detailMessage) {

        super(detailMessage);
    }

    public ImageToolUnknownException(Throwable throwable) {

        super(throwable);
    }

    public ImageToolUnknownException(String detailMessage, Throwable throwable) {

        super(detailMessage, throwable);
    }
}
