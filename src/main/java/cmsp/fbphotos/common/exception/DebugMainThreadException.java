package cmsp.fbphotos.common.exception;

/**
 * 
 * <br>
 * 類別說明: 除錯用的主程式Exception
 * <br>
 */
public class DebugMainThreadException extends SourceException
{
	/**
	 * Both handlers use this for failures inside themselves; the main-thread handler also wraps
	 * webkit, OutOfMemoryError and PopupWindow crashes in it.
	 */
	private static final long serialVersionUID = -8147916178674589327L;

	/**
	 * Constructor：除錯用的主程式Exception
	 *  @param message Exception Message
	 */
	public DebugMainThreadException(String message){
	  super(message);
	}

	/**
	 * Constructor：除錯用的主程式Exception
	 *  @param cause throwable
	 */
	public DebugMainThreadException(Throwable cause){
	  super(cause);
	}

	/**
	 * Constructor：除錯用的主程式Exception
	 *  @param message Exception Message
	 *  @param cause throwable
	 */
	public DebugMainThreadException(String message, Throwable cause){
	  super(message, cause);
	}
}
