/*
 * A checked exception extending Exception directly; it stores its own message, returns it from
 * getMessage, and sets any cause through initCause after super().
 */
package cmsp.fbphotos.common.exception;

public class UpgradePackageException extends Exception {

    private static final long serialVersionUID = 2952366731120311318L;

    private String message;

    @Override
    public String getMessage() {

        return message;
    }

    public UpgradePackageException(String message) {

        this.message = message;
    }

    public UpgradePackageException(String message, Throwable cause) {

        this.message = message;
        super.initCause(cause);
    }
}
