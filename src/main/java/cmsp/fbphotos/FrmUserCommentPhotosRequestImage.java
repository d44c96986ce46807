/*
 * Batches the after-comments lookups for one image-drawing pass. onRequestBefore receives items
 * before their image request and collects those still marked refreshing. onRequestFinished then
 * starts a single RequestPhotosUserAfterCommentTask for all of them and records it in fbTasks.
 * FrmUserCommentPhotosRequestAfterComments removes it from there when the task is done.
 */
package cmsp.fbphotos;

import cmsp.fbphotos.adapter.adUserCommentPhotoInfo;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.fb.model.IRequestPhotoAfterComment;
import cmsp.fbphotos.common.fb.task.UserComments.RequestPhotosUserAfterCommentTask;

import java.util.ArrayList;

class FrmUserCommentPhotosRequestImage implements cmsp.fbphotos.controller.DrawListImage.IEvents {
	final FrmUserCommentPhotos activity;

	FrmUserCommentPhotosRequestImage(FrmUserCommentPhotos activity) {
		this.activity = activity; 
		this.photos = new java.util.ArrayList<cmsp.fbphotos.adapter.adUserCommentPhotoInfo>();
	}

	/**
	 * Pending refreshing items for the current pass; emptied after each batch is started.
	 */
	java.util.List<cmsp.fbphotos.adapter.adUserCommentPhotoInfo> photos;

	public void onRequestBefore(
			cmsp.fbphotos.common.view.IListImageInfo info) {
		try {
			if (info instanceof adUserCommentPhotoInfo) {
				adUserCommentPhotoInfo uinfo = (cmsp.fbphotos.adapter.adUserCommentPhotoInfo) info;
				if (uinfo.getRefreshing()) {
					this.photos.add(uinfo);
				}
			}
		} catch (Exception ex) {
			exceptionTool.ignoreException(activity.App(),
					new cmsp.fbphotos.exception.FrmUserCommentPhotosException(ex), null, false);
		}
	}

	public void onRequestFinished() {
		// A pass with no refreshing items starts no task.
		if (this.photos.size() == 0)
			return;
		if (cmsp.fbphotos.common.Common.isDesignMode()) {
			String ids = "";
			for (cmsp.fbphotos.adapter.adUserCommentPhotoInfo item : this.photos) {
				ids = new StringBuilder(String.valueOf(ids)).append(item.getId()).append(",").toString();
			}
			android.util.Log.d("cmsp.fbphotos.main", ids);
		}
		ArrayList<IRequestPhotoAfterComment> afterCommentInfos = new ArrayList<IRequestPhotoAfterComment>();
		for (cmsp.fbphotos.adapter.adUserCommentPhotoInfo item : this.photos) {
			afterCommentInfos.add(item);
		}
		// execute returns the task itself. That is the object stored, so it can later be removed
		// from fbTasks.
		activity.fbTasks.add(new RequestPhotosUserAfterCommentTask(
				activity.requestAfterComments, activity.dbuser.getId(),
				afterCommentInfos).execute(new Void[0]));
		// The batch was already copied into afterCommentInfos, so clearing here leaves the running
		// task's list intact.
		this.photos.clear();
	}
}
