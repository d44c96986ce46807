/*
 * A checked exception that extends Exception directly and keeps its own message and an optional
 * Facebook SDK request error. Nothing is passed to Exception's constructor, so getMessage must be
 * overridden to return the stored string.
 */
package cmsp.fbphotos.common.exception;

import com.facebook.FacebookRequestError;

public class FacebookSessionIsNullException extends Exception {

    private static final long serialVersionUID = -6888066095540333412L;

    private String message;

    private FacebookRequestError facebookError;

    @Override
    public String getMessage() {

        return message;
    }

    public FacebookRequestError getFacebookError() {

        return facebookError;
    }

    public FacebookSessionIsNullException(String message, FacebookRequestError facebookError) {

        this.message = message;
        this.facebookError = facebookError;
    }

    /**
     * This constructor leaves facebookError null, so getFacebookError returns null for exceptions
     * built this way.
     */
    public FacebookSessionIsNullException(String message) {

        this.message = message;
    }
}
