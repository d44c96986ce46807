/*
 * Fetches one video's info on a background thread and delivers it on the UI thread. doInBackground
 * calls videoTool.getVideo and keeps either the video in fbVideo or a wrapped exception in taskEx.
 * onPostExecute then passes both, with the caller's videoId and state object, to the
 * IRequestVideoId callback. fbVideo can be null even when the error is null, if the query did not
 * return exactly one row.
 */
package cmsp.fbphotos.common.fb.task.Videos;

import android.os.AsyncTask;

import cmsp.fbphotos.common.CommonApplication;
import cmsp.fbphotos.common.fb.model.FqlVideoInfo;

public class RequestVideoInfoTask extends AsyncTask<Void, Integer, Void>
{
	private CommonApplication app;
	private String videoId;
	private FqlVideoInfo fbVideo;
	private Object state;
	private Exception taskEx;

	private  IRequestVideoId Call;
	
	public RequestVideoInfoTask(IRequestVideoId call, String videoId, Object state, CommonApplication app)
	{
		fbVideo = null;
		this.taskEx = null;
		
		this.app = app;
		this.Call = call;
		this.videoId = videoId;
		this.state = state;
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		try
		{
			fbVideo = videoTool.getVideo(videoId, app);
		}
		catch (Exception e)
		{
			// The empty message means getMessage returns "", so the real detail is only available
			// through getCause.
			this.taskEx = new RequestVideoInfoException(this, "", e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		Call.onCallBack(this, videoId, fbVideo, state, taskEx);
	}

	public interface IRequestVideoId
	{
		public void onCallBack(AsyncTask<?, ?, ?> task, String videoId, FqlVideoInfo fbVideo, Object state, Exception error);
	}

	public static class RequestVideoInfoException extends Exception
	{
		private static final long serialVersionUID = -385729401561434578L;
		final RequestVideoInfoTask owner;
		private String message;
		@Override
		public String getMessage() { return message; }
		public RequestVideoInfoException(RequestVideoInfoTask task, String message)
		{
			super();
			this.owner = task;
			this.message = message;
		}
		public RequestVideoInfoException(RequestVideoInfoTask task, String message, Throwable e)
		{
			super();
			this.owner = task;
			this.message = message;
			// super() is called with no message, so the getMessage override supplies the stored
			// text, and initCause attaches the wrapped failure.
			super.initCause(e);
		}
	}
}
