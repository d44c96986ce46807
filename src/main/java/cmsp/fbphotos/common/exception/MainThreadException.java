/*
 * A checked exception with no state of its own; its constructors forward a message and an optional
 * cause to SourceException.
 */
package cmsp.fbphotos.common.exception;

public class MainThreadException extends SourceException {

    private static final long serialVersionUID = -4922620190674364092L;

    public MainThreadException(String detailMessage) {

        super(detailMessage);
    }

    public MainThreadException(Throwable throwable) {

        super(throwable);
    }

    public MainThreadException(String detailMessage, Throwable throwable) {

        super(detailMessage, throwable);
    }
}
