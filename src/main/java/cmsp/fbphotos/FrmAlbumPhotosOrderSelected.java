/*
 * Applies a photo sort order chosen in a dialog and reloads the grid with it; selectIdx holds the
 * position that was active when the dialog opened.
 */
package cmsp.fbphotos;

import android.content.DialogInterface;

import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.exception.FrmAlbumPhotosException;

class FrmAlbumPhotosOrderSelected implements DialogInterface.OnClickListener {
	final FrmAlbumPhotos outer;
	private final int selectIdx;

	FrmAlbumPhotosOrderSelected(FrmAlbumPhotos activity,
			int selectIdx) {
		this.outer = activity;
		this.selectIdx = selectIdx;
	}

	public void onClick(DialogInterface dialog, int which) {
		try {
			// Choosing the already active entry only closes the dialog.
			if (this.selectIdx != which) {
				// Dialog position 1 stores order code 3, position 2 stores 4, and every other
				// position stores 0.
				switch (which) {
				case 1:
					userSetting.setAlbumPhotoOrderBy(3);
					break;
				case 2:
					userSetting.setAlbumPhotoOrderBy(4);
					break;
				default:
					userSetting.setAlbumPhotoOrderBy(0);
				}
				// Old items are released before the first 25 are reloaded, then the adapter is
				// refreshed and image drawing is queued on the grid.
				this.outer.releaseResource();
				this.outer.loadInfos(0, 25);
				this.outer.photoAdapter.notifyDataSetChanged();
				this.outer.gView.post(this.outer.drawImage);
			}
			dialog.dismiss();
		} catch (Exception e) {
			dialog.dismiss();
			exceptionTool.ignoreException(this.outer.App(),
					new FrmAlbumPhotosException(e), null, false);
		}
	}
}
