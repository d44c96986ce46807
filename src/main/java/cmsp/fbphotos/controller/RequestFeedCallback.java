/*
 * Reports the outcome of a feed post to the user of a BaseActivity. Success shows a long toast.
 * Either error path first records the failure through exceptionTool.ignoreException, then shows
 * the failure message. Each handler wraps its work in try/catch, so a fault while reporting is
 * recorded instead of thrown back to the caller.
 */
package cmsp.fbphotos.controller;

import android.util.Log;
import android.widget.Toast;

import cmsp.fbphotos.BaseActivity;
import cmsp.fbphotos.R;
import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.exception.SourceException;
import cmsp.fbphotos.common.fb.library.RequestFeed.IEvents;

import com.facebook.FacebookRequestError;

public class RequestFeedCallback implements IEvents {
	/**
	 * Supplies both the App used for reporting and the resources for the messages.
	 */
	private BaseActivity activity;

	public RequestFeedCallback(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete(String postId, Object state) {
		try {
			// Logging happens only in design mode; the toast is shown either way.
			if (Common.isDesignMode()) {
				Log.d("cmsp.fbphotos.controller", String.format("%s:onComplete postId=%s",
						RequestFeedCallback.class.getSimpleName(), postId));
			}
			Common.System.ToastMessage(activity.App().getBaseContext(),
					activity.App().getResources()
							.getString(R.string.ACTION_FEED_SUCCESS),
					Toast.LENGTH_LONG);
		} catch (Exception e) {
			exceptionTool.ignoreException(activity.App(),
					new RequestFeedCallbackException(this, e), null, false);
		}
	}

	@Override
	public void onError(String error, Object state,
			FacebookRequestError exception) {
		try {
			// The error string is recorded after the link= key, next to the Facebook error
			// message. If exception is null this call throws, so only the fallback report in the
			// catch runs and no message is shown.
			String extraData = String.format("link=%s,error=%s", error,
					exception.getErrorMessage());
			exceptionTool.ignoreException(activity.App(),
					new RequestFeedCallbackException(this,
							exception.getException()), extraData, false);
			String msg = activity.getResources().getString(
					R.string.ACTION_FEED_FAILED);
			PackageUtil.showMessage(activity, msg);
		} catch (Exception e) {
			exceptionTool.ignoreException(activity.App(),
					new RequestFeedCallbackException(this, e), null, false);
		}
	}

	@Override
	public void onError(String error, Object state, Exception exception) {
		try {
			// Same flow as the overload above, but the extra data has no Facebook error message.
			String extraData = String.format("link=%s", error);
			exceptionTool.ignoreException(activity.App(),
					new RequestFeedCallbackException(this, exception),
					extraData, false);
			String msg = activity.getResources().getString(
					R.string.ACTION_FEED_FAILED);
			PackageUtil.showMessage(activity, msg);
		} catch (Exception e) {
			exceptionTool.ignoreException(activity.App(),
					new RequestFeedCallbackException(this, e), null, false);
		}
	}

	/**
	 * Wraps a failure together with the callback that raised it, so the recorded exception keeps a
	 * reference to that callback.
	 */
	static class RequestFeedCallbackException extends SourceException {
		private static final long serialVersionUID = 1584370987172366644L;

		final RequestFeedCallback callback;

		public RequestFeedCallbackException(RequestFeedCallback callback,
				String message) {
			super(message);
			this.callback = callback;
		}

		public RequestFeedCallbackException(RequestFeedCallback callback,
				Throwable throwable) {
			super(throwable);
			this.callback = callback;
		}

		public RequestFeedCallbackException(RequestFeedCallback callback,
				String message, Throwable throwable) {
			super(message, throwable);
			this.callback = callback;
		}
	}
}
