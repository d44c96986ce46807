/*
 * Declares a SourceException subclass whose three constructors accept a message, a cause or both
 * and forward them unchanged.
 */
package cmsp.fbphotos.exception;

import cmsp.fbphotos.common.exception.SourceException;

public class FrmUserVideosException extends SourceException
{
	private static final long	serialVersionUID	= -243582820396122178L;
	
	public FrmUserVideosException( String msg )
	{
		super( msg );
	}
	
	public FrmUserVideosException( Throwable e )
	{
		super( e );
	}
	
	public FrmUserVideosException( String msg, Throwable e )
	{
		super( msg, e );
	}
}
