/*
 * A checked exception that adds nothing to SourceException; a message, a cause, or both go
 * straight to the superclass through its three constructors.
 */
package cmsp.fbphotos.common.exception;

public class UnsupportedRequestException extends SourceException {

    private static final long serialVersionUID = 3124497390829265974L;

    public UnsupportedRequestException(String detailMessage) {

        super(detailMessage);
    }

    public UnsupportedRequestException(Throwable throwable) {

        super(throwable);
    }

    public UnsupportedRequestException(String detailMessage, Throwable throwable) {

        super(detailMessage, throwable);
    }
}
