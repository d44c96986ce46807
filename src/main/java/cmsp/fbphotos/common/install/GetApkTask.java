/*
 * Obtains an APK Uri for the given VersionInfo through WebService.getApk on a background thread.
 * It then passes the Uri, or the caught exception, to an IGetApkTask callback on the UI thread.
 */
package cmsp.fbphotos.common.install;

import android.net.Uri;
import android.os.AsyncTask;

import cmsp.fbphotos.common.VersionInfo;
import cmsp.fbphotos.common.WebService;

public class GetApkTask extends AsyncTask<Void, Integer, Void>
{
	private VersionInfo verInfo;
	private Exception taskEx;
	private IGetApkTask Call;
	Uri result;
	
	public GetApkTask(VersionInfo verInfo, IGetApkTask call)
	{
		taskEx = null;
		result = null;
		Call = call;
		this.verInfo = verInfo;
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		try
		{
			result = WebService.getApk(verInfo);
		}
		catch (Exception e)
		{
			taskEx = e;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		// this.result is used because the Void parameter named result shadows the field and is
		// always null.
		Call.onCallBack(this, verInfo, this.result, taskEx);
	}

	public interface IGetApkTask
	{
		public void onCallBack(AsyncTask<?, ?, ?> task, VersionInfo verInfo, Uri result, Exception error);
	}
}
