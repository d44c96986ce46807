/*
 * Decides whether a full per-user scan is needed by comparing the server's last album-modified and
 * video-update times with the newest photo and video dates stored locally. If neither server time
 * is newer, or a value or the database is missing, the check ends as finished with a null result
 * and the pool is shut down. Otherwise it seeds the counters and starts the user queue. An error
 * result (what 2) or any exception is sent as `CHECK_FAIL`.
 */
package cmsp.fbphotos.service;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.dateTool;
import cmsp.fbphotos.common.thread.RequestLastObjectUpdateTime;

import java.lang.ref.WeakReference;

class RequestLastUpdateTimeHandler extends Handler  {

	
	WeakReference<CheckPhotos> main;
	
	RequestLastUpdateTimeHandler(CheckPhotos checkPhotos) {
    	this.main =  new WeakReference<CheckPhotos>(checkPhotos);
    }
	
	@Override
	public void handleMessage(Message msg) {
		if(main != null && main.get() != null) {
			try {
	    		RequestLastObjectUpdateTime.Result result = (RequestLastObjectUpdateTime.Result)msg.obj;
	    		
	    		if(msg.what == 0) {	
	    			if(Common.isDesignMode()) {
	    				String aModifiedStr = "is null";
	    				String vUpdateTimeStr = "is null";
	    				if(result.getAlbumModified() != null) aModifiedStr = Long.toString(result.getAlbumModified());
	    				if(result.getVideoUpdateTime() != null) vUpdateTimeStr = Long.toString(result.getVideoUpdateTime());
	    				
	            		Log.d("cmsp.fbphotos.service", String.format("%s:requestLastUpdateTime albumModified=%s,videoUpdateTime=%s", main.get().className, aModifiedStr, vUpdateTimeStr));
	            	}
					if(result != null && 
							result.getAlbumModified() != null && 
								result.getVideoUpdateTime() != null) {
						if(Common.getDBHelper() != null) {
							// Stored dates are converted to Unix time so they can be compared
							// directly with the server values.
							long lastPhotoDate = dateTool.getUnixTimeFromTimeInMillis(Common.getDBHelper().opUser().getLastPhotoDate());
							long lastVideoDate = dateTool.getUnixTimeFromTimeInMillis(Common.getDBHelper().opUser().getLastVideoDate());
							if(Common.isDesignMode()) {
			            		Log.d("cmsp.fbphotos.service", String.format("%s:requestLastUpdateTime db lastPhotoTime=%d,lastVideoTime=%d", main.get().className, lastPhotoDate, lastVideoDate));
			            	}
							//判斷有無更新照片
							//判斷有無更新影片
							if(lastPhotoDate >= result.getAlbumModified() &&
									lastVideoDate >= result.getVideoUpdateTime()) {
								if(Common.isDesignMode()) {
				            		Log.d("cmsp.fbphotos.service", String.format("%s:no new photo and video ...", main.get().className));
				            	}
			                    //未有最新通知訊息
			                    main.get().handler.sendMessage(main.get().handler.obtainMessage(CheckPhotos.CHECK_NEW_PHOTOS_FINISHED, null));
			                    main.get().threadPool.shutdown();
							}
							else {
		    	            		if(Common.isDesignMode()) {
				            			Log.d("cmsp.fbphotos.service", String.format("%s:have new photo or video ...", main.get().className));
				            		}
		    	            		// Counters start from the baseline totals, so the comparison
		    	            		// in `requestUsers` differs only if this scan adds something;
		    	            		// for example, a baseline of 10 photos plus 2 new ones gives
		    	            		// 12.
		    	            		main.get().userCount = main.get().lastNewPhotosResult.userCount;
		    	            		main.get().photoCount = main.get().lastNewPhotosResult.photoCount;
		    	            		main.get().videoCount = main.get().lastNewPhotosResult.videoCount;
		    	            		main.get().incomeFriend = main.get().lastNewPhotosResult.incomeFriend;		    	            		
		    	            		// Every stored user is queued, most recent photo date first,
		    	            		// before `requestUsers` is called, because it reads this list.
		    	            		main.get().requestUserIds = Common.getDBHelper().opUser().getAllUserIds("LastPhotoDate desc");
		    	        			main.get().requestUsers();
							}
						}
						else {	                			
		                    //未有最新通知訊息
		                    main.get().handler.sendMessage(main.get().handler.obtainMessage(CheckPhotos.CHECK_NEW_PHOTOS_FINISHED, null));
		                    main.get().threadPool.shutdown();
						}
					}
					else {
	                    //未有最新通知訊息
	                    main.get().handler.sendMessage(main.get().handler.obtainMessage(CheckPhotos.CHECK_NEW_PHOTOS_FINISHED, null));
	                    main.get().threadPool.shutdown();
					}
	    		}
	    		else if(msg.what == 2) {
	    			
	    			//send error message
	    			main.get().handler.sendMessage(main.get().handler.obtainMessage(CheckPhotos.CHECK_FAIL, result.getException()));
	    			main.get().threadPool.shutdown();
	    		}
	    	} 
		    catch (Exception ex) {
		    	try {
		    		//send error message
		    		main.get().handler.sendMessage(main.get().handler.obtainMessage(CheckPhotos.CHECK_FAIL, ex));
		    	}
		    	catch(Exception inner) {}
		    }
		}
	}

}
