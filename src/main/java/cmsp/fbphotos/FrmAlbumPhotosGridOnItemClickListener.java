/*
 * Handles a tap on an album grid cell by opening the single-photo viewer for that cell. The item
 * is read from the activity's photoInfos list and marked as both entered and selected in the
 * adapter. Background image work is stopped, and then FrmViewPhoto is launched. Any exception is
 * passed to exceptionTool rather than thrown.
 */
package cmsp.fbphotos;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import cmsp.fbphotos.adapter.adPhotoListItem;
import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.exception.FrmAlbumPhotosException;

class FrmAlbumPhotosGridOnItemClickListener implements AdapterView.OnItemClickListener {
	final FrmAlbumPhotos outer;

	FrmAlbumPhotosGridOnItemClickListener(FrmAlbumPhotos activity) {
		this.outer = activity;
	}

	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		try {
			adPhotoListItem item = this.outer.photoInfos
					.get(position);
			if (Common.isDesignMode())
				Log.d("cmsp.fbphotos.main", String.format(
						"%s:gridOnItemClickListener",
						new Object[] { this.outer.className }));
			// Only loaded items (status 1) with a non-empty id and an image can be opened; taps on
			// any other cell are ignored.
			if ((item.getStatus() != 1)
					|| (item.getId().equals(""))
					|| (item.getImage() == null))
				return;
			this.outer.photoAdapter.setEnterIndex(position);
			this.outer.photoAdapter.setSelectedIndex(position);
			this.outer.App().stopTaskCallback();
			this.outer.gView.setFocusableInTouchMode(false);
			this.outer.updateSelectInfo(item.getId());
			// Pending drawImage runs and image threads are cancelled before the viewer starts, so
			// grid loading stops while the viewer is in front.
			this.outer.gView.removeCallbacks(this.outer.drawImage);
			Common.System.removeAllThreads(this.outer.imgTasks);
			// Touch focus on the grid is turned off around the launch and turned back on right
			// after it.
			this.outer.startActivity(new Intent(
					this.outer.getBaseContext(), FrmViewPhoto.class));
			this.outer.gView.setFocusableInTouchMode(true);
			return;
		} catch (Exception e) {
			exceptionTool.ignoreException(this.outer.App(),
					new FrmAlbumPhotosException(e), null, false);
		}
	}
}
