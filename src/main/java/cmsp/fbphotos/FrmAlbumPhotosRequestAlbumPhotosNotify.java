/*
 * Receives progress and completion notices from an album photo request and refreshes the activity
 * when they concern the album it shows. Both callbacks drop notices for another user or album.
 * Otherwise they close the progress message and re-read the album row from the database before
 * reloading items. onReceived handles batches of new photo ids, and onCallback handles the end of
 * the request. Grid and title updates are posted to the views rather than run directly, and
 * errors, passed in or thrown, go to exceptionTool after the progress message closes.
 */
package cmsp.fbphotos;

import android.util.Log;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.fb.library.RequestAlbumPhotos.IReceiveNotify;
import cmsp.fbphotos.common.view.AlertMessageDialog;
import cmsp.fbphotos.exception.FrmAlbumPhotosException;

import java.util.List;

class FrmAlbumPhotosRequestAlbumPhotosNotify implements IReceiveNotify {
	final FrmAlbumPhotos outer;

	FrmAlbumPhotosRequestAlbumPhotosNotify(
			FrmAlbumPhotos activity) {
		this.outer = activity;
	}

	public void onReceived(String userId, String albumId,
			List<String> photoIds, Exception error) {
		if (error == null)
			try {
				// Notices for a user or album other than the one on screen are dropped, so a late
				// reply for an earlier album cannot change this grid.
				if ((userId.equals(this.outer.dbuser.getId()))
						&& (albumId.equals(this.outer.dbalbum.getId()))) {
					this.outer.closeMessageProgress();
					this.outer.dbalbum = Common
							.getDBHelper()
							.opAlbum()
							.getRow(this.outer.dbalbum.getId());
					if (photoIds.size() != 0) {
						// The reload covers at least as many items as are already loaded, with a
						// minimum of 25; for example, 40 loaded items reload 40, and 10 reload 25.
						int count = Math.max(this.outer.photoInfos.size(), 25);
						this.outer.loadInfos(0, count);
						this.outer.gView.post(this.outer.notifyDataChangedAndDrawImage);
						// Setting pageItemCount to -1 makes the title runnable recompute the page
						// size and photo count.
						this.outer.pageItemCount = -1;
						this.outer.mainLayout.post(this.outer.setTitleInfo);
					}
				}
			} catch (Exception e) {
				this.outer.closeMessageProgress();
				exceptionTool.ignoreException(this.outer.App(),
						new FrmAlbumPhotosException(e), null, false);
			}
		else {
			this.outer.closeMessageProgress();
			exceptionTool.ignoreException(this.outer.App(),
					new FrmAlbumPhotosException(error), null, false);
		}
	}

	public void onCallback(String userId, String albumId,
			Exception error) {
		if (error == null)
			try {
				if ((userId.equals(this.outer.dbuser.getId()))
						&& (albumId.equals(this.outer.dbalbum.getId()))) {
					this.outer.closeMessageProgress();
					this.outer.requestPhotoFinished = true;
					this.outer.dbalbum = Common
							.getDBHelper()
							.opAlbum()
							.getRow(this.outer.dbalbum.getId());
					// A missing album row means the album is no longer available; the alert's
					// onExit handler then finishes the activity.
					if (this.outer.dbalbum == null) {
						AlertMessageDialog.newInstance(
								this.outer.getResources().getString(R.string.str_invalid_selectalbum),
								this.outer.onExit).show(
								this.outer.getSupportFragmentManager(),
								AlertMessageDialog.TAG);
						return;
					}
					int count = Math.max(this.outer.photoInfos.size(), 25);
					// loadInfos reports whether the end of the album was reached, and that result
					// is kept in isEOF.
					boolean eof = this.outer.loadInfos(0, count);
					this.outer.isEOF = eof;
					if (Common.isDesignMode()) {
						Object[] arrayOfObject = new Object[3];
						arrayOfObject[0] = this.outer.className;
						arrayOfObject[1] = Boolean.toString(this.outer.init);
						arrayOfObject[2] = Boolean.toString(this.outer.isEOF);
						Log.d("cmsp.fbphotos.main",
								String.format(
										"%s:requestAlbumPhotosNotify.callback init=%s, isEOF=%s",
										arrayOfObject));
					}
					this.outer.pageItemCount = -1;
					this.outer.mainLayout.post(this.outer.setTitleInfo);
					// The grid is told about new data here only once isEOF is true; otherwise
					// nothing is posted.
					if (!this.outer.isEOF)
						return;
					this.outer.gView.post(this.outer.notifyDataChanged);
					return;
				}
			} catch (Exception e) {
				this.outer.closeMessageProgress();
				exceptionTool.ignoreException(this.outer.App(),
						new FrmAlbumPhotosException(e), null, false);
				return;
			}
		else {
			this.outer.closeMessageProgress();
			exceptionTool.ignoreException(this.outer.App(),
					new FrmAlbumPhotosException(error), null, false);
		}
	}
}
