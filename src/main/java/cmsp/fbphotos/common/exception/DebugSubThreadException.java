/*
 * A checked exception that adds nothing to SourceException; its message and cause are stored by
 * the superclass through the three forwarding constructors.
 */
package cmsp.fbphotos.common.exception;

public class DebugSubThreadException extends SourceException {

    private static final long serialVersionUID = -4212062069748519011L;

    public DebugSubThreadException(String detailMessage) {

        super(detailMessage);
    }

    public DebugSubThreadException(Throwable throwable) {

        super(throwable);
    }

    public DebugSubThreadException(String detailMessage, Throwable throwable) {

        super(detailMessage, throwable);
    }
}
