/*
 * Handles events from the likes popup by pushing a changed like count to the update target, the
 * view and the info redraw, and by resetting the activity's ad view on dismiss; errors are passed
 * to exceptionTool.ignoreException instead of thrown.
 */
package cmsp.fbphotos.controller;

import cmsp.fbphotos.BaseActivity;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.view.PopupLikesView.IEvents;

public class PopupLikesCallback implements IEvents {
	
	private BaseActivity activity;
	
	public PopupLikesCallback(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceiveFinished(String objectId, int likeCount,
			boolean userLike, Object source) {
		try {
			// A source that is not a PostLikeSource throws ClassCastException, which the catch
			// below absorbs.
			PostLikeSource src = (PostLikeSource)source;			
			// An unchanged count skips every update, so a new userLike value alone is not applied.
			if (src.view.getLikeCount() != likeCount)
			{
				src.opUpdate.UpdateLikeInfo(objectId, likeCount);
				src.view.setLikeCount(likeCount);
				src.view.setUserLike(userLike);
				src.refreshInfo.drawLikeInfo(objectId);
			}
		}
		catch (Exception ex)
		{
			exceptionTool.ignoreException(activity.App(), new PopupLikeCallbackException(this, ex), null, false);
		}
	}
	
	@Override
	public void onDismiss() {
		// The reset is skipped when the activity has no ad row.
		if (activity.getAdRow() != null)
		{
			try {
				activity.resetAdView();
			}
			catch (Exception ex)
			{
				exceptionTool.ignoreException(activity.App(), new PopupLikeCallbackException(this, ex), null, false);
			}
		}
	}

	
}
