package cmsp.fbphotos.common.exception;

/**
 * 
 * <br>
 * 類別說明: 一般Activity Exception
 * <br>
 */
public class CommonActivityException extends SourceException {

	/**
	 * Fixed so serialized instances stay compatible across builds; every constructor only passes
	 * its arguments to SourceException.
	 */
	private static final long serialVersionUID = 2852428225003729733L;

	/**
	 * Constructor：一般Activity Exception
	 *  @param message Exception Message
	 */
	public CommonActivityException(String message){
	  super(message);
	}

	/**
	 * Constructor：一般Activity Exception
	 *  @param cause throwable
	 */
	public CommonActivityException(Throwable cause){
	  super(cause);
	}

	/**
	 * Constructor：一般Activity Exception
	 *  @param message Exception Message
	 *  @param cause throwable
	 */
	public CommonActivityException(String message, Throwable cause){
	  super(message, cause);
	}
}
