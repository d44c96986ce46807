/*
 * Callback for a finished comments-and-likes request. It removes the finished task from
 * outer.fbTasks under that list's lock. On success it copies the comment count, like count and
 * user-like flag onto the current photo and redisplays its info. Results with no info, or for a
 * photo that is no longer current, are dropped. Request errors and any exception raised here are
 * logged with the photo id.
 */
package cmsp.fbphotos;

import android.os.AsyncTask;

import java.util.Formatter;

import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.fb.model.FqlPhotoCommentAndLikeInfo;
import cmsp.fbphotos.common.fb.task.Photos.RequestPhotoCommentsAndLikesTask.IRequestPhotoCommentsAndLikes;
import cmsp.fbphotos.exception.FrmViewPhotoException;

class FrmViewPhotoRequestPhotoCommentsAndLikes implements IRequestPhotoCommentsAndLikes {
	
	final FrmViewPhoto outer;
	FrmViewPhotoRequestPhotoCommentsAndLikes(FrmViewPhoto outer){
		this.outer = outer;
	}
	
    public void onCallBack(AsyncTask<?, ?, ?> source, String photoId, FqlPhotoCommentAndLikeInfo commentAndLikeInfo, Exception ex) {
    	   
        try{
        	synchronized(outer.fbTasks){
         		outer.fbTasks.remove(source);
         	}
        	
        	if (ex == null){
    			// The id check discards late replies for a photo the user has already paged away
    			// from.
    			if ((commentAndLikeInfo != null) && outer.currentPhoto.getId().equals(photoId)){
    				outer.currentPhoto.setCommentCount(commentAndLikeInfo.comment_count);
            		outer.currentPhoto.setLikeCount(commentAndLikeInfo.like_count);
            		outer.currentPhoto.setUserLike(commentAndLikeInfo.user_likes);
        		
            		// displayPhotoInfo runs only after all three fields are set, so the shown
            		// counts and like state match.
            		outer.displayPhotoInfo();
    			}
    		}
    		else{
    			StringBuilder sbMessage = new StringBuilder();
    			Formatter formatter = new Formatter(sbMessage);
				formatter.format("photoId=%s", photoId);
    			exceptionTool.ignoreException(outer.App(), new FrmViewPhotoException(ex), formatter.toString(), false);
    		}
	               	
        }catch(Exception e){
        	StringBuilder sbMessage = new StringBuilder();
			Formatter formatter = new Formatter(sbMessage);
			formatter.format("photoId=%s", photoId);
        	exceptionTool.ignoreException(outer.App(), new FrmViewPhotoException(e), formatter.toString(), false);
        }
               
        
    }

}
