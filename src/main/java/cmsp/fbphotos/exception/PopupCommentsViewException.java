/*
 * Declares a SourceException subclass; its three constructors take a message, a cause, or both,
 * and pass them straight to the superclass.
 */
package cmsp.fbphotos.exception;

import cmsp.fbphotos.common.exception.SourceException;

public class PopupCommentsViewException extends SourceException
{
	private static final long	serialVersionUID	= 2792630473429438022L;
	
	public PopupCommentsViewException( String msg )
	{
		super( msg );
	}
	
	public PopupCommentsViewException( Throwable e )
	{
		super( e );
	}
	
	public PopupCommentsViewException( String msg, Throwable e )
	{
		super( msg, e );
	}
}
