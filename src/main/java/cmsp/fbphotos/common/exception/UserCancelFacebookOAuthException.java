/*
 * A checked SourceException subtype that adds no fields; catching SourceException also catches it,
 * and its constructors forward their arguments unchanged.
 */
package cmsp.fbphotos.common.exception;

public class UserCancelFacebookOAuthException extends SourceException {

    private static final long serialVersionUID = -217930064921053224L;

    public UserCancelFacebookOAuthException(String detailMessage) {

        super(detailMessage);
    }

    public UserCancelFacebookOAuthException(Throwable throwable) {

        super(throwable);
    }

    public UserCancelFacebookOAuthException(String detailMessage, Throwable throwable) {

        super(detailMessage, throwable);
    }
}
