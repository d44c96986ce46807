package cmsp.fbphotos.common.exception;

/**
 * 
 * <br>
 * 類別說明: 登入Facebook設定的Exception
 * <br>
 */
public class DebugFacebookSettingException extends SourceException
{

	/**
	 * Fixed so serialized instances stay compatible across builds; every constructor only passes
	 * its arguments to SourceException.
	 */
	private static final long serialVersionUID = 4110699353596084516L;

	/**
	 * Constructor：登入Facebook設定的Exception
	 *  @param message Exception Message
	 */
	public DebugFacebookSettingException(String message){
	  super(message);
	}

	/**
	 * Constructor：登入Facebook設定的Exception
	 *  @param cause throwable
	 */
	public DebugFacebookSettingException(Throwable cause){
	  super(cause);
	}

	/**
	 * Constructor：登入Facebook設定的Exception
	 *  @param message Exception Message
	 *  @param cause throwable
	 */
	public DebugFacebookSettingException(String message, Throwable cause){
	  super(message, cause);
	}
}
