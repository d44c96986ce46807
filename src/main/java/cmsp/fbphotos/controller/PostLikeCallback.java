/*
 * Applies the outcome of a like or unlike request to one row. The count shown on the view moves by
 * one, is written to storage with the user's like flag, is set back on the view, and the row is
 * redrawn before a toast confirms it. Failed requests are logged with their object id and type,
 * then shown in a dialog. All three handlers catch and report their own exceptions.
 */
package cmsp.fbphotos.controller;

import android.widget.Toast;

import cmsp.fbphotos.BaseActivity;
import cmsp.fbphotos.R;
import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.fb.library.PostLike.IEvents;

// Callback for like / unlike posts
public class PostLikeCallback implements IEvents {	
	
	private BaseActivity activity;
	
	public PostLikeCallback(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPostLike(String objectId, Object source) {
		try {
			PostLikeSource src = (PostLikeSource)source;
			// The count is taken from the view, so a row showing 7 is stored and shown as 8 with
			// the like flag set; unliking the same row gives 6.
			int likeCount = src.view.getLikeCount() + 1;
			src.opUpdate.UpdateLikeInfo(objectId, likeCount, true);
			src.view.setLikeCount(likeCount);
			src.view.setUserLike(true);
			src.refreshInfo.drawLikeInfo(objectId);
			Common.System.ToastMessage(activity.getBaseContext(), 
					activity.getResources().getString(R.string.alert_like_get_success), 
					Toast.LENGTH_LONG);
		}
		catch (Exception ex)
		{
			exceptionTool.ignoreException(activity.App(), new PostLikeCallbackException(this, ex), null, false);
		}
	}

	@Override
	public void onPostUnlike(String objectId, Object source) {
		try {
			PostLikeSource src = (PostLikeSource)source;
			int likeCount = src.view.getLikeCount() - 1;
			src.opUpdate.UpdateLikeInfo(objectId, likeCount, false);
			src.view.setLikeCount(likeCount);
			src.view.setUserLike(false);
			src.refreshInfo.drawLikeInfo(objectId);
			Common.System.ToastMessage(activity.getBaseContext(), 
					activity.getResources().getString(R.string.alert_like_delete), 
					Toast.LENGTH_LONG);
		}
		catch (Exception ex)
		{
			exceptionTool.ignoreException(activity.App(), new PostLikeCallbackException(this, ex), null, false);
		}
	}

	@Override
	public void onPostError(String objectId, int postType, Exception exception) {
		try {
			String msg = String.format("objectId=%s,postType=%d", objectId, postType);
			exceptionTool.ignoreException(activity.App(), new PostLikeCallbackException(this, exception), msg, false);
			// Post type 1 selects the like-failure text; any other value selects the
			// unlike-failure text.
			String info = postType == 1 ? 
					activity.getResources().getString(R.string.alert_like_get_fail) : 
					activity.getResources().getString(R.string.alert_like_delete_fail);
	    	PackageUtil.showMessage(activity, info);
		}
		catch (Exception ex)
		{
			exceptionTool.ignoreException(activity.App(), new PostLikeCallbackException(this, ex), null, false);
		}
	}

	
}
