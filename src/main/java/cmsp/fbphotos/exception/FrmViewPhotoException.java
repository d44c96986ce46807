/*
 * Declares a SourceException subclass whose three constructors accept a message, a cause or both
 * and forward them unchanged.
 */
package cmsp.fbphotos.exception;

import cmsp.fbphotos.common.exception.SourceException;

public class FrmViewPhotoException extends SourceException
{
	private static final long	serialVersionUID	= 3837376876353184002L;
	
	public FrmViewPhotoException( String msg )
	{
		super( msg );
	}
	
	public FrmViewPhotoException( Throwable e )
	{
		super( e );
	}
	
	public FrmViewPhotoException( String msg, Throwable e )
	{
		super( msg, e );
	}
}
