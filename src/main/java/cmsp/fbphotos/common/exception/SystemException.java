/*
 * SourceException for system failures, built from either a plain message or a wrapped cause.
 */
package cmsp.fbphotos.common.exception;

public class SystemException extends SourceException {

    private static final long serialVersionUID = 5318027463911752064L;

    public SystemException(String detailMessage) {

        super(detailMessage);
    }

    public SystemException(Throwable throwable) {

        super(throwable);
    }
}
