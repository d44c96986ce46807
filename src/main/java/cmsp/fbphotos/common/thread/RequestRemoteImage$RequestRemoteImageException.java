package cmsp.fbphotos.common.thread;

public class RequestRemoteImage$RequestRemoteImageException extends Exception {
    final RequestRemoteImage outer;

    //-----------------------------------------------------------------------------------------
    // field class
    //-----------------------------------------------------------------------------------------
    private static final long serialVersionUID = -6046101883483180493L;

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
    public RequestRemoteImage$RequestRemoteImageException(RequestRemoteImage outer, String message) {
        super();
        this.outer = outer;
        this.message = message;
    }

    public RequestRemoteImage$RequestRemoteImageException(RequestRemoteImage outer, String message, Throwable cause) {
        super();
        this.outer = outer;
        this.message = message;
        super.initCause(cause);
    }
}
