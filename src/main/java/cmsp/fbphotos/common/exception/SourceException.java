/*
 * The common checked superclass that many exceptions here extend, so a single catch of
 * SourceException covers all of them. Each constructor forwards directly to Exception.
 */
package cmsp.fbphotos.common.exception;

public class SourceException extends Exception {

    private static final long serialVersionUID = -3287920334935722200L;

    public SourceException(String detailMessage) {

        super(detailMessage);
    }

    /**
     * Exception sets the message to throwable.toString(), or null when the throwable is null.
     */
    public SourceException(Throwable throwable) {

        super(throwable);
    }

    public SourceException(String detailMessage, Throwable throwable) {

        super(detailMessage, throwable);
    }
}
