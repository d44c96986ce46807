/*
 * Declares a SourceException subclass whose constructors accept a message, a cause or both and
 * forward them unchanged.
 */
package cmsp.fbphotos.exception;

import cmsp.fbphotos.common.exception.SourceException;

public class PlayVideoException extends SourceException
{
	private static final long	serialVersionUID	= 2688166242072835662L;
	
	public PlayVideoException( String msg )
	{
		super( msg );
	}
	
	public PlayVideoException( Throwable e )
	{
		super( e );
	}
	
	public PlayVideoException( String msg, Throwable e )
	{
		super( msg, e );
	}
}
