/*
 * Handles the three tap targets on a photo list item (comment count, like count and photo name)
 * for the user-comment photos screen. Most paths first mark the item's photo as selected through
 * the activity, then open a popup whose handle is stored back on the activity in popComments,
 * popLikes or popText. A photo with no likes instead gets a like posted directly. Any exception is
 * wrapped in FrmUserCommentPhotosException and handed to exceptionTool.ignoreException, so a
 * failed tap does not propagate to the adapter.
 */
package cmsp.fbphotos;

import cmsp.fbphotos.adapter.PhotoListItemAdapter;
import cmsp.fbphotos.adapter.adPhotoListItem;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.view.PhotoListItemView;

class FrmUserCommentPhotosAdapterEvents implements PhotoListItemAdapter.IEvents {
	/**
	 * Owning screen; the handlers read its callbacks and layout and replace its popup and postLike
	 * fields.
	 */
	final cmsp.fbphotos.FrmUserCommentPhotos activity;

	FrmUserCommentPhotosAdapterEvents(cmsp.fbphotos.FrmUserCommentPhotos activity) {
		super();
		this.activity = activity;
	}

	public void onViewComment(PhotoListItemView view) {
		try {
			adPhotoListItem photo = view.getPhoto();
			this.activity.updateSelectInfo(photo.getId());
			String selectPhotoId = photo.getId();
			this.activity.popComments = (new cmsp.fbphotos.view.PopupCommentsView(this.activity.App(), this.activity.mainLayout,
					this.activity.getDisplayMetrics(), this.activity.popupCommentsCallback)).showWindow(
					selectPhotoId,
					1,
					cmsp.fbphotos.common.Common.getDBHelper().opPhoto(),
					photo, this.activity);
		} catch (Exception ex) {
			exceptionTool.ignoreException(this.activity.App(),
					new cmsp.fbphotos.exception.FrmUserCommentPhotosException(ex), null, false);
		}
	}

	public void onViewLike(PhotoListItemView view) {
		try {
			adPhotoListItem photo = view.getPhoto();
			// A photo with likes opens the likes list popup. With zero likes there is nothing to
			// list, so the tap posts a like instead.
			if (photo.getLikeCount() != 0) {
				this.activity.updateSelectInfo(photo.getId());
				cmsp.fbphotos.controller.PostLikeSource source = new cmsp.fbphotos.controller.PostLikeSource(
						cmsp.fbphotos.common.Common.getDBHelper().opPhoto(), photo, this.activity);
				this.activity.popLikes = (new cmsp.fbphotos.view.PopupLikesView(this.activity.App(), this.activity.mainLayout,
						this.activity.getDisplayMetrics(), this.activity.popupLikesCallback)).showWindow(photo.getId(), 1,
						this.activity, this.activity.postLikeCallback, source);
			} else {
				// On the direct like path the selection is not updated. The PostLike instance is
				// kept in activity.postLike and reports through postLikeCallback.
				cmsp.fbphotos.controller.PostLikeSource source = new cmsp.fbphotos.controller.PostLikeSource(
						cmsp.fbphotos.common.Common.getDBHelper().opPhoto(), photo, this.activity);
				this.activity.postLike = new cmsp.fbphotos.common.fb.library.PostLike(this.activity.App(), this.activity.postLikeCallback);
				this.activity.postLike.post(photo.getId(), 1, source);
			}
		} catch (Exception ex) {
			exceptionTool.ignoreException(this.activity.App(),
					new cmsp.fbphotos.exception.FrmUserCommentPhotosException(ex), null, false);
		}
	}

	public void onViewPhotoName(PhotoListItemView view) {
		try {
			adPhotoListItem photo = view.getPhoto();
			this.activity.updateSelectInfo(photo.getId());
			String photoName = photo.getName();
			this.activity.popText = (new cmsp.fbphotos.view.PopupDescriptionView(this.activity.App(), this.activity.mainLayout,
					this.activity.popupDescriptionCallback)).showWindow(null, null, photoName);
		} catch (Exception ex) {
			exceptionTool.ignoreException(this.activity.App(),
					new cmsp.fbphotos.exception.FrmUserCommentPhotosException(ex), null, false);
		}
	}
}
