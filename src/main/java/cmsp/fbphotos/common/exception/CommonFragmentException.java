package cmsp.fbphotos.common.exception;

/**
 * 
 * <br>
 * 類別說明:一般Fragment Exception
 * <br>
 */
public class CommonFragmentException extends SourceException {

	/**
	 * Fixed so serialized instances stay compatible across builds; every constructor only passes
	 * its arguments to SourceException.
	 */
	private static final long serialVersionUID = 4872953673413007583L;

	/**
	 * Constructor：一般Fragment Exception
	 *  @param message Exception Message
	 */
	public CommonFragmentException(String message){
	  super(message);
	}

	/**
	 * Constructor：一般Fragment Exception
	 *  @param cause throwable
	 */
	public CommonFragmentException(Throwable cause){
	  super(cause);
	}

	/**
	 * Constructor：一般Fragment Exception
	 *  @param message Exception Message
	 *  @param cause throwable
	 */
	public CommonFragmentException(String message, Throwable cause){
	  super(message, cause);
	}
}
