/*
 * Handles the result of a photo id lookup started after an image failed to load. The finished task
 * is removed from fbTasks. When the lookup reports a null status the photo is dropped: its bitmap
 * is recycled, it is removed from photoInfos and the adapter is refreshed. Its row is then removed
 * from the user's comment-photo table.
 */
package cmsp.fbphotos;

import cmsp.fbphotos.adapter.adUserCommentPhotoInfo;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.fb.task.Photos.RequestPhotoIdTask;

class FrmUserCommentPhotosRequestPhotoId implements RequestPhotoIdTask.IRequestPhotoId {
	final FrmUserCommentPhotos activity;

	FrmUserCommentPhotosRequestPhotoId(FrmUserCommentPhotos activity) {
		super();
		this.activity = activity;
	}

	public void onCallBack(android.os.AsyncTask<?, ?, ?> task, String photoId,
			String status, Object info, Exception ex) {
		if (ex == null) {
			try {
				synchronized (activity.fbTasks) {
					activity.fbTasks.remove(task);
				}
				// A non-null status leaves the item in place; only a null status removes the
				// photo.
				if (status == null) {
					synchronized (activity.photoInfos) {
						// lockWhenloadInfos is held true while the list is changed under the
						// photoInfos lock.
						activity.lockWhenloadInfos = true;

						final adUserCommentPhotoInfo uinfo = (cmsp.fbphotos.adapter.adUserCommentPhotoInfo) info;

						// The bitmap is recycled and cleared before removal, and only if it has
						// not been recycled already.
						if (uinfo.getImage() != null
								&& !uinfo.getImage().isRecycled()) {
							uinfo.getImage().recycle();
							uinfo.setImage(null);
						}
						activity.photoInfos.remove(uinfo);
						activity.photoAdapter.notifyDataSetChanged();
						activity.lockWhenloadInfos = false;
					}
					cmsp.fbphotos.common.Common.getDBHelper()
							.opPhotoUserComment()
							.removePhoto(activity.dbuser.getId(), photoId);
				}
			} catch (Exception ex2) {
				exceptionTool.ignoreException(activity.App(),
						new cmsp.fbphotos.exception.FrmUserCommentPhotosException(ex2), null, false);
			}
		} else {
			// An error from the task is only reported; the list and the database are left
			// unchanged.
			exceptionTool.ignoreException(activity.App(),
					new cmsp.fbphotos.exception.FrmUserCommentPhotosException(ex), null, false);
		}
	}
}
