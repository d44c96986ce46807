/*
 * Declares a SourceException subclass whose constructors accept a message, a cause or both and
 * forward them unchanged.
 */
package cmsp.fbphotos.exception;

import cmsp.fbphotos.common.exception.SourceException;

public class FrmAlbumsException extends SourceException
{
	private static final long	serialVersionUID	= 8926951505049432770L;
	
	public FrmAlbumsException( String msg )
	{
		super( msg );
	}
	
	public FrmAlbumsException( Throwable e )
	{
		super( e );
	}
	
	public FrmAlbumsException( String msg, Throwable e )
	{
		super( msg, e );
	}
}
