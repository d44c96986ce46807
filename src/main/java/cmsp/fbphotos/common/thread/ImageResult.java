/*
 * Adds a Bitmap to the thread, tag and exception held by ResultBase. In LoadLocalImageFile the
 * bitmap is null whenever the exception is set.
 */
package cmsp.fbphotos.common.thread;

import android.graphics.Bitmap;

public class ImageResult extends ResultBase
{
	private Bitmap bmp;

	public Bitmap getBitmap()
	{
		return bmp;
	}

	public ImageResult(Bitmap bmp, Thread thread, Object tag, Exception ex)
	{
		super(thread, tag, ex);

		this.bmp = bmp;
	}
}
