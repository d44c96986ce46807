/*
 * Base thread holding shared state for Facebook calls that may re-authorize: the app, the
 * subclass's simple name, a retry counter, and a reauth flag. The supplied IFinished callback
 * clears that flag when ReAuthorization finishes.
 */
package cmsp.fbphotos.common.thread;

import cmsp.fbphotos.common.CommonApplication;
import cmsp.fbphotos.common.fb.task.ReAuthorization;

public class FacebookThread extends CustomThread
{
	protected CommonApplication app;
	protected String className = this.getClass().getSimpleName();
	protected boolean reauth = false;
	protected int tryCount = 0;
	protected ReAuthorization.IFinished reAuthFinished = new ReAuthorization.IFinished()
	{
		@Override
		public void onCallBack(Object stateInfo, Exception error)
		{
			reauth = false;
		}
	};

	protected FacebookThread(CommonApplication app)
	{
		this.app = app;
	}
}
