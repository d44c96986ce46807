/*
 * Registers the sub-thread crash handling for image loading threads, using the shared base class
 * behaviour unchanged.
 */
package cmsp.fbphotos.common.ExceptionHandler;

import cmsp.fbphotos.common.CommonApplication;

/**
 * 
 * <br>
 * 類別說明:LoadImage子執行緒發生Exception的處理類別
 * <br>
 */
public class LoadImageExceptionHandler extends SubThreadExceptionHandler
{
	/**
	 * Passes the application straight to the base class, which does all the logging.
	 */
	public LoadImageExceptionHandler(CommonApplication app) {
		super(app);
	}
}
