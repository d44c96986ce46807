/*
 * When an image fails to load, starts a RequestPhotoIdTask for that item and tracks it in the
 * activity's fbTasks; FrmUserCommentPhotosRequestPhotoId handles its result.
 */
package cmsp.fbphotos;

import cmsp.fbphotos.common.fb.task.Photos.RequestPhotoIdTask;

class FrmUserCommentPhotosRequestListImageHandler implements cmsp.fbphotos.controller.RequestListImageHandler.IEvents {
	final FrmUserCommentPhotos activity;

	FrmUserCommentPhotosRequestListImageHandler(FrmUserCommentPhotos activity) {

		super();
		this.activity = activity;
	}

	@Override
	public void onRequestError(
			cmsp.fbphotos.common.view.IListImageInfo info,
			Exception ex) {
		// Synchronized because fbTasks is also changed from task callbacks.
		synchronized (activity.fbTasks) {
			activity.fbTasks.add((new RequestPhotoIdTask(
					activity.requestPhotoId, info.getId(), info,
					activity.App())).execute(new Void[0]));
		}
	}
}
