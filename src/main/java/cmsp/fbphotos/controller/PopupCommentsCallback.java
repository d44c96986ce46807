/*
 * Applies results from the comment popup. After a comment is created or deleted, it moves the
 * stored and displayed comment count by one, redraws the count, updates per-user comment records
 * for photo rows and shows a toast. Request errors are logged and shown in a dialog. Dismissing
 * the popup resets the activity's ad view when an ad row exists. Failures inside the handlers' try
 * blocks are reported as ignored instead of rethrown.
 */
package cmsp.fbphotos.controller;

import android.widget.Toast;

import cmsp.fbphotos.BaseActivity;
import cmsp.fbphotos.R;
import cmsp.fbphotos.adapter.adCommentInfo;
import cmsp.fbphotos.adapter.adUserCommentPhotoInfo;
import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.dateTool;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.db.IUpdateCommentInfo;
import cmsp.fbphotos.view.PopupCommentsView.IEvents;

public class PopupCommentsCallback implements IEvents {
	
	private BaseActivity activity;
	
	public PopupCommentsCallback(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCreateComment(String objectId,
			adCommentInfo createComment,
			IUpdateCommentInfo opComment,
			IViewCommentInfo adComment,
			IActivityRefreshCommentInfo refreshComment) {
		try {
			// The new count comes from the view-side count, not a fresh query: a row showing 4
			// comments is written as 5 to storage first, then to the view, and is then redrawn.
			int commentCount = adComment.getCommentCount() + 1;
			opComment.UpdateCommentInfo(objectId, commentCount);
			adComment.setCommentCount(commentCount);
			refreshComment.drawCommentInfo(objectId);
			// Only photo rows with a per-user comment record also update that record, using the
			// new comment's creation time as a Unix timestamp.
			if (adComment instanceof adUserCommentPhotoInfo)
			{
				adUserCommentPhotoInfo photoCommentUserInfo = (adUserCommentPhotoInfo) adComment;
				long uTIme = dateTool.getUnixTimeFromCalendar(createComment.getCreatedTime());
				Common.getDBHelper().opPhotoUserComment().UpdatePhotoUserCommentTime(photoCommentUserInfo.getCommentInfo().getCommentUserId(),
						objectId,
						uTIme);
				Common.getDBHelper().opPhotoUserComment().UpdatePhotoUserCommentInfo(photoCommentUserInfo.getCommentInfo().getCommentUserId(),
						objectId,
						0,
						uTIme);
			}
			Common.System.ToastMessage(activity.App().getBaseContext(), 
					activity.App().getResources().getString(R.string.alert_comment_get_success), 
					Toast.LENGTH_LONG);
		}
		catch (Exception ex)
		{
			exceptionTool.ignoreException(activity.App(), new PopupCommentsCallbackException(this, ex), null, false);
		}
	}

	@Override
	public void onDeletedComment(String objectId,
			adCommentInfo deletedConment,
			IUpdateCommentInfo opComment,
			IViewCommentInfo adComment,
			IActivityRefreshCommentInfo refreshComment) {
		try {			
			// This mirrors creation: a displayed count of 5 is stored and shown as 4.
			int commentCount = adComment.getCommentCount() - 1;
			opComment.UpdateCommentInfo(objectId, commentCount);
			adComment.setCommentCount(commentCount);
			refreshComment.drawCommentInfo(objectId);
			if (adComment instanceof adUserCommentPhotoInfo)
			{
				adUserCommentPhotoInfo photoCommentUserInfo = (adUserCommentPhotoInfo) adComment;
				// update comment time
				if (deletedConment == null)
				{
					// When no remaining comment is passed in, the photo is dropped from the
					// logged-in user's comment records. Otherwise the record's time is set from
					// the passed comment's creation time.
					Common.getDBHelper().opPhotoUserComment().removePhoto(
							Common.getFacebook().getLoginUser().getId(), objectId);
				}
				else
				{
					long uTIme = dateTool.getUnixTimeFromCalendar(deletedConment.getCreatedTime());
					Common.getDBHelper().opPhotoUserComment().UpdatePhotoUserCommentTime(photoCommentUserInfo.getCommentInfo().getCommentUserId(),
							objectId,
							uTIme);
				}
			}
			Common.System.ToastMessage(activity.App().getBaseContext(), 
					activity.App().getResources().getString(R.string.alert_comment_delete), 
					Toast.LENGTH_LONG);
		}
		catch (Exception ex)
		{
			exceptionTool.ignoreException(activity.App(), new PopupCommentsCallbackException(this, ex), null, false);
		}
	}

	@Override
	public void onRequestError(String objectId,
			int requestType,
			Exception exception) {
		try {
			String msg = String.format("objectId=%s,requestType=%d", objectId, requestType);
			exceptionTool.ignoreException(activity.App(), new PopupCommentsCallbackException(this, exception), msg, false);
			// Request type 1 selects the fetch-failure text; any other value selects the
			// delete-failure text.
			String info = requestType == 1 ? 
					activity.getResources().getString(R.string.alert_comment_get_fail) : 
					activity.getResources().getString(R.string.alert_comment_delete_fail);
	    	PackageUtil.showMessage(activity, info);
		}
		catch (Exception ex)
		{
			exceptionTool.ignoreException(activity.App(), new PopupCommentsCallbackException(this, ex), null, false);
		}
	}

	@Override
	public void onDismiss() {
		// The ad view is reset only when the activity has an ad row.
		if (activity.getAdRow() != null)
		{
			try {
				activity.resetAdView();
			}
			catch (Exception ex)
			{
				exceptionTool.ignoreException(activity.App(), new PopupCommentsCallbackException(this, ex), null, false);
			}
		}
	}

}
