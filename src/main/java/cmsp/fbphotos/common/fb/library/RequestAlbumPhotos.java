/*
 * Fetches the photos of albums in the background and reports them to one listener. Each
 * addCheckAlbum call starts one task and keeps it in AsyncTasks, which AlbumPhotosCallback shrinks
 * as tasks finish; StopTasks hands that list to Common.System.removeAllTasks. Callbacks read
 * receivePhotosNotify when they fire, so a listener set by setCallback also receives results from
 * tasks already running.
 */
package cmsp.fbphotos.common.fb.library;

import android.os.AsyncTask;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.CommonApplication;
import cmsp.fbphotos.common.exception.DebugRequestAlbumPhotosException;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.fb.task.Photos.RequestAlbumPhotosTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressWarnings(value = "unchecked")
public class RequestAlbumPhotos {
	final String 							className = this.getClass().getSimpleName();
	CommonApplication 						app = null;
	List<AsyncTask<?, ?, ?>>				AsyncTasks = new ArrayList<AsyncTask<?, ?, ?>>();
	/**
	 * On API 11 and later at most five requests run at once; older releases use AsyncTask.execute
	 * instead.
	 */
	ExecutorService 						threadPool = Executors.newFixedThreadPool(5);
	IReceiveNotify  						receivePhotosNotify = null;
	
	public RequestAlbumPhotos(CommonApplication app) {
		this.app = app;
	}
	
	public void setCallback(IReceiveNotify callback) {
		receivePhotosNotify = callback;
	}
	
	public void StopTasks() {
		try
		{
			Common.System.removeAllTasks(AsyncTasks);
		}
		catch(Exception ex)
		{
			exceptionTool.ignoreException(app, new DebugRequestAlbumPhotosException(ex), null, false);
		}
	}
	
	public void addCheckAlbum(String userId, String albumId, int startOffset) {
		// The same lock guards removal in AlbumPhotosCallback.
		synchronized (AsyncTasks) {
			int version = android.os.Build.VERSION.SDK_INT;
			// 11 is Honeycomb, the first level with executeOnExecutor; AlbumPhotosTaskStarter
			// keeps that call behind its TargetApi annotation.
			if (version >= 11) {
	            new AlbumPhotosTaskStarter(this, userId, albumId, startOffset).addTasks();
			}
			else {
				AsyncTasks.add(new RequestAlbumPhotosTask(userId
						, albumId
						, startOffset
						, new AlbumPhotosCallback(this)
						, app).execute());
			}
		}
	}

	/**
	 * onReceived fires for each batch, with ex set when handling that batch failed; onCallback
	 * fires at the end of a task, with null on success.
	 */
	public interface IReceiveNotify
	{
	   
		public void onReceived(String userId, String albumId, List<String> photos, Exception ex);
		
		public void onCallback(String userId, String albumId, Exception ex);

	}
}
