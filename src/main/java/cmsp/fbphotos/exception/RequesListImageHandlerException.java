/*
 * Declares a SourceException subclass; its three constructors take a message, a cause, or both,
 * and pass each straight to the superclass.
 */
package cmsp.fbphotos.exception;

import cmsp.fbphotos.common.exception.SourceException;

public class RequesListImageHandlerException extends SourceException
{
	private static final long	serialVersionUID	= -6907364957303157854L;
	
	public RequesListImageHandlerException( String msg )
	{
		super( msg );
	}
	
	public RequesListImageHandlerException( Throwable e )
	{
		super( e );
	}
	
	public RequesListImageHandlerException( String msg, Throwable e )
	{
		super( msg, e );
	}
}
