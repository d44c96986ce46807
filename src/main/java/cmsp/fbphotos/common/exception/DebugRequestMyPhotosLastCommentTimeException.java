package cmsp.fbphotos.common.exception;

/**
 * 
 * <br>
 * 類別說明: 取得我的相簿最後留言更新時間的Exception
 * <br>
 */
public class DebugRequestMyPhotosLastCommentTimeException extends SourceException
{

	/**
	 * Fixed so serialized instances stay compatible across builds; every constructor only passes
	 * its arguments unchanged to the SourceException base.
	 */
	private static final long serialVersionUID = 7249442186102078604L;

	/**
	 * Constructor：取得我的相簿最後留言更新時間的Exception
	 *  @param message Exception Message
	 */
	public DebugRequestMyPhotosLastCommentTimeException(String message){
	  super(message);
	}

	/**
	 * Constructor：取得我的相簿最後留言更新時間的Exception
	 *  @param cause throwable
	 */
	public DebugRequestMyPhotosLastCommentTimeException(Throwable cause){
	  super(cause);
	}

	/**
	 * Constructor：取得我的相簿最後留言更新時間的Exception
	 *  @param message Exception Message
	 *  @param cause throwable
	 */
	public DebugRequestMyPhotosLastCommentTimeException(String message, Throwable cause){
	  super(message, cause);
	}
}
