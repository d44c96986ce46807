package cmsp.fbphotos.common.exception;

/**
 * 
 * <br>
 * 類別說明: 建立Database的exception
 * <br>
 */
public class CreateDatabaseException extends Exception
{

	private static final long serialVersionUID = 2124266660797807979L;
	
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
	public CreateDatabaseException(String message){
	    this.message = message;
	  }
	 
	  /**
	 * Constructor：
	 *  @param message Exception Message
	 *  @param cause throwable
	 */
	public CreateDatabaseException(String message,Throwable cause){
	    this.message = message;
	    // Allowed because the implicit super() left no cause set.
	    super.initCause(cause);
	  }
}
