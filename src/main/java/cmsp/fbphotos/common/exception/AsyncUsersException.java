package cmsp.fbphotos.common.exception;

public class AsyncUsersException extends Exception
{
    private static final long serialVersionUID = -4016188918354371663L;
	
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
	public AsyncUsersException(String message){
	    this.message = message;
	  }
	 
	  /**
	 * Constructor：
	 *  @param message Exception Message
	 *  @param cause throwable
	 */
	public AsyncUsersException(String message,Throwable cause){
	    this.message = message;
	    // Allowed because super() left no cause set yet.
	    super.initCause(cause);
	  }
}
