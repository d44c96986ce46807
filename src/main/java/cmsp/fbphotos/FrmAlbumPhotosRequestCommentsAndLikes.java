/*
 * Merges fetched comment and like counts into the stored photos and the grid items on screen.
 * onProgress writes each batch to the database, then makes a first pass on a copy of the batch to
 * update matching items in photoInfos. Only when something matched does a second pass over the
 * original list repeat the update and redraw each matched cell. onCallBack removes the finished
 * task from the activity's fbTasks while holding its lock.
 */
package cmsp.fbphotos;

import android.os.AsyncTask;

import cmsp.fbphotos.adapter.adPhotoListItem;
import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.fb.library.fbLibrary;
import cmsp.fbphotos.common.fb.model.FqlPhotoCommentAndLikeInfo;
import cmsp.fbphotos.common.fb.task.Photos.RequestAlbumPhotosCommentsAndLikesTask.IRequestAlbumPhotosCommentsAndLikes;
import cmsp.fbphotos.exception.FrmAlbumPhotosException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class FrmAlbumPhotosRequestCommentsAndLikes implements
		IRequestAlbumPhotosCommentsAndLikes {
	final FrmAlbumPhotos outer;

	FrmAlbumPhotosRequestCommentsAndLikes(FrmAlbumPhotos activity) {
		this.outer = activity;
	}

	public void onProgress(String albumId,
			List<FqlPhotoCommentAndLikeInfo> infos) {
		try {
			Common.getDBHelper().opPhoto().Update(infos);
			// updatePhotoInfos consumes the copy, which leaves infos whole for the second pass
			// that refreshes the views.
			if (updatePhotoInfos(new ArrayList<FqlPhotoCommentAndLikeInfo>(infos))) {
				for (int i = 0; i < this.outer.photoInfos.size(); i++) {
					adPhotoListItem item = this.outer.photoInfos
							.get(i);
					int index = fbLibrary.findFqlPhotoInfoIndexById(infos,
							item.getId());
					if (index != -1) {
						FqlPhotoCommentAndLikeInfo info = infos
								.get(index);
						item
								.setCommentCount(info.comment_count);
						item
								.setLikeCount(info.like_count);
						item
								.setUserLike(info.user_likes);
						// Removing the matched entry shrinks the list searched for later items, so
						// each info updates at most one item.
						infos.remove(index);
						this.outer.photoAdapter.updateView(i, 1);
					}
				}
				return;
			}
		} catch (Exception e) {
			exceptionTool.ignoreException(this.outer.App(),
					new FrmAlbumPhotosException(e), String.format(
							"albumId=%s", new Object[] { albumId }), false);
		}
	}

	public void onCallBack(AsyncTask<?, ?, ?> task,
			String albumId, Exception error) {
		try {
			synchronized (this.outer.fbTasks) {
				// Locking fbTasks matches the other listeners that add tasks to it and remove
				// tasks from it.
				this.outer.fbTasks.remove(task);
			}
		} catch (Exception e) {
			exceptionTool.ignoreException(this.outer.App(),
					new FrmAlbumPhotosException(e), String.format(
							"albumId=%s", new Object[] { albumId }), false);
		}
	}

	/**
	 * Copies counts from infos onto each matching item, removes each used entry from infos, and
	 * returns true if at least one item matched.
	 */
	private boolean updatePhotoInfos(
			List<FqlPhotoCommentAndLikeInfo> infos) {
		boolean isUpdated = false;
		Iterator iterator = this.outer.photoInfos.iterator();
		while (true) {
			if (!iterator.hasNext())
				return isUpdated;
			adPhotoListItem item = (adPhotoListItem) iterator
					.next();
			int index = fbLibrary.findFqlPhotoInfoIndexById(infos,
					item.getId());
			if (index == -1)
				continue;
			FqlPhotoCommentAndLikeInfo info = infos
					.get(index);
			item
					.setCommentCount(info.comment_count);
			item
					.setLikeCount(info.like_count);
			item
					.setUserLike(info.user_likes);
			infos.remove(index);
			if (!isUpdated)
				isUpdated = true;
		}
	}
}
