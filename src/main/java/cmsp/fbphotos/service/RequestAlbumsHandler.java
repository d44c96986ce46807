/*
 * Receives album-request results for one `CheckPhotos`, held through a weak reference so that
 * messages arriving after it is collected are ignored. Each message first removes its source task
 * from `fbTasks`. On success (what 0) it adds the album changes to `photoCount` and starts a video
 * request for the same user. On what 2 it records the error and calls `requestUsers`, so the
 * failure is reported once tasks drain.
 */
package cmsp.fbphotos.service;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.db.UpdateInfo;
import cmsp.fbphotos.db.dbUser;
import cmsp.fbphotos.db.enStateType;

import java.lang.ref.WeakReference;

class RequestAlbumsHandler extends Handler  {

	WeakReference<CheckPhotos> main;
	
	RequestAlbumsHandler(CheckPhotos checkPhotos) {
    	this.main =  new WeakReference<CheckPhotos>(checkPhotos);
    }
	
	@Override
	public void handleMessage(Message msg) {
		if(main != null && main.get() != null) {
			try {
				if(main.get().fbTasks == null) {
					return;
				}
				cmsp.fbphotos.common.thread.RequestUserAlbums.Result result = (cmsp.fbphotos.common.thread.RequestUserAlbums.Result)msg.obj;
				synchronized(main.get().fbTasks) {
					// A false return means the task was not in the list; this is only logged.
					if(!this.main.get().fbTasks.remove(result.getSource())) {
						if(Common.isDesignMode()) {
		            		Log.d("cmsp.fbphotos.service", String.format("%s:remove request album false", main.get().className));
		            	}	
					}
				}
				if(msg.what == 0) {
					
					if(Common.isDesignMode()) {
	            		if(result.getAlbums().size() != 0) {
	            			Log.d("cmsp.fbphotos.service", String.format("%s:request user:%s albums=%d", main.get().className, result.getUserId(), result.getAlbums().size()));
	            		}
	            	}						
					// New albums add their count and updates add only positive counts; for
					// example, AddNew 3, Update -2 and Update 4 add 7.
					if(result.getAlbums().size() != 0) {
						main.get().incomeUserIds.add(result.getUserId());
						for(UpdateInfo album : result.getAlbums()) {
							if(album.getType() == enStateType.AddNew) {
								main.get().photoCount += Integer.parseInt(album.getData().toString());
							}
							else if(album.getType() == enStateType.Update) {
								int updateCount = Integer.parseInt(album.getData().toString());
								if(updateCount > 0) main.get().photoCount += updateCount;
							}
						}
					}	            		
            		
            		//取回video
        			dbUser user = Common.getDBHelper().opUser().getRow(result.getUserId());
            		// A negative stored video count is passed to the video request as 0.
            		int videoCount = user.getVideoCount() < 0 ? 0 : user.getVideoCount();
            		
        			synchronized(main.get().fbTasks) {
	        			// The video request replaces the finished album task in `fbTasks`, so the
	        			// user still holds a slot until the video result arrives at
	        			// `requestVideos`.
	        			cmsp.fbphotos.common.thread.RequestUserVideos requestUserVideosThread = new cmsp.fbphotos.common.thread.RequestUserVideos(result.getUserId(), videoCount, "CheckPhotos", 0, main.get().requestVideos, main.get().app);
		    			main.get().fbTasks.add(requestUserVideosThread);
			    		requestUserVideosThread.setUncaughtExceptionHandler(main.get().errorHandler);			    		
	        			requestUserVideosThread.setPriority(Thread.MIN_PRIORITY);
	        			main.get().threadPool.execute(requestUserVideosThread);
        			}
				}
				else if(msg.what == 2) {
					if(main != null && main.get() != null) {
						main.get().asyncTaskEx = result.getException();
						main.get().requestUsers();
					}
				}
			}
			catch(Exception ex) {
				// An exception here is only recorded; `requestUsers` is not called from this path.
				try {
					if(main != null && main.get() != null) main.get().asyncTaskEx = ex;					
				}
				catch(Exception inner) {}
			}
		}
	}
}
