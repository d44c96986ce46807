/*
 * A checked SourceException subtype with pass-through constructors for a message, a cause, or
 * both; it carries no Facebook-specific data of its own.
 */
package cmsp.fbphotos.common.exception;

public class FacebookOAuthException extends SourceException {

    private static final long serialVersionUID = -429212357928814024L;

    public FacebookOAuthException(String detailMessage) {

        super(detailMessage);
    }

    public FacebookOAuthException(Throwable throwable) {

        super(throwable);
    }

    public FacebookOAuthException(String detailMessage, Throwable throwable) {

        super(detailMessage, throwable);
    }
}
