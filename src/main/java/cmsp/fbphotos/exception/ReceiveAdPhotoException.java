/*
 * Declares a SourceException subclass whose three constructors accept a message, a cause or both
 * and forward them unchanged.
 */
package cmsp.fbphotos.exception;

import cmsp.fbphotos.common.exception.SourceException;

public class ReceiveAdPhotoException extends SourceException
{
	private static final long	serialVersionUID	= -1399224757804215226L;
	
	public ReceiveAdPhotoException( String msg )
	{
		super( msg );
	}
	
	public ReceiveAdPhotoException( Throwable e )
	{
		super( e );
	}
	
	public ReceiveAdPhotoException( String msg, Throwable e )
	{
		super( msg, e );
	}
}
