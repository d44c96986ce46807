/*
 * Abstract base for worker-thread crash handlers, extended by the image loading and request
 * handlers. On an uncaught exception it builds the same activity and memory context string as the
 * main-thread handler. It then logs the throwable as a SubThreadException with the last flag
 * false. It never exits or relaunches the app. If building or logging the report itself fails,
 * that failure is logged as a DebugSubThreadException with no extra info.
 */
package cmsp.fbphotos.common.ExceptionHandler;

import cmsp.fbphotos.common.CommonApplication;
import cmsp.fbphotos.common.deviceTool;
import cmsp.fbphotos.common.exception.DebugSubThreadException;
import cmsp.fbphotos.common.exception.SubThreadException;
import cmsp.fbphotos.common.exceptionTool;

/**
 * 
 * <br>
 * 類別說明:子執行緒發生Exception的處理類別
 * <br>
 */
public abstract class SubThreadExceptionHandler implements Thread.UncaughtExceptionHandler 
{
	/**目前程式實體*/
	private CommonApplication app;
	
	/**
	 * Constructor
	 * @param app
	 */
	public SubThreadExceptionHandler(CommonApplication app)
	{
		super();
		// Stored privately; subclasses reach it only through this constructor.
		this.app = app;
	}
	  
	/* (non-Javadoc)
	 * @see java.lang.Thread.UncaughtExceptionHandler#uncaughtException(java.lang.Thread, java.lang.Throwable)
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

		try {
			
			String moreInfo = "";
			// A null app still produces a context string, so the log call below is always reached.
			if (app!=null)
			{
				moreInfo +=(app.getCurrentActivity()!=null?"Current activity:"+app.getCurrentActivity().getClass().getSimpleName():"Current activity is null");
				moreInfo += ",MemoryInfo:"+deviceTool.getMemoryInfo();
			}
			else
			{
				moreInfo +="app is null,MemoryInfo:"+deviceTool.getMemoryInfo();
			}
			
			// The last argument is false here, while the main-thread handler passes true in every
			// call.
			exceptionTool.ignoreException(app, new SubThreadException(ex),
					moreInfo, false);

		} catch (Exception ignoreException) {
			exceptionTool.ignoreException(app, new DebugSubThreadException(ignoreException),null,false);
		}

	}
}
