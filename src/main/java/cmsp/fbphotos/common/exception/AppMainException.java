package cmsp.fbphotos.common.exception;

/**
 * 
 * <br>
 * 類別說明:程式主類別的Exception
 * <br>
 */
public class AppMainException extends SourceException {

	/**
	 * Fixed so serialized instances stay compatible across builds; every constructor only
	 * delegates to SourceException.
	 */
	private static final long serialVersionUID = 4206721394910411441L;

	/**
	 * Constructor：程式主類別的Exception
	 *  @param message Exception Message
	 */
	public AppMainException(String message){
	  super(message);
	}

	/**
	 * Constructor：程式主類別的Exception
	 *  @param cause throwable
	 */
	public AppMainException(Throwable cause){
	  super(cause);
	}

	/**
	 * Constructor：程式主類別的Exception
	 *  @param message Exception Message
	 *  @param cause throwable
	 */
	public AppMainException(String message, Throwable cause){
	  super(message, cause);
	}
}
