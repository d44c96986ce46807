package cmsp.fbphotos.common.thread;

public class RequestMyPhotosLastCommentTime$RequestMyPhotosLastCommentTimeException extends Exception {
    final RequestMyPhotosLastCommentTime outer;

    //-----------------------------------------------------------------------------------------
    // field class
    //-----------------------------------------------------------------------------------------
    private static final long serialVersionUID = 9117516564003667807L;

    //-----------------------------------------------------------------------------------------
    // field message
    //-----------------------------------------------------------------------------------------
    private String message;

    @Override
    public String getMessage() {
        return message;
    }

    //-----------------------------------------------------------------------------------------
    // constructor method
    //-----------------------------------------------------------------------------------------
    public RequestMyPhotosLastCommentTime$RequestMyPhotosLastCommentTimeException(RequestMyPhotosLastCommentTime outer, String message) {
        super();
        this.outer = outer;
        this.message = message;
    }

    public RequestMyPhotosLastCommentTime$RequestMyPhotosLastCommentTimeException(RequestMyPhotosLastCommentTime outer, String message, Throwable cause) {
        super();
        this.outer = outer;
        this.message = message;
        super.initCause(cause);
    }
}
