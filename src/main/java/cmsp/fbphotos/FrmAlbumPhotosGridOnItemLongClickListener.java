/*
 * Builds a menu on a long press of an album grid cell, offering the actions that fit that photo.
 * The view-photo entry is always first; text, comments and likes entries are added depending on
 * the photo's name and counts. While the comma-joined list is built, the position of each optional
 * entry is worked out. The dialog's click handler compares the chosen position with those
 * positions to open a description popup, comments popup, likes popup or the viewer activity.
 * Errors in either stage go to exceptionTool.
 */
package cmsp.fbphotos;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cmsp.fbphotos.adapter.adPhotoListItem;
import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.controller.PostLikeSource;
import cmsp.fbphotos.exception.FrmAlbumPhotosException;
import cmsp.fbphotos.view.PopupCommentsView;
import cmsp.fbphotos.view.PopupDescriptionView;
import cmsp.fbphotos.view.PopupLikesView;

class FrmAlbumPhotosGridOnItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final FrmAlbumPhotos outer;

	FrmAlbumPhotosGridOnItemLongClickListener(
			FrmAlbumPhotos activity) {
		this.outer = activity;
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		try {
			final adPhotoListItem photo = this.outer.photoInfos
					.get(position);
			// Returning false for unloaded items leaves the long press unconsumed.
			if ((photo.getStatus() != 1) || (photo.getImage() == null)) {
				return false;
			}
			// entry 0 always opens the photo; the others get an index only when shown, otherwise -1
			int messageIdx = 1;
			String items = this.outer.getResources().getString(R.string.msg_view_photo);
			final String photoName = photo.getName();
			int commentIdx;
			// A null or empty name hides the text entry, so comments move up to position 1.
			if ((photoName != null) && (!photoName.equals(""))) {
				items = items + ","
						+ this.outer.getResources().getString(R.string.msg_view_text);
				commentIdx = 2;
			} else {
				commentIdx = 1;
				messageIdx = -1;
			}
			int likeIdx;
			if (photo.getCommentCount() > 0) {
				items = items + ","
						+ this.outer.getResources().getString(R.string.msg_view_comment);
				// Each shown entry takes the position after the previous shown one.
				likeIdx = commentIdx + 1;
			} else {
				likeIdx = commentIdx;
				commentIdx = -1;
			}
			if (photo.getLikeCount() > 0) {
				items = items + ","
						+ this.outer.getResources().getString(R.string.msg_view_like);
			} else {
				likeIdx = -1;
			}
			// Example: a photo with no name, 3 comments and 0 likes gives two entries, with
			// messageIdx -1, commentIdx 1 and likeIdx -1, so position 1 opens comments. Each
			// resource string must hold no comma, or it would split into extra entries and shift
			// the positions.
			String[] arrayOfString = items.split(",");
			// Final copies let the anonymous click listener capture the computed positions.
			final int messagePos = messageIdx;
			final int commentPos = commentIdx;
			final int likePos = likeIdx;
			AlertDialog.Builder builder = new AlertDialog.Builder(
					this.outer);
			builder.setSingleChoiceItems(arrayOfString, 0,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								dialog.dismiss();
								// Selection info is updated before branching, so every choice
								// records this photo.
								outer.updateSelectInfo(photo.getId());
								if (which == messagePos) {
									outer.popText = new PopupDescriptionView(
											outer.App(),
											outer.mainLayout,
											outer.popupDescriptionCallback)
											.showWindow(null, null, photoName);
									return;
								} else if (which == commentPos) {
									// Comment and like choices store this photo as the album's
									// viewed photo in the database and in userSetting before the
									// popup opens.
									Common.getDBHelper().opAlbum()
											.UpdateViewPhotoId(
													outer.dbalbum.getId(),
													photo.getId());
									userSetting.setSelectPhotoId(photo.getId());
									outer.popComments = new PopupCommentsView(
											outer.App(),
											outer.mainLayout,
											outer.getDisplayMetrics(),
											outer.popupCommentsCallback)
											.showWindow(photo.getId(), 1,
													Common.getDBHelper().opPhoto(), photo,
													outer);
									return;
								} else if (which == likePos) {
									Common.getDBHelper().opAlbum()
											.UpdateViewPhotoId(
													outer.dbalbum.getId(),
													photo.getId());
									userSetting.setSelectPhotoId(photo.getId());
									PostLikeSource likeSource = new PostLikeSource(
											Common.getDBHelper().opPhoto(), photo,
											outer);
									outer.popLikes = new PopupLikesView(
											outer.App(),
											outer.mainLayout,
											outer.getDisplayMetrics(),
											outer.popupLikesCallback).showWindow(
											photo.getId(), 1, outer,
											outer.postLikeCallback,
											likeSource);
									return;
								} else {
									// Position 0, or any position not matched above, opens the
									// viewer after also recording the photo on the in-memory
									// dbalbum.
									Common.getDBHelper().opAlbum()
											.UpdateViewPhotoId(
													outer.dbalbum.getId(),
													photo.getId());
									outer.dbalbum
											.setLastViewPhotoId(photo.getId());
									userSetting.setSelectPhotoId(photo.getId());
									outer
											.startActivity(new Intent(outer
													.getBaseContext(), FrmViewPhoto.class));
									return;
								}
							} catch (Exception e) {
								dialog.dismiss();
								exceptionTool.ignoreException(outer.App(),
										new FrmAlbumPhotosException(e), null, false);
							}
						}
					});
			builder.create().show();
			// Returning true marks the long press as consumed.
			return true;
		} catch (Exception e) {
			exceptionTool.ignoreException(this.outer.App(),
					new FrmAlbumPhotosException(e), null, false);
		}
		return false;
	}
}
