/*
 * Contract for objects that hold a Bitmap which can be set, read and released.
 */
package cmsp.fbphotos.common.view;

import android.graphics.Bitmap;

public interface IBitmap {
	public void releaseBitmap();
	public void setImage(Bitmap img);
	public Bitmap getImage();
}
