package cmsp.fbphotos.common.thread;

public class RequestMyPhotosLastCommentTime$Result extends ResultBase {
    final RequestMyPhotosLastCommentTime outer;

    //-----------------------------------------------------------------------------------------
    // field
    //-----------------------------------------------------------------------------------------
    private RequestMyPhotosLastCommentTime$NewComment newComment = null;

    public RequestMyPhotosLastCommentTime$NewComment getNewComment() {
        return newComment;
    }

    //-----------------------------------------------------------------------------------------
    // constructor method
    //-----------------------------------------------------------------------------------------
    public RequestMyPhotosLastCommentTime$Result(RequestMyPhotosLastCommentTime outer,
                                                RequestMyPhotosLastCommentTime$NewComment newComment,
                                                Thread callThread, Object tag, Exception e) {
        super(callThread, tag, e);
        this.outer = outer;
        this.newComment = newComment;
    }
}
