/*
 * Handles the result of a photo id check started after an image failed to load. The finished task
 * is first removed from fbTasks. When the check succeeds but returns no id, the item passed as tag
 * is dropped from the grid and its photo row is deleted from the database.
 */
package cmsp.fbphotos;

import android.os.AsyncTask;
import android.util.Log;

import cmsp.fbphotos.adapter.adPhotoListItem;
import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.fb.task.Photos.RequestPhotoIdTask.IRequestPhotoId;
import cmsp.fbphotos.exception.FrmAlbumPhotosException;

class FrmAlbumPhotosRequestPhotoId implements IRequestPhotoId {
	final FrmAlbumPhotos outer;

	FrmAlbumPhotosRequestPhotoId(
			FrmAlbumPhotos activity) {
		this.outer = activity;
	}

	public void onCallBack(AsyncTask<?, ?, ?> task,
			String photoId, String resultId, Object tag,
			Exception error) {
		try {
			synchronized (this.outer.fbTasks) {
				this.outer.fbTasks.remove(task);
			}
			if (error == null) {
				// no id returned: the photo no longer exists
				if (resultId == null) {
					if (Common.isDesignMode()) {
						Log.d("cmsp.fbphotos.main", String.format(
								"%s:remove PhotoId=%s", new Object[] {
										this.outer.className,
										resultId == null ? "is null" : resultId }));
					}
					// The removal holds the photoInfos lock with lockWhenloadInfos set, and the
					// tag must be the adPhotoListItem whose image failed.
					synchronized (this.outer.photoInfos) {
						this.outer.lockWhenloadInfos = true;
						adPhotoListItem item = (adPhotoListItem) tag;
						this.outer.photoInfos.remove(item);
						// The bitmap is released only after the item has left the list, then the
						// adapter is told the data changed.
						item.releaseBitmap();
						this.outer.photoAdapter.notifyDataSetChanged();
						this.outer.lockWhenloadInfos = false;
					}
					Common.getDBHelper().opPhoto().removePhoto(photoId);
				}
			} else {
				exceptionTool.ignoreException(this.outer.App(),
						new FrmAlbumPhotosException(error), null, false);
			}
		} catch (Exception e) {
			exceptionTool.ignoreException(this.outer.App(),
					new FrmAlbumPhotosException(e), null, false);
		}
	}
}
