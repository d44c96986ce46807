/*
 * Uncaught-exception handler set on each RequestLastShare thread; it holds the owning
 * RequestUsersLastShare and passes the app to SubThreadExceptionHandler.
 */
package cmsp.fbphotos.common.fb.library;

import cmsp.fbphotos.common.CommonApplication;
import cmsp.fbphotos.common.ExceptionHandler.SubThreadExceptionHandler;

class LastShareExceptionHandler extends SubThreadExceptionHandler
{
	final RequestUsersLastShare outer;
	public LastShareExceptionHandler(RequestUsersLastShare outer, CommonApplication app)
	{
		super(app);
		this.outer = outer;
	}
}
