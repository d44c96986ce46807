/*
 * Declares a SourceException subclass whose constructors accept a message, a cause or both and
 * forward them unchanged.
 */
package cmsp.fbphotos.exception;

import cmsp.fbphotos.common.exception.SourceException;

public class FrmSetupException extends SourceException
{
	private static final long	serialVersionUID	= -7185024382564517929L;
	
	public FrmSetupException( String msg )
	{
		super( msg );
	}
	
	public FrmSetupException( Throwable e )
	{
		super( e );
	}
	
	public FrmSetupException( String msg, Throwable e )
	{
		super( msg, e );
	}
}
