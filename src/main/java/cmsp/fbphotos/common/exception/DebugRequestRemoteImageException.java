/*
 * A checked exception with no state of its own; each constructor passes a message, a cause, or
 * both to SourceException, so it can be caught by its own type.
 */
package cmsp.fbphotos.common.exception;

public class DebugRequestRemoteImageException extends SourceException {

    private static final long serialVersionUID = -6693438862343137744L;

    public DebugRequestRemoteImageException(String detailMessage) {

        super(detailMessage);
    }

    /**
     * With only a cause, the detail message becomes the cause's toString(), or null when the cause
     * is null.
     */
    public DebugRequestRemoteImageException(Throwable throwable) {

        super(throwable);
    }

    public DebugRequestRemoteImageException(String detailMessage, Throwable throwable) {

        super(detailMessage, throwable);
    }
}
