/*
 * Shows a single-choice menu for a long-pressed photo whose image has loaded. The menu starts with
 * a view-photo entry and adds view-text, view-comment and view-like entries only when the photo
 * has a name, comments or likes. The position of each added entry is passed to
 * FrmUserCommentPhotosPhotoOptionClick, which acts on the pick.
 */
package cmsp.fbphotos;

import cmsp.fbphotos.adapter.adPhotoListItem;
import cmsp.fbphotos.common.exceptionTool;

class FrmUserCommentPhotosGridOnItemLongClickListener implements android.widget.AdapterView.OnItemLongClickListener {
	final FrmUserCommentPhotos activity;

	FrmUserCommentPhotosGridOnItemLongClickListener(FrmUserCommentPhotos activity) {
		super();
		this.activity = activity;
	}

	public boolean onItemLongClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
		try {
			final adPhotoListItem photo = activity.photoInfos.get(position);
			if (photo.getStatus() == 1
					&& photo.getImage() != null) {
				final String photoName = photo.getName();
				// Each index stays -1 when its entry is left out, so it can never equal a clicked
				// position. Example: a named photo with no comments and 3 likes gives messageIdx
				// 1, commentIdx -1 and likeIdx 2.
				int idx = 0, messageIdx = -1, commentIdx = -1;
				int likeIdx = -1;
				String items = activity.getResources().getString(R.string.msg_view_photo);
				if (!photoName.equals("")) {
					items = new StringBuilder(String.valueOf(items)).append(",")
							.append(activity.getResources().getString(R.string.msg_view_text)).toString();
					messageIdx = ++idx;
				}
				if (photo.getCommentCount() > 0) {
					items = new StringBuilder(String.valueOf(items)).append(",")
							.append(activity.getResources().getString(R.string.msg_view_comment)).toString();
					commentIdx = ++idx;
				}
				if (photo.getLikeCount() > 0) {
					items = new StringBuilder(String.valueOf(items)).append(",")
							.append(activity.getResources().getString(R.string.msg_view_like)).toString();
					likeIdx = ++idx;
				}

				// The labels are joined with commas and then split back into the array. Position 0
				// is the view-photo entry and is preselected.
				final String[] item_lists = items.split(",");
				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
				builder.setSingleChoiceItems(item_lists, 0, new FrmUserCommentPhotosPhotoOptionClick(this, photo, messageIdx,
						photoName, commentIdx, likeIdx));
				final android.app.AlertDialog dlg = builder.create();
				dlg.show();
			}
		} catch (Exception ex) {
			exceptionTool.ignoreException(activity.App(),
					new cmsp.fbphotos.exception.FrmUserCommentPhotosException(ex), null, false);
		}
		// Returning true consumes the long press even when no menu is shown, so no ordinary item
		// click follows.
		return true;
	}
}
