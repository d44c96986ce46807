/*
 * Extends ImageResult with a URL string kept alongside the bitmap, passing the bitmap, thread, tag
 * and exception up unchanged.
 */
package cmsp.fbphotos.common.thread;

import android.graphics.Bitmap;

public class RemoteResult extends ImageResult
{
	private String url;

	public String getUrl()
	{
		return this.url;
	}

	public RemoteResult(Bitmap bmp, String url, Thread thread, Object tag, Exception ex)
	{
		super(bmp, thread, tag, ex);

		this.url = url;
	}
}
