/*
 * Base for background Facebook jobs: holds the application and state that subclasses use for
 * retries, recorded errors and re-authorization.
 */
package cmsp.fbphotos.common;

import android.os.AsyncTask;

import cmsp.fbphotos.common.fb.task.ReAuthorization;

public abstract class FacebookTask extends AsyncTask<Void, Integer, Void> {

	protected String className = this.getClass().getSimpleName();
	protected CommonApplication app;
	protected boolean reauth = false;
	protected int tryCount = 0;
	protected Exception taskEx = null;
	
	protected ReAuthorization.IFinished reAuthFinished = new ReAuthorization.IFinished() {

		public void onCallBack(Object sender, Exception ex) {
	    	// Clears the flag whether or not re-authorization failed, because the exception
	    	// argument is ignored.
	    	reauth = false;
		}
	};
	
	protected FacebookTask(CommonApplication app) {
		this.app = app;
	}

}
