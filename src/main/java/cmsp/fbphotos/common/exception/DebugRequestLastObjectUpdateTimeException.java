package cmsp.fbphotos.common.exception;

/**
 * 
 * <br>
 * 類別說明: 取得最後一張相片有異動的Exception
 * <br>
 */
public class DebugRequestLastObjectUpdateTimeException extends SourceException
{
	/**
	 * Fixed so serialized instances stay compatible across builds; every constructor only passes
	 * its arguments unchanged to SourceException.
	 */
	private static final long serialVersionUID = 2108098305563823678L;

	/**
	 * Constructor：取得最後一張相片有異動的Exception
	 *  @param message Exception Message
	 */
	public DebugRequestLastObjectUpdateTimeException(String message){
	  super(message);
	}

	/**
	 * Constructor：取得最後一張相片有異動的Exception
	 *  @param cause throwable
	 */
	public DebugRequestLastObjectUpdateTimeException(Throwable cause){
	  super(cause);
	}

	/**
	 * Constructor：取得最後一張相片有異動的Exception
	 *  @param message Exception Message
	 *  @param cause throwable
	 */
	public DebugRequestLastObjectUpdateTimeException(String message, Throwable cause){
	  super(message, cause);
	}
}
