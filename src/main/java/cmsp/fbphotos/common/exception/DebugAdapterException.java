package cmsp.fbphotos.common.exception;

/**
 * 
 * <br>
 * 類別說明: 除錯用的Adapter Exception
 * <br>
 */
public class DebugAdapterException extends SourceException
{

	/**
	 * Fixed so serialized instances stay compatible across builds; every constructor only passes
	 * its arguments to SourceException.
	 */
	private static final long serialVersionUID = 8972141176234367665L;

	/**
	 * Constructor：除錯用的Adapter Exception
	 *  @param message Exception Message
	 */
	public DebugAdapterException(String message){
	  super(message);
	}

	/**
	 * Constructor：除錯用的Adapter Exception
	 *  @param cause throwable
	 */
	public DebugAdapterException(Throwable cause){
	  super(cause);
	}

	/**
	 * Constructor：除錯用的Adapter Exception
	 *  @param message Exception Message
	 *  @param cause throwable
	 */
	public DebugAdapterException(String message, Throwable cause){
	  super(message, cause);
	}
}
