/*
 * A checked SourceException subtype that adds no fields or behaviour; its constructors only
 * forward the message and cause to the superclass.
 */
package cmsp.fbphotos.common.exception;

public class DebugRequestUserAlbumsException extends SourceException {

    private static final long serialVersionUID = -67826985663235963L;

    public DebugRequestUserAlbumsException(String detailMessage) {

        super(detailMessage);
    }

    /**
     * Given only a throwable, the message is taken from that throwable's toString() by Exception's
     * constructor.
     */
    public DebugRequestUserAlbumsException(Throwable throwable) {

        super(throwable);
    }

    public DebugRequestUserAlbumsException(String detailMessage, Throwable throwable) {

        super(detailMessage, throwable);
    }
}
