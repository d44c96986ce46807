/*
 * A checked exception that keeps nothing beyond what SourceException keeps; each of its three
 * constructors is a direct pass-through to the matching superclass constructor.
 */
package cmsp.fbphotos.common.exception;

public class DebugRequestUserCommentPhotosException extends SourceException {

    private static final long serialVersionUID = 8776728624069168080L;

    public DebugRequestUserCommentPhotosException(String detailMessage) {

        super(detailMessage);
    }

    public DebugRequestUserCommentPhotosException(Throwable throwable) {

        super(throwable);
    }

    /**
     * Both values are kept, so getMessage returns detailMessage and getCause returns throwable.
     */
    public DebugRequestUserCommentPhotosException(String detailMessage, Throwable throwable) {

        super(detailMessage, throwable);
    }
}
