package cmsp.fbphotos.common.exception;

/**
 * 
 * <br>
 * 類別說明:系統中止Exception
 * <br>
 */
public class AbortException extends SourceException {

	/**
	 * Fixed so serialized instances stay compatible. The main-thread handler wraps storage-failure
	 * crashes in this before exiting.
	 */
	private static final long serialVersionUID = -2158998599268723422L;

	/**
	 * Constructor：系統中止Exception
	 *  @param message Exception Message
	 */
	public AbortException(String message){
	  super(message);
	}

	/**
	 * Constructor：系統中止Exception
	 *  @param cause throwable
	 */
	public AbortException(Throwable cause){
	  super(cause);
	}

	/**
	 * Constructor：系統中止Exception
	 *  @param message Exception Message
	 *  @param cause throwable
	 */
	public AbortException(String message, Throwable cause){
	  super(message, cause);
	}
}
