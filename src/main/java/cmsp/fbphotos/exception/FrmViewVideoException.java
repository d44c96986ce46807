/*
 * Declares a SourceException subclass whose three constructors accept a message, a cause or both
 * and forward them unchanged.
 */
package cmsp.fbphotos.exception;

import cmsp.fbphotos.common.exception.SourceException;

public class FrmViewVideoException extends SourceException
{
	private static final long	serialVersionUID	= 8349339745875026008L;
	
	public FrmViewVideoException( String msg )
	{
		super( msg );
	}
	
	public FrmViewVideoException( Throwable e )
	{
		super( e );
	}
	
	public FrmViewVideoException( String msg, Throwable e )
	{
		super( msg, e );
	}
}
