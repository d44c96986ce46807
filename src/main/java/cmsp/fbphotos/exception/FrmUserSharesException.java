/*
 * Declares a SourceException subclass whose three constructors accept a message, a cause or both
 * and forward them unchanged.
 */
package cmsp.fbphotos.exception;

import cmsp.fbphotos.common.exception.SourceException;

public class FrmUserSharesException extends SourceException
{
	private static final long	serialVersionUID	= 7351437812245763244L;
	
	public FrmUserSharesException( String msg )
	{
		super( msg );
	}
	
	public FrmUserSharesException( Throwable e )
	{
		super( e );
	}
	
	public FrmUserSharesException( String msg, Throwable e )
	{
		super( msg, e );
	}
}
