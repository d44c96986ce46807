/*
 * Registers the sub-thread crash handling for image request threads and adds nothing to the base
 * behaviour.
 */
package cmsp.fbphotos.common.ExceptionHandler;

import cmsp.fbphotos.common.CommonApplication;

/**
 * 
 * <br>
 * 類別說明:RequestImage子執行緒發生Exception的處理類別
 * <br>
 */
public class RequestImageExceptionHandler extends SubThreadExceptionHandler
{

	/**
	 * Only passes the application to the base class.
	 */
	public RequestImageExceptionHandler(CommonApplication app) {
		super(app);
	}
	
	

}
