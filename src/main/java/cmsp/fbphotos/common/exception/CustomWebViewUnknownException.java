/*
 * Exception type for custom web view failures; all three constructors only forward to
 * SourceException.
 */
package cmsp.fbphotos.common.exception;

public class CustomWebViewUnknownException extends SourceException
{
	private static final long serialVersionUID = 1071120928796611727L;

	public CustomWebViewUnknownException(String message){
		  super(message);
		}

		public CustomWebViewUnknownException(Throwable cause){
		  super(cause);
		}

		public CustomWebViewUnknownException(String message, Throwable cause){
		  super(message, cause);
		}
}
