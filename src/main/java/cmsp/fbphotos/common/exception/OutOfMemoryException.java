/*
 * A checked exception, unrelated to java.lang.OutOfMemoryError, that subclasses SourceException
 * and forwards its message and cause to it unchanged.
 */
package cmsp.fbphotos.common.exception;

public class OutOfMemoryException extends SourceException {

    private static final long serialVersionUID = 1290958972043982510L;

    public OutOfMemoryException(String detailMessage) {

        super(detailMessage);
    }

    public OutOfMemoryException(Throwable throwable) {

        super(throwable);
    }

    public OutOfMemoryException(String detailMessage, Throwable throwable) {

        super(detailMessage, throwable);
    }
}
