/*
 * A checked exception that holds its own message field, returned by the overridden getMessage, and
 * attaches an optional cause after construction.
 */
package cmsp.fbphotos.common.exception;

public class RequestVideoException extends Exception {

    private static final long serialVersionUID = 764981295382180300L;
  
    private String message;

    @Override
    public String getMessage() {

        return message;
    }

    public RequestVideoException(String message) {

        this.message = message;
    }
    
    public RequestVideoException(String message, Throwable cause) {

        this.message = message;
        // Calling initCause here works only because the implicit no-argument super constructor
        // left the cause uninitialised.
        super.initCause(cause);
    }
}
