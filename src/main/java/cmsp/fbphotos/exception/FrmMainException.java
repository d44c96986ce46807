/*
 * Declares a SourceException subclass whose constructors accept a message, a cause or both and
 * forward them unchanged.
 */
package cmsp.fbphotos.exception;

import cmsp.fbphotos.common.exception.SourceException;

public class FrmMainException extends SourceException
{
	private static final long	serialVersionUID	= 344476473038315536L;
	
	public FrmMainException( String msg )
	{
		super( msg );
	}
	
	public FrmMainException( Throwable e )
	{
		super( e );
	}
	
	public FrmMainException( String msg, Throwable e )
	{
		super( msg, e );
	}
}
