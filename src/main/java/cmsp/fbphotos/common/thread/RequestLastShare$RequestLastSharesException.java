package cmsp.fbphotos.common.thread;

public class RequestLastShare$RequestLastSharesException extends Exception {
    final RequestLastShare outer;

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
    public RequestLastShare$RequestLastSharesException(RequestLastShare outer, String message) {
        super();
        this.outer = outer;
        this.message = message;
    }

    public RequestLastShare$RequestLastSharesException(RequestLastShare outer, String message, Throwable cause) {
        super();
        this.outer = outer;
        this.message = message;
        super.initCause(cause);
    }
}
