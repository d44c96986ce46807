/*
 * Receives ImageResult messages for list images and clears each finished task from the source's
 * task set. It then either puts the bitmap into the list model and refreshes that row, or reports
 * the failure to IEvents. When no tasks remain, it hides the activity's progress indicator and
 * lets the source resume its Facebook requests.
 */
package cmsp.fbphotos.controller;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.exception.UnsupportedRequestException;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.thread.ImageResult;
import cmsp.fbphotos.common.view.IListImageInfo;
import cmsp.fbphotos.exception.RequesListImageHandlerException;

import java.lang.ref.WeakReference;

public class RequestListImageHandler extends Handler {
	public interface IEvents {
		void onRequestError(IListImageInfo model, Exception exception);
	}

	private final String className;
	/**
	 * Held weakly so a pending message does not keep the source alive; once the source is cleared,
	 * messages are only reported and dropped.
	 */
	WeakReference<IDrawListImageSource> main;
	private IEvents events;

	public RequestListImageHandler(IDrawListImageSource main, IEvents events) {
		className = this.getClass().getSimpleName();
		this.main = new WeakReference<IDrawListImageSource>(main);
		this.events = events;
	}

	@Override
	public void handleMessage(Message msg) {
		if (main == null || main.get() == null) {
			exceptionTool.ignoreException(null,
					new RequesListImageHandlerException("$main is null$"),
					null, false);
			return;
		}

		try {
			ImageResult result = (ImageResult) msg.obj;
			IListImageInfo m = (IListImageInfo) result.getTag();
			// Locks on the task collection itself, so this removal is serialized with other code
			// that synchronizes on the same object.
			synchronized (main.get().getImageTasks()) {
				main.get().getImageTasks().remove(result.getSource());
			}
			
			// 0: image loaded, 2: request failed
			if (msg.what == 0) {
				// A load that succeeded without a bitmap goes to the listener as an error with a
				// null exception.
				if (result.getBitmap() == null) {
					if (Common.isDesignMode()) {
						Log.d("cmsp.fbphotos.controller", String.format(
								"%s:bitmap is null PhotoId=%s", className,
								m.getId()));
					}
					if (events != null) {
						events.onRequestError(m, null);
					}
				} else {
					m.setImage(result.getBitmap());
					if (Common.isDesignMode()) {
						Log.d("cmsp.fbphotos.controller", String.format("%s:updateImage photoId=%s", className, m.getId()));
					}
					main.get().getAdapter().updateView(m.getId(), 2);
				}
			} else if (msg.what == 2) {
				if (main != null && main.get() != null) {
					// UnsupportedRequestException is not recorded, but the listener still hears of
					// it.
					if (!(result.getException() instanceof UnsupportedRequestException)) {
						exceptionTool.ignoreException(main.get().getActivity().App(), new RequesListImageHandlerException(
								result.getException()), null, false);
					}
					if (events != null) {
						events.onRequestError(m, result.getException());
					}
				} else {
					exceptionTool.ignoreException(null, new RequesListImageHandlerException(
							result.getException()), null, false);
				}
			}

			// Runs for every message, including what values other than 0 and 2, which only remove
			// the task.
			if (main.get().getImageTasks().size() == 0) {
				main.get().getActivity()
						.setProgressBarIndeterminateVisibility(false);
				main.get().resumeRequestFacebook();
			}
		} catch (Exception e) {
			// A bad cast, a null tag or a source cleared between get() calls ends up here and is
			// recorded, never rethrown.
			if (main != null && main.get() != null) {
				exceptionTool.ignoreException(main.get().getActivity().App(), new RequesListImageHandlerException(e), null,
						false);
			} else {
				exceptionTool.ignoreException(null, new RequesListImageHandlerException("$main is null$", e), null,
						false);
			}
		}
	}
}
