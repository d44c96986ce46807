package cmsp.fbphotos.common.exception;

public class DebugAsyncUsersException  extends SourceException
{

	/**
	 * Fixed so serialized instances stay compatible; every constructor only delegates to
	 * SourceException.
	 */
	private static final long serialVersionUID = 5930292059600165476L;

	/**
	 * Constructor：
	 *  @param message Exception Message
	 */
	public DebugAsyncUsersException(String message){
	  super(message);
	}

	/**
	 * Constructor：
	 *  @param cause throwable
	 */
	public DebugAsyncUsersException(Throwable cause){
	  super(cause);
	}

	/**
	 * Constructor：
	 *  @param message Exception Message
	 *  @param cause throwable
	 */
	public DebugAsyncUsersException(String message, Throwable cause){
	  super(message, cause);
	}
}
