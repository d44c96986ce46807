/*
 * A checked SourceException subtype whose constructors only forward a message, a cause, or both;
 * it keeps no state of its own.
 */
package cmsp.fbphotos.common.exception;

public class RequestStreamTooMuchException extends SourceException {

    private static final long serialVersionUID = -5935503320922246462L;

    public RequestStreamTooMuchException(String detailMessage) {

        super(detailMessage);
    }

    public RequestStreamTooMuchException(Throwable throwable) {

        super(throwable);
    }

    public RequestStreamTooMuchException(String detailMessage, Throwable throwable) {

        super(detailMessage, throwable);
    }
}
