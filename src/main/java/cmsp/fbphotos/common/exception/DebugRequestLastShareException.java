package cmsp.fbphotos.common.exception;

/**
 * 
 * <br>
 * 類別說明: 最後一個相片被另外一個用戶分享的Exception
 * <br>
 */
public class DebugRequestLastShareException extends SourceException
{
	/**
	 * Fixed so serialized instances stay compatible across builds; every constructor only passes
	 * its arguments to SourceException.
	 */
	private static final long serialVersionUID = 4232280119345185491L;

	/**
	 * Constructor：最後一個相片被另外一個用戶分享的Exception
	 *  @param message Exception Message
	 */
	public DebugRequestLastShareException(String message){
	  super(message);
	}

	/**
	 * Constructor：最後一個相片被另外一個用戶分享的Exception
	 *  @param cause throwable
	 */
	public DebugRequestLastShareException(Throwable cause){
	  super(cause);
	}

	/**
	 * Constructor：最後一個相片被另外一個用戶分享的Exception
	 *  @param message Exception Message
	 *  @param cause throwable
	 */
	public DebugRequestLastShareException(String message, Throwable cause){
	  super(message, cause);
	}
}
