/*
 * Fetches VersionInfo for a version file name through WebService.getVersionInfo on a background
 * thread. The result or the caught exception goes back, together with the file name, to an
 * ICheckNewVersionTask callback on the UI thread.
 */
package cmsp.fbphotos.common.install;

import android.os.AsyncTask;

import cmsp.fbphotos.common.VersionInfo;
import cmsp.fbphotos.common.WebService;

public class GetNewVersionTask extends AsyncTask<Void, Integer, Void>
{
	private String versionFileName;
	private Exception taskEx;
	private ICheckNewVersionTask Call;
	VersionInfo result;

	public GetNewVersionTask(String versionFileName, ICheckNewVersionTask call)
	{
		this.versionFileName = versionFileName;
		taskEx = null;
		result = null;
		Call = call;
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		try
		{
			result = WebService.getVersionInfo(versionFileName);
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
		// The field must be read as this.result, because the null Void parameter shadows it.
		Call.onCallBack(this, versionFileName, this.result, taskEx);
	}

	public interface ICheckNewVersionTask
	{
		public void onCallBack(AsyncTask<?, ?, ?> task, String versionFileName, VersionInfo result, Exception error);
	}
}
