/*
 * Receives batches and the final result from one album-photo download task, updates the album's
 * stored photo data, and forwards everything to the owner's receivePhotosNotify listener.
 * addCheckAlbum and AlbumPhotosTaskStarter create a new instance for each task, because the first
 * flag lets only the first onReceivePhotos call copy the album's last photo time into the album
 * row. onCallBack removes the finished task from the owner's shared task list under that list's
 * lock, then stores the photo count and refreshes the user's album and photo totals. Errors are
 * passed to the listener rather than thrown.
 */
package cmsp.fbphotos.common.fb.library;

import android.os.AsyncTask;
import android.util.Log;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.dbTool;
import cmsp.fbphotos.common.exception.RequestAlbumPhotosException;
import cmsp.fbphotos.common.fb.task.Photos.RequestAlbumPhotosTask.IRequestPhotos;
import cmsp.fbphotos.db.dbCountTimeInfo;

import java.util.List;

class AlbumPhotosCallback implements IRequestPhotos {
	final 		RequestAlbumPhotos  	owner;
	boolean 							first;
	
	AlbumPhotosCallback(RequestAlbumPhotos owner) {
		this.owner = owner;
		this.first = true;
	}
	
	@Override
	public void onCallBack(AsyncTask<?, ?, ?> asyncTask, String userId, String albumId, int total, Exception ex) {
		// When the owner's task list is null, the success path does nothing, and the listener is
		// not told either.
		if (ex == null) {
			try {
				if (owner.AsyncTasks != null) {
					
					// Locked because addCheckAlbum adds to the same list under this lock.
					synchronized (owner.AsyncTasks) {
						owner.AsyncTasks.remove(asyncTask);
					}

                    if(Common.isDesignMode()) {
                        Log.d("cmsp.fbphotos.common.fb.library", String.format("%s:requestAlbumPhotos:%s is finished...", owner.className, userId));
                    }

					//update albums
					dbCountTimeInfo info = Common.getDBHelper().opPhoto().getAlbumPhotoInfo(albumId);
					// A null info leaves the album's photo count as it was.
					if (info != null) {
						Common.getDBHelper().opAlbum().UpdateAlbumPhotoInfo(albumId, info.getCount());
					}
					dbTool.updateUserAlbumAndPhotoInfo(userId, true);

					if(owner.receivePhotosNotify != null) {
						owner.receivePhotosNotify.onCallback(userId, albumId, null);
					}
				}					
			} catch (Exception error) {
				if(owner.receivePhotosNotify != null) {
					owner.receivePhotosNotify.onCallback(userId, albumId, error);
				}
			}
		} else {
			if(owner.receivePhotosNotify != null) {
				// The task's failure reaches the listener wrapped in a RequestAlbumPhotosException
				// with an empty message and the original as its cause.
				owner.receivePhotosNotify.onCallback(userId, albumId, new RequestAlbumPhotosException("", ex));
			}
		}
	}

	@Override
	public void onReceivePhotos(String userId, String albumId, List<String> photos) {
		try {

			//update last check photo info.
			if (first) {
				// Runs on the first batch only, so later batches of the same task skip this
				// database read.
				dbCountTimeInfo info = Common.getDBHelper().opPhoto().getAlbumPhotoInfo(albumId);
				if (info != null) {
					Common.getDBHelper().opAlbum().UpdateAlbumUpdateTime(albumId, info.getLastTime());
				}
				first = false;
			}
			
			if(owner.receivePhotosNotify != null) {
				owner.receivePhotosNotify.onReceived(userId, albumId, photos, null);
			}

			if(Common.isDesignMode()) {
				Log.d("cmsp.fbphotos.common.fb.library", String.format("%s:requestAlbumPhotos:%s,albumId=%s,photos=%d",
									owner.className,
									userId,
									albumId,
									photos.size()));
			}

		} catch (Exception ex) {
			if(owner.receivePhotosNotify != null) {
				// The batch is handed back with the error, so the listener still knows which
				// photos were being processed.
				owner.receivePhotosNotify.onReceived(userId, albumId, photos, ex);
			}
		}
	}
}
