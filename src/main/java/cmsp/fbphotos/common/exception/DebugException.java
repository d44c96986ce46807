package cmsp.fbphotos.common.exception;

/**
 * 
 * <br>
 * 類別說明: 除錯用的Exception
 * <br>
 */
public class DebugException extends SourceException
{

	/**
	 * Fixed so serialized instances stay compatible across builds; every constructor only
	 * delegates to SourceException.
	 */
	private static final long serialVersionUID = -8689657892212451127L;

	/**
	 * Constructor：除錯用的Exception
	 *  @param message Exception Message
	 */
	public DebugException(String message){
	  super(message);
	}

	/**
	 * Constructor：除錯用的Exception
	 *  @param cause throwable
	 */
	public DebugException(Throwable cause){
	  super(cause);
	}

	/**
	 * Constructor：除錯用的Exception
	 *  @param message Exception Message
	 *  @param cause throwable
	 */
	public DebugException(String message, Throwable cause){
	  super(message, cause);
	}
}
