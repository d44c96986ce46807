/*
 * Declares a SourceException subclass; its three constructors take a message, a cause, or both,
 * and pass them straight to the superclass.
 */
package cmsp.fbphotos.exception;

import cmsp.fbphotos.common.exception.SourceException;

public class FrmUserCommentPhotosException extends SourceException
{
	private static final long	serialVersionUID	= 1544480757034177203L;
	
	public FrmUserCommentPhotosException( String msg )
	{
		super( msg );
	}
	
	public FrmUserCommentPhotosException( Throwable e )
	{
		super( e );
	}
	
	public FrmUserCommentPhotosException( String msg, Throwable e )
	{
		super( msg, e );
	}
}
