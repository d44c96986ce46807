package cmsp.fbphotos.common.thread;

public class RequestLastShare$Result extends ResultBase {
    final RequestLastShare outer;

    //-----------------------------------------------------------------------------------------
    // field
    //-----------------------------------------------------------------------------------------
    private String userId;
    private String postId;

    public String getUserId() {
        return userId;
    }

    public String getPostId() {
        return postId;
    }

    //-----------------------------------------------------------------------------------------
    // constructor method
    //-----------------------------------------------------------------------------------------
    public RequestLastShare$Result(RequestLastShare outer, String userId, String postId, Thread callThread, Object tag, Exception e) {
        super(callThread, tag, e);
        this.outer = outer;
        this.userId = userId;
        this.postId = postId;
    }
}
