package cmsp.fbphotos.common.thread;

public class RequestMyPhotosLastCommentTime$NewComment {
    final RequestMyPhotosLastCommentTime outer;

    //-----------------------------------------------------------------------------------------
    // field
    //-----------------------------------------------------------------------------------------
    private String fromId;
    private long time;
    private String text;

    public String getFromId() {
        return fromId;
    }

    public long getTime() {
        return time;
    }

    public String getText() {
        return text;
    }

    //-----------------------------------------------------------------------------------------
    // constructor method
    //-----------------------------------------------------------------------------------------
    protected RequestMyPhotosLastCommentTime$NewComment(RequestMyPhotosLastCommentTime outer,
                                                       String fromId,
                                                       long time,
                                                       String text) {
        this.outer = outer;
        this.fromId = fromId;
        this.time = time;
        this.text = text;
    }
}
