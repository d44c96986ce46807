package cmsp.fbphotos.common.exception;

/**
 * 
 * <br>
 * 類別說明:無法連接FaceBook的Exception
 * <br>
 */
public class ConnectFacebookException extends SourceException {

	/**
	 * networkTool.canConnectFacebook wraps any lookup or connect failure in this and logs it, then
	 * returns false.
	 */
	private static final long serialVersionUID = -2701633349631290210L;

	/**
	 * Constructor：無法連接FaceBook的Exception
	 *  @param message Exception Message
	 */
	public ConnectFacebookException(String message){
	  super(message);
	}

	/**
	 * Constructor：無法連接FaceBook的Exception
	 *  @param cause throwable
	 */
	public ConnectFacebookException(Throwable cause){
	  super(cause);
	}

	/**
	 * Constructor：無法連接FaceBook的Exception
	 *  @param message Exception Message
	 *  @param cause throwable
	 */
	public ConnectFacebookException(String message, Throwable cause){
	  super(message, cause);
	}
}
