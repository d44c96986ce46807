/*
 * Declares a SourceException subclass whose three constructors accept a message, a cause or both
 * and forward them unchanged.
 */
package cmsp.fbphotos.exception;

import cmsp.fbphotos.common.exception.SourceException;

public class ReceiveAdVideoException extends SourceException
{
	private static final long	serialVersionUID	= -5687715376343675907L;
	
	public ReceiveAdVideoException( String msg )
	{
		super( msg );
	}
	
	public ReceiveAdVideoException( Throwable e )
	{
		super( e );
	}
	
	public ReceiveAdVideoException( String msg, Throwable e )
	{
		super( msg, e );
	}
}
