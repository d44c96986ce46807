/*
 * When an image request for a grid item fails, starts a RequestPhotoIdTask for that item with the
 * item itself as its tag. The running task is added to fbTasks while holding that list's lock, and
 * its result goes to the activity's requestPhotoId callback.
 */
package cmsp.fbphotos;

import cmsp.fbphotos.common.fb.task.Photos.RequestPhotoIdTask;
import cmsp.fbphotos.common.view.IListImageInfo;
import cmsp.fbphotos.controller.RequestListImageHandler.IEvents;

class FrmAlbumPhotosRequestListImageHandler implements IEvents {
	final FrmAlbumPhotos outer;

	FrmAlbumPhotosRequestListImageHandler(
			FrmAlbumPhotos activity) {
		this.outer = activity;
	}

	public void onRequestError(IListImageInfo info,
			Exception error) {
		synchronized (this.outer.fbTasks) {
			this.outer.fbTasks.add(new RequestPhotoIdTask(
					this.outer.requestPhotoId, info.getId(),
					info, this.outer.App()).execute(new Void[0]));
			return;
		}
	}
}
