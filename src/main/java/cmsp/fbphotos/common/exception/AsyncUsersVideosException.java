package cmsp.fbphotos.common.exception;

public class AsyncUsersVideosException extends Exception
{

	private static final long serialVersionUID = 5751048593989798137L;
	
	/**
	 * Holds the value getMessage returns; Throwable's own message stays null.
	 */
	private String message;
	  
	  @Override
	  public String getMessage() {
	    return message;
	  }
	 
	  /**
	 * Constructor：
	 *  @param message Exception Message
	 */
	public AsyncUsersVideosException(String message){
	    this.message = message;
	  }
	 
	  /**
	 * Constructor：
	 *  @param message Exception Message
	 *  @param cause throwable
	 */
	public AsyncUsersVideosException(String message,Throwable cause){
	    this.message = message;
	    // Allowed because the implicit super() left no cause set.
	    super.initCause(cause);
	  }
}
