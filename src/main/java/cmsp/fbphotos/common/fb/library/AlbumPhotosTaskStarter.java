/*
 * Starts one album-photo request task on the owner's fixed thread pool and records it in the
 * owner's task list. addCheckAlbum uses it on API 11 and later, where executeOnExecutor exists.
 */
package cmsp.fbphotos.common.fb.library;

import android.annotation.TargetApi;
import android.os.Build;

import cmsp.fbphotos.common.fb.task.Photos.RequestAlbumPhotosTask;

class AlbumPhotosTaskStarter {
	final RequestAlbumPhotos  		owner;
	private final String 			userId;
	private final String 			albumId;
	private final int 				startOffset;

	AlbumPhotosTaskStarter(RequestAlbumPhotos owner
							, String userId
							, String albumId
							, int startOffset) {
		this.owner = owner;
		this.userId = userId;
		this.albumId = albumId;
		this.startOffset = startOffset;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void addTasks() {
		// executeOnExecutor returns the task itself, so the list holds the running task; the
		// caller already holds the list's lock.
		owner.AsyncTasks.add(new RequestAlbumPhotosTask(userId
									, albumId
									, startOffset
									, new AlbumPhotosCallback(owner)
									, owner.app).executeOnExecutor(owner.threadPool, (Void) null));
	}	

}
