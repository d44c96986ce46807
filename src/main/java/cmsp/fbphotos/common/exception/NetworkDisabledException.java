/*
 * A checked SourceException subtype that only forwards its constructor arguments; given only a
 * cause, it takes its message from the cause's toString().
 */
package cmsp.fbphotos.common.exception;

public class NetworkDisabledException extends SourceException {

    private static final long serialVersionUID = 949572071466319760L;

    public NetworkDisabledException(String detailMessage) {

        super(detailMessage);
    }

    public NetworkDisabledException(Throwable throwable) {

        super(throwable);
    }

    public NetworkDisabledException(String detailMessage, Throwable throwable) {

        super(detailMessage, throwable);
    }
}
