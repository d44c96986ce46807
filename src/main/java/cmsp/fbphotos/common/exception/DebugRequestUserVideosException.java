/*
 * A checked exception that adds nothing to SourceException; it exists as a distinct type, and
 * every constructor forwards its arguments to the superclass unchanged.
 */
package cmsp.fbphotos.common.exception;

public class DebugRequestUserVideosException extends SourceException {

    private static final long serialVersionUID = -2963416211126242471L;

    public DebugRequestUserVideosException(String detailMessage) {

        super(detailMessage);
    }

    public DebugRequestUserVideosException(Throwable throwable) {

        super(throwable);
    }

    public DebugRequestUserVideosException(String detailMessage, Throwable throwable) {

        super(detailMessage, throwable);
    }
}
