/*
 * Declares a SourceException subclass; its three constructors take a message, a cause, or both,
 * and pass them straight to the superclass.
 */
package cmsp.fbphotos.exception;

import cmsp.fbphotos.common.exception.SourceException;

public class FrmViewPhotoUnknownException extends SourceException
{
	private static final long	serialVersionUID	= -8754389950800136041L;
	
	public FrmViewPhotoUnknownException( String msg )
	{
		super( msg );
	}
	
	public FrmViewPhotoUnknownException( Throwable e )
	{
		super( e );
	}
	
	public FrmViewPhotoUnknownException( String msg, Throwable e )
	{
		super( msg, e );
	}
}
