/*
 * A checked SourceException subtype with pass-through constructors; catching SourceException also
 * catches this type, since it adds no state or behaviour of its own.
 */
package cmsp.fbphotos.common.exception;

public class DebugRequestUsersLastShareException extends SourceException {

    private static final long serialVersionUID = -1763882415050297442L;

    public DebugRequestUsersLastShareException(String detailMessage) {

        super(detailMessage);
    }

    public DebugRequestUsersLastShareException(Throwable throwable) {

        super(throwable);
    }

    public DebugRequestUsersLastShareException(String detailMessage, Throwable throwable) {

        super(detailMessage, throwable);
    }
}
