/*
 * Wraps a database failure as a SourceException; both constructors require the cause, and one also
 * takes a detail message.
 */
package cmsp.fbphotos.common.exception;

public class DatabaseException extends SourceException {

    private static final long serialVersionUID = -7601349285523914187L;

    public DatabaseException(Throwable throwable) {

        super(throwable);
    }

    public DatabaseException(String detailMessage, Throwable throwable) {

        super(detailMessage, throwable);
    }
}
