/*
 * Exception type for custom image view failures; each constructor only forwards to
 * SourceException.
 */
package cmsp.fbphotos.common.exception;

public class CustomImageViewUnknownException extends SourceException
{

	private static final long serialVersionUID = -4081272851623230097L;

	public CustomImageViewUnknownException(String message){
	  super(message);
	}

	public CustomImageViewUnknownException(Throwable cause){
	  super(cause);
	}

	public CustomImageViewUnknownException(String message, Throwable cause){
	  super(message, cause);
	}
}
