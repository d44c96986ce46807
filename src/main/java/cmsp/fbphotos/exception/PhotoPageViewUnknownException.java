/*
 * Declares a SourceException subclass; its three constructors take a message, a cause, or both,
 * and pass them straight to the superclass.
 */
package cmsp.fbphotos.exception;

import cmsp.fbphotos.common.exception.SourceException;

public class PhotoPageViewUnknownException extends SourceException
{
	private static final long	serialVersionUID	= -8874163823551130429L;
	
	public PhotoPageViewUnknownException( String msg )
	{
		super( msg );
	}
	
	public PhotoPageViewUnknownException( Throwable e )
	{
		super( e );
	}
	
	public PhotoPageViewUnknownException( String msg, Throwable e )
	{
		super( msg, e );
	}
}
