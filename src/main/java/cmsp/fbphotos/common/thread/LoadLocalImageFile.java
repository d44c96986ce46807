/*
 * Loads a local image file on its own thread and reports the outcome to an Android Handler. run
 * calls ImageTool.getLocalImage and wraps either the bitmap or a LoadLocalImageFileException,
 * which names the caller and the file, in an ImageResult carrying the tag. It then posts that
 * result as a message whose what code tells success, failure and interruption apart. getTag
 * exposes the tag so PackageUtil.findTasksById can locate this thread.
 */
package cmsp.fbphotos.common.thread;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import cmsp.fbphotos.common.CommonApplication;
import cmsp.fbphotos.common.ImageTool;
import cmsp.fbphotos.common.exception.DebugLoadLocalImageFileException;
import cmsp.fbphotos.common.exceptionTool;

public class LoadLocalImageFile extends CustomThread
{
	private Handler handler;
	private String imgFullName;
	private String caller;
	private Object tag = null;
	private CommonApplication app;

	@Override
	public Object getTag()
	{
		return this.tag;
	}

	public LoadLocalImageFile(String imgFullName, String caller, Object tag, CommonApplication app, Handler handler)
	{
		this.handler = handler;
		this.imgFullName = imgFullName;
		this.caller = caller;
		this.tag = tag;

		this.app = app;
	}

	@Override
	public void run()
	{
		ImageResult result = null;
		try
		{
			Bitmap bmp = ImageTool.getLocalImage(imgFullName, app);
			result = new ImageResult(bmp, this, tag, null);
		}
		catch (Exception e)
		{
			result = new ImageResult(null, this, tag, new LoadLocalImageFileException(this, String.format("caller=%s,imgFullName=%s", caller, imgFullName), e));
		}

		// raise result
		try
		{
			if (this.handler != null)
			{
				Message msg;
				if (!this.isInterrupted())
					msg = handler.obtainMessage(result.getException() == null ? 0 : 2, result);
				else
					msg = handler.obtainMessage(3, result);
				handler.sendMessage(msg);
			}
		}
		catch (Exception e)
		{
			// A failure while sending goes to exceptionTool.ignoreException and is not rethrown,
			// so run still returns normally.
			exceptionTool.ignoreException(app, new DebugLoadLocalImageFileException(e), null, false);
		}
	}

	public static class LoadLocalImageFileException extends Exception
	{
		private static final long serialVersionUID = -6046101883483180493L;
		final LoadLocalImageFile owner;
		private String message;
		@Override
		public String getMessage() { return message; }
		public LoadLocalImageFileException(LoadLocalImageFile thread, String message)
		{
			super();
			this.owner = thread;
			this.message = message;
		}
		public LoadLocalImageFileException(LoadLocalImageFile thread, String message, Throwable e)
		{
			super();
			this.owner = thread;
			this.message = message;
			super.initCause(e);
		}
	}
}
