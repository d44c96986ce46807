/*
 * On click, sends a like or unlike for the current photo, choosing the opposite of its current
 * user-like state. A PostLikeSource holding the viewer's update-like object, the photo and the
 * viewer is passed to a new PostLike. The result comes back through outer.postLikeCallback, and
 * failures are logged and swallowed.
 */
package cmsp.fbphotos;

import android.view.View;

import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.fb.library.PostLike;
import cmsp.fbphotos.controller.PostLikeSource;
import cmsp.fbphotos.exception.FrmViewPhotoException;

class FrmViewPhotoOnLikeClick implements View.OnClickListener{

	final FrmViewPhoto outer;
	FrmViewPhotoOnLikeClick(FrmViewPhoto outer){
			this.outer = outer;
	}
	
	@Override
	public void onClick(View view) {
		try{
			
			PostLikeSource source2 = new PostLikeSource(outer.getUpdateLike(), outer.currentPhoto, outer);	
			// 2 = unlike, 1 = like
			int postType = outer.currentPhoto.getUserLikes() ? 2:1;								
			// Each click builds a new PostLike and stores it in outer.postLike, replacing any
			// earlier one.
			outer.postLike = new PostLike(outer.App(), outer.postLikeCallback);
			outer.postLike.post(outer.currentPhoto.getId(), postType, source2);
			
		}catch(Exception e){
			exceptionTool.ignoreException(outer.App(), new FrmViewPhotoException(e), null, false);
		}
	}

}
