/*
 * A checked exception with pass-through constructors to SourceException; it carries nothing beyond
 * the message and cause that the superclass stores.
 */
package cmsp.fbphotos.common.exception;

public class PostLikeException extends SourceException {

    private static final long serialVersionUID = 5292735617808528701L;

    public PostLikeException(String detailMessage) {

        super(detailMessage);
    }

    public PostLikeException(Throwable throwable) {

        super(throwable);
    }

    public PostLikeException(String detailMessage, Throwable throwable) {

        super(detailMessage, throwable);
    }
}
