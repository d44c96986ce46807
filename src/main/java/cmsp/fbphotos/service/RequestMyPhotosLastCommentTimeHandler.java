/*
 * Handles the newest comment on my photos and compares its time with the saved last-comment time.
 * A saved value of 0 only stores the time without a notification. A newer time is stored and then
 * notified, and an older or equal one is ignored. Only failures send a message to the CheckPhotos
 * handler; the photo check reports completion.
 */
package cmsp.fbphotos.service;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.thread.RequestMyPhotosLastCommentTime;

import java.lang.ref.WeakReference;

class RequestMyPhotosLastCommentTimeHandler extends Handler  {

	WeakReference<CheckPhotos> main;
	
	RequestMyPhotosLastCommentTimeHandler(CheckPhotos checkPhotos) {
    	this.main =  new WeakReference<CheckPhotos>(checkPhotos);
    }
	
	@Override
	public void handleMessage(Message msg) {
		if(main != null && main.get() != null) {
			try {
	    		RequestMyPhotosLastCommentTime.Result result = (RequestMyPhotosLastCommentTime.Result)msg.obj;
	    		
	    		if(msg.what == 0) {		        			
					if(Common.isDesignMode()) {
						if(result != null && 
		        					result.getNewComment() != null) {
		            		Log.d("cmsp.fbphotos.service", String.format("%s:requestMyPhotosLastCommentTime fromid=%s,time=%d", main.get().className, result.getNewComment().getFromId(), result.getNewComment().getTime()));
		        		}
		        		else {
		        			String item = (result == null) ? "result" : "result.getNewComment";
		        			Log.d("cmsp.fbphotos.service", String.format("%s:requestMyPhotosLastCommentTime %s is null", main.get().className, item));
		        		}	            		
	            	}
					if(result != null && 
        					result.getNewComment() != null) {
		    			long lctime = CommonService.getLastMyPhotosCommentTime();	    			
		    			if(Common.isDesignMode()) {
		            		Log.d("cmsp.fbphotos.service", String.format("%s:requestMyPhotosLastCommentTime setting.LastMyPhotosCommentTime=%d", main.get().className, lctime));
		            	}
		    			// 0 is the unset value, so the first comment seen becomes the baseline.
		    			if(lctime == 0) {	    		
		    				if(Common.isDesignMode()) {
		    					Log.d("cmsp.fbphotos.service", String.format("%s:first get comment ...", main.get().className));
		    				}
		    				// First observation sets the baseline only, so existing comments never
		    				// raise a notification.
		    				CommonService.setLastMyPhotosCommentTime(result.getNewComment().getTime());		    				
		    			}
		    			else if(lctime < result.getNewComment().getTime()) {
		    				if(Common.isDesignMode()) {
		    					Log.d("cmsp.fbphotos.service", String.format("%s:send new comment notification ...", main.get().className));
		    				}
		    				//send my photo new comment
		    				CommonService.setLastMyPhotosCommentTime(result.getNewComment().getTime());		    				
		    				main.get().sendMyPhotosCommentNotify(result.getNewComment().getFromId(), result.getNewComment().getTime(), result.getNewComment().getText());
		    			}
		    			else {
		    				if(Common.isDesignMode()) {
		    					Log.d("cmsp.fbphotos.service", String.format("%s:no new comment ...", main.get().className));
		    				}
		    			}
					}
	    		}
	    		else if(msg.what == 2) {
	    			
	    			//send error message
	    			main.get().handler.sendMessage(main.get().handler.obtainMessage(CheckPhotos.CHECK_FAIL, result.getException()));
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
