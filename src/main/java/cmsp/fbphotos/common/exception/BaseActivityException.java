package cmsp.fbphotos.common.exception;

/**
 * 
 * <br>
 * 類別說明:功能BaseActivity Exception
 * <br>
 */
public class BaseActivityException extends SourceException {
	/**
	 * Fixed so serialized instances stay compatible across builds; every constructor only passes
	 * its arguments to SourceException.
	 */
	private static final long serialVersionUID = -7363975116657581240L;

	/**
	 * Constructor：功能BaseActivity Exception
	 *  @param message Exception Message
	 */
	public BaseActivityException(String message){
	  super(message);
	}

	/**
	 * Constructor：功能BaseActivity Exception
	 *  @param cause throwable
	 */
	public BaseActivityException(Throwable cause){
	  super(cause);
	}

	/**
	 * Constructor：功能BaseActivity Exception
	 *  @param message Exception Message
	 *  @param cause throwable
	 */
	public BaseActivityException(String message, Throwable cause){
	  super(message, cause);
	}
}
