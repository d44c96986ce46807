package cmsp.fbphotos.common.exception;

/**
 * 
 * <br>
 * 類別說明:一般Application Exception
 * <br>
 */
public class CommonApplicationException extends SourceException {

	/**
	 * Fixed so serialized instances stay compatible across builds; every constructor only passes
	 * its arguments on to SourceException.
	 */
	private static final long serialVersionUID = -1800167866758512714L;

	/**
	 * Constructor：一般Application Exception
	 *  @param message Exception Message
	 */
	public CommonApplicationException(String message){
	  super(message);
	}

	/**
	 * Constructor：一般Application Exception
	 *  @param cause throwable
	 */
	public CommonApplicationException(Throwable cause){
	  super(cause);
	}

	/**
	 * Constructor：一般Application Exception
	 *  @param message Exception Message
	 *  @param cause throwable
	 */
	public CommonApplicationException(String message, Throwable cause){
	  super(message, cause);
	}
}
