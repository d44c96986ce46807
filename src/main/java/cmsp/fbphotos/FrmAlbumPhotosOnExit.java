/*
 * Dialog button handler that finishes the album photos activity, whichever button was pressed.
 */
package cmsp.fbphotos;

import android.content.DialogInterface;

class FrmAlbumPhotosOnExit implements DialogInterface.OnClickListener {
	final FrmAlbumPhotos outer;

	FrmAlbumPhotosOnExit(
			FrmAlbumPhotos activity) {
		this.outer = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		this.outer.finish();
	}
}
