/*
 * Declares a SourceException subclass; its three constructors take a message, a cause, or both,
 * and pass them straight to the superclass.
 */
package cmsp.fbphotos.exception;

import cmsp.fbphotos.common.exception.SourceException;

public class FrmAlbumPhotosException extends SourceException
{
	private static final long	serialVersionUID	= 1034840073982923893L;
	
	public FrmAlbumPhotosException( String msg )
	{
		super( msg );
	}
	
	public FrmAlbumPhotosException( Throwable e )
	{
		super( e );
	}
	
	public FrmAlbumPhotosException( String msg, Throwable e )
	{
		super( msg, e );
	}
}
