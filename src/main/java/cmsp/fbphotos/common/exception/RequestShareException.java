/*
 * A checked exception that keeps its message in a private field and overrides getMessage to return
 * it, since Exception's own message stays null.
 */
package cmsp.fbphotos.common.exception;

public class RequestShareException extends Exception {

    private static final long serialVersionUID = 5093382207151862136L;

    private String message;

    @Override
    public String getMessage() {

        return message;
    }

    public RequestShareException(String message) {

        this.message = message;
    }

    public RequestShareException(String message, Throwable cause) {

        this.message = message;
        // The cause is attached after construction with initCause, which succeeds once because no
        // cause was given to the superclass constructor.
        super.initCause(cause);
    }
}
