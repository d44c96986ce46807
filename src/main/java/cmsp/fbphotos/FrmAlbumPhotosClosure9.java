package cmsp.fbphotos;

import android.content.DialogInterface;

class FrmAlbumPhotosClosure9 implements DialogInterface.OnClickListener {
	final FrmAlbumPhotos outer;

	FrmAlbumPhotosClosure9(
			FrmAlbumPhotos activity) {
		this.outer = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		this.outer.finish();
	}
}
