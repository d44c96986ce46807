/*
 * A checked SourceException subtype whose three constructors forward a message, a cause, or both
 * unchanged, letting callers tell it apart from its sibling exceptions by type alone.
 */
package cmsp.fbphotos.common.exception;

public class DebugRequestUserSharesException extends SourceException {

    private static final long serialVersionUID = -3993530201580515435L;

    public DebugRequestUserSharesException(String detailMessage) {

        super(detailMessage);
    }

    public DebugRequestUserSharesException(Throwable throwable) {

        super(throwable);
    }

    public DebugRequestUserSharesException(String detailMessage, Throwable throwable) {

        super(detailMessage, throwable);
    }
}
