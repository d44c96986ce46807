package cmsp.fbphotos.common.exception;

/**
 * 
 * <br>
 * 類別說明:已經登出的Exception
 * <br>
 */
public class AlreadyLogoutException extends SourceException {

	/**
	 * The main-thread handler wraps any uncaught exception in this when the OAuth status is 1,
	 * before text checks.
	 */
	private static final long serialVersionUID = 8178086044300750770L;

	/**
	 * Constructor：已經登出的Exception
	 *  @param message Exception Message
	 */
	public AlreadyLogoutException(String message){
	  super(message);
	}

	/**
	 * Constructor：已經登出的Exception
	 *  @param cause throwable
	 */
	public AlreadyLogoutException(Throwable cause){
	  super(cause);
	}

	/**
	 * Constructor：已經登出的Exception
	 *  @param message Exception Message
	 *  @param cause throwable
	 */
	public AlreadyLogoutException(String message, Throwable cause){
	  super(message, cause);
	}
}
