/*
 * Declares a SourceException subclass; its three constructors take a message, a cause, or both,
 * and pass them straight to the superclass.
 */
package cmsp.fbphotos.exception;

import cmsp.fbphotos.common.exception.SourceException;

public class PopupUserSetupViewException extends SourceException
{
	private static final long	serialVersionUID	= 3995587764365134711L;
	
	public PopupUserSetupViewException( String msg )
	{
		super( msg );
	}
	
	public PopupUserSetupViewException( Throwable e )
	{
		super( e );
	}
	
	public PopupUserSetupViewException( String msg, Throwable e )
	{
		super( msg, e );
	}
}
