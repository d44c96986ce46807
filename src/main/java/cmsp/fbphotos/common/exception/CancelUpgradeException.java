package cmsp.fbphotos.common.exception;

/**
 * 
 * <br>
 * 類別說明:取消升級的Exception
 * <br>
 */
public class CancelUpgradeException extends SourceException {

	/**
	 * Fixed so serialized instances stay compatible across builds; each constructor only delegates
	 * to SourceException.
	 */
	private static final long serialVersionUID = -6273343167730663151L;

	/**
	 * Constructor：取消升級的Exception
	 *  @param message Exception Message
	 */
	public CancelUpgradeException(String message){
	  super(message);
	}

	/**
	 * Constructor：取消升級的Exception
	 *  @param cause throwable
	 */
	public CancelUpgradeException(Throwable cause){
	  super(cause);
	}

	/**
	 * Constructor：取消升級的Exception
	 *  @param message Exception Message
	 *  @param cause throwable
	 */
	public CancelUpgradeException(String message, Throwable cause){
	  super(message, cause);
	}

}
