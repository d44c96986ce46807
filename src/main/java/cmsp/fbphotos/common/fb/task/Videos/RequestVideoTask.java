/*
 * Fetches one video's info in the background, saves it for a user in the local database, and
 * reports the resulting update record to a callback on the UI thread. doInBackground calls
 * videoTool.getVideo and wraps a non-null result in a one-element list for the DB helper's
 * InsertAndUpdate. It keeps the single UpdateInfo that comes back, and onPostExecute hands userId,
 * the requested id, that record, the caller's state and any wrapped exception to IRequestVideo.
 */
package cmsp.fbphotos.common.fb.task.Videos;

import android.os.AsyncTask;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.CommonApplication;
import cmsp.fbphotos.common.fb.model.FqlVideoInfo;
import cmsp.fbphotos.db.UpdateInfo;
import cmsp.fbphotos.db.enStateType;

import java.util.ArrayList;
import java.util.List;

public class RequestVideoTask extends AsyncTask<Void, Integer, Void>
{
	private CommonApplication app;
	private String userId;
	private String requestId;
	private UpdateInfo updateVideo;
	private Object state;
	private Exception taskEx;

	private  IRequestVideo Call;
	
	public RequestVideoTask(IRequestVideo call, String userId, String videoId, Object state, CommonApplication app)
	{
		updateVideo = null;
		this.taskEx = null;
		
		this.app = app;
		this.Call = call;
		this.userId = userId;
		// The constructor's videoId is kept as requestId, which is both the query key and the id
		// returned to the callback.
		this.requestId = videoId;
		this.state = state;
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		try
		{
			FqlVideoInfo fbVideo = videoTool.getVideo(requestId, app);
			if(fbVideo != null)
			{
				List<FqlVideoInfo> list = new ArrayList<FqlVideoInfo>();
				list.add(fbVideo);
				List<UpdateInfo> updt = Common.getDBHelper().opVideo().InsertAndUpdate(userId, list);
				// If InsertAndUpdate returns anything other than exactly one record, a placeholder
				// with state None for the requested id is used instead, so a found video always
				// yields a non-null record.
				if(updt.size() == 1)
					updateVideo = updt.get(0);
				else
					updateVideo = new UpdateInfo(requestId, enStateType.None, null);
			}
			else
				updateVideo = null;
		}
		catch (Exception e)
		{
			// An exception from either the fetch or the database write leaves updateVideo null, so
			// the callback receives only the error.
			this.taskEx = new RequestVideoException(this, "", e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		Call.onCallBack(this, userId, requestId, updateVideo, state, taskEx);
	}

	public interface IRequestVideo
	{
		public void onCallBack(AsyncTask<?, ?, ?> task, String userId, String videoId, UpdateInfo updateVideo, Object state, Exception error);
	}

	public static class RequestVideoException extends Exception
	{
		private static final long serialVersionUID = 1954413667626300556L;
		final RequestVideoTask owner;
		private String message;
		@Override
		public String getMessage() { return message; }
		public RequestVideoException(RequestVideoTask task, String message)
		{
			super();
			this.owner = task;
			this.message = message;
		}
		public RequestVideoException(RequestVideoTask task, String message, Throwable e)
		{
			super();
			this.owner = task;
			this.message = message;
			super.initCause(e);
		}
	}
}
