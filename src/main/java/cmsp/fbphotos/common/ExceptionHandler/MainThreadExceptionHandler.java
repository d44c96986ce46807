/*
 * Handles an uncaught exception on the thread it is installed on by logging it and, depending on
 * what went wrong, leaving the app running, exiting, or exiting and relaunching. It first builds a
 * context string with the current activity's class name and memory info, then gets the exception
 * text through exceptionTool. The branches are tested in order, so the first match wins. A
 * Facebook OAuth status of 1 is logged as a logout. Database or disk errors show FrmDialog and
 * exit. Webkit, out-of-memory and PopupWindow key-dispatch errors are only logged. Anything else
 * is logged, clears the selection ids, schedules a relaunch and exits.
 */
package cmsp.fbphotos.common.ExceptionHandler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.CommonApplication;
import cmsp.fbphotos.common.deviceTool;
import cmsp.fbphotos.common.exception.AbortException;
import cmsp.fbphotos.common.exception.AlreadyLogoutException;
import cmsp.fbphotos.common.exception.DebugMainThreadException;
import cmsp.fbphotos.common.exception.MainThreadException;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.view.FrmDialog;

/**
 * 
 * <br>
 * 類別說明:MainThread執行緒發生Exception的處理類別
 * <br>
 */
public class MainThreadExceptionHandler implements Thread.UncaughtExceptionHandler 
{
	/**目前程式實體*/
	private CommonApplication app;
	
	/**
	 * Constructor
	 * @param app
	 */
	public MainThreadExceptionHandler(CommonApplication app)
	{
		super();
		// May be null; uncaughtException still builds its context string in that case, writing
		// "app is null" instead of the activity name.
		this.app = app;
	}
	  
	/* (non-Javadoc)
	 * @see java.lang.Thread.UncaughtExceptionHandler#uncaughtException(java.lang.Thread, java.lang.Throwable)
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) 
	{	
		// Any exception thrown while handling the crash is caught below and logged as a
		// DebugMainThreadException with no extra info.
		try {
			
			String moreInfo = "";
			if (app!=null)
			{
				moreInfo +=(app.getCurrentActivity()!=null?"Current activity:"+app.getCurrentActivity().getClass().getSimpleName():"Current activity is null");
				moreInfo += ",MemoryInfo:"+deviceTool.getMemoryInfo();
			}
			else
			{
				moreInfo +="app is null,MemoryInfo:"+deviceTool.getMemoryInfo();
			}
			
			String exceptionInfo="";
			// If reading the exception text fails, exceptionInfo stays "" and no text check
			// matches, so the crash falls to the general restart branch unless the logout status
			// is 1.
			try
			{
				exceptionInfo = exceptionTool.getExceptionInfo(ex);
			}
			catch (Exception taskException)
			{
				//Do nothing
			}
			
			// Checked first, so with status 1 even a "disk I/O error" crash is logged as a logout
			// and the app neither exits nor restarts.
			if (Common.getFacebookOAuthStatus()==1) {
				exceptionTool.ignoreException(
						app,
						new AlreadyLogoutException(ex),
						moreInfo, true);
			} else if (exceptionInfo.contains("error code 10: disk I/O error")
					|| exceptionInfo
							.contains("database disk image is malformed")) {//Open from database,SD Card unavailable
				
				// FrmDialog reads the message from the EXTRA_CRASHED_FLAG extra; NEW_TASK is
				// required because the activity is started from the application context rather
				// than from an Activity.
				Intent intent = new Intent(app.getBaseContext(),
						  FrmDialog.class);
				intent.putExtra("EXTRA_CRASHED_FLAG", "SD Card fail!\nPlease check your SD Card");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    app.getApplicationContext().startActivity(intent);
			    
				//Log the exception
				exceptionTool.ignoreException(app, new AbortException(ex),
						moreInfo, true);
				
				// Open activities are finished before System.exit so none of them is left on
				// screen when the process dies.
				app.finishAllActive();
				//kill this app
				System.exit(0);
				
			} else if ((exceptionInfo.contains("android.webkit")) || 
					(exceptionInfo.contains("OutOfMemoryError")) || 
					(exceptionInfo.contains("android.widget.PopupWindow$PopupViewContainer.dispatchKeyEvent"))) {
				// These cases are only logged; no exit or restart is triggered from here.
				exceptionTool.ignoreException(
						app,
						new DebugMainThreadException(ex),
						moreInfo, true);
			} else { //General exception
				// Logged before activities are torn down so the report is written while app state
				// is still available.
				exceptionTool.ignoreException(app, new MainThreadException(ex),
						moreInfo, true);

				app.finishAllActive();
				// restart application
				app.removeSelectIds();
				// The package's own launcher intent is used as the relaunch target; CLEAR_TOP
				// keeps an old activity stack from being reused on relaunch.
				Intent intent = app.getBaseContext().getPackageManager()
						.getLaunchIntentForPackage(
								app.getBaseContext().getPackageName());
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent with
				// the same identity, so repeated crashes leave only the newest relaunch pending.
				PendingIntent restartIntent = PendingIntent.getActivity(app.getBaseContext(),
		        0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
				// and then you use alarm manager to give you the starting point at 3 secs since now
				AlarmManager mgr = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
				// The alarm is held by the system, so it still fires after System.exit below; it
				// is set with RTC to wall-clock now plus 3000 ms.
				mgr.set(AlarmManager.RTC, System.currentTimeMillis() +
				3000L, restartIntent);

				// kill this app
				System.exit(0);
			}
		} catch (Exception ignoreException) {
			//log the failure of this handler
			exceptionTool.ignoreException(app, new DebugMainThreadException(ignoreException), null, true);
		}
	}
}
