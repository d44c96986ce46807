/*
 * A checked SourceException subtype that adds no state; callers distinguish it from other
 * SourceExceptions only by catching it by type.
 */
package cmsp.fbphotos.common.exception;

public class ReauthorizationException extends SourceException {

    private static final long serialVersionUID = 4872831920623197221L;

    public ReauthorizationException(String detailMessage) {

        super(detailMessage);
    }

    public ReauthorizationException(Throwable throwable) {

        super(throwable);
    }

    public ReauthorizationException(String detailMessage, Throwable throwable) {

        super(detailMessage, throwable);
    }
}
