/*
 * A checked exception with no fields of its own; its constructors pass a message, a cause, or both
 * up to SourceException unchanged.
 */
package cmsp.fbphotos.common.exception;

public class FrmDialogException extends SourceException {

    private static final long serialVersionUID = -3482380063554414735L;

    public FrmDialogException(String detailMessage) {

        super(detailMessage);
    }

    public FrmDialogException(Throwable throwable) {

        super(throwable);
    }

    public FrmDialogException(String detailMessage, Throwable throwable) {

        super(detailMessage, throwable);
    }
}
