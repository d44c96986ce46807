package cmsp.fbphotos.common.exception;

public class DebugAsyncUsersVideosException extends SourceException
{
	/**
	 * Fixed so serialized instances stay compatible across builds; every constructor only
	 * delegates to SourceException.
	 */
	private static final long serialVersionUID = 7115750934910319777L;

	/**
	 * Constructor：
	 *  @param message Exception Message
	 */
	public DebugAsyncUsersVideosException(String message){
	  super(message);
	}

	/**
	 * Constructor：
	 *  @param cause throwable
	 */
	public DebugAsyncUsersVideosException(Throwable cause){
	  super(cause);
	}

	/**
	 * Constructor：
	 *  @param message Exception Message
	 *  @param cause throwable
	 */
	public DebugAsyncUsersVideosException(String message, Throwable cause){
	  super(message, cause);
	}
}
