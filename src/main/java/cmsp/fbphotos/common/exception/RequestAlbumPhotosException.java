/*
 * A checked exception extending Exception directly that stores its own message and returns it from
 * getMessage, since nothing is handed to Exception's constructor.
 */
package cmsp.fbphotos.common.exception;

public class RequestAlbumPhotosException extends Exception {

    private static final long serialVersionUID = 762546714580324764L;

    private String message;

    @Override
    public String getMessage() {

        return message;
    }

    public RequestAlbumPhotosException(String message) {

        this.message = message;
    }

    public RequestAlbumPhotosException(String message, Throwable cause) {

        this.message = message;
        // initCause may be called here because the no-argument super constructor leaves the cause
        // unset; a second call, or passing this exception itself as the cause, throws.
        super.initCause(cause);
    }
}
