/*
 * A checked SourceException subtype that adds no fields; its three constructors pass a message, a
 * cause, or both straight to the superclass.
 */
package cmsp.fbphotos.common.exception;

public class OverAuthorizationException extends SourceException {

    private static final long serialVersionUID = -988875981314471075L;

    public OverAuthorizationException(String detailMessage) {

        super(detailMessage);
    }

    public OverAuthorizationException(Throwable throwable) {

        super(throwable);
    }

    public OverAuthorizationException(String detailMessage, Throwable throwable) {

        super(detailMessage, throwable);
    }
}
