/*
 * A checked SourceException subtype with three pass-through constructors; it holds no extra state,
 * so its only difference from SourceException is its type.
 */
package cmsp.fbphotos.common.exception;

public class LogFileUnknownException extends SourceException {

    private static final long serialVersionUID = -4261540441315620964L;

    public LogFileUnknownException(String detailMessage) {

        super(detailMessage);
    }

    public LogFileUnknownException(Throwable throwable) {

        super(throwable);
    }

    public LogFileUnknownException(String detailMessage, Throwable throwable) {

        super(detailMessage, throwable);
    }
}
