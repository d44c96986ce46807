package cmsp.fbphotos.common.exception;

/**
 * 
 * <br>
 * 類別說明: 讀取本地附件的Exception
 * <br>
 */
public class DebugLoadLocalImageFileException extends SourceException
{
	/**
	 * Fixed so serialized instances stay compatible across builds; every constructor only passes
	 * its arguments to SourceException.
	 */
	private static final long serialVersionUID = -5493360189556928788L;

	/**
	 * Constructor：讀取本地附件的Exception
	 *  @param message Exception Message
	 */
	public DebugLoadLocalImageFileException(String message){
	  super(message);
	}

	/**
	 * Constructor：讀取本地附件的Exception
	 *  @param cause throwable
	 */
	public DebugLoadLocalImageFileException(Throwable cause){
	  super(cause);
	}

	/**
	 * Constructor：讀取本地附件的Exception
	 *  @param message Exception Message
	 *  @param cause throwable
	 */
	public DebugLoadLocalImageFileException(String message, Throwable cause){
	  super(message, cause);
	}
}
