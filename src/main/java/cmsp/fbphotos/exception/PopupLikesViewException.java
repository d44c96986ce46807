/*
 * Declares a SourceException subclass whose three constructors accept a message, a cause or both
 * and forward them unchanged.
 */
package cmsp.fbphotos.exception;

import cmsp.fbphotos.common.exception.SourceException;

public class PopupLikesViewException extends SourceException
{
	private static final long	serialVersionUID	= -5212054436814459527L;
	
	public PopupLikesViewException( String msg )
	{
		super( msg );
	}
	
	public PopupLikesViewException( Throwable e )
	{
		super( e );
	}
	
	public PopupLikesViewException( String msg, Throwable e )
	{
		super( msg, e );
	}
}
