package cmsp.fbphotos.common.exception;

/**
 * 
 * <br>
 * 類別說明: 取得物件的留言和Like數量
 * <br>
 */
public class DebugRequestObjectCommentAndLikeException extends SourceException
{	
	/**
	 * Fixed so serialized instances stay compatible across builds; every constructor only passes
	 * its arguments to SourceException.
	 */
	private static final long serialVersionUID = 9059551845359021006L;

	/**
	 * Constructor：取得物件的留言和Like數量
	 *  @param message Exception Message
	 */
	public DebugRequestObjectCommentAndLikeException(String message){
	  super(message);
	}

	/**
	 * Constructor：取得物件的留言和Like數量
	 *  @param cause throwable
	 */
	public DebugRequestObjectCommentAndLikeException(Throwable cause){
	  super(cause);
	}

	/**
	 * Constructor：取得物件的留言和Like數量
	 *  @param message Exception Message
	 *  @param cause throwable
	 */
	public DebugRequestObjectCommentAndLikeException(String message, Throwable cause){
	  super(message, cause);
	}
}
