// Stand-in for the Facebook SDK's com.facebook.widget.FacebookDialog: there is no Facebook app on the device to share through.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;

public class FacebookDialog {
	public enum ShareDialogFeature {
		SHARE_DIALOG
	}

	public interface Callback {
		void onComplete(PendingCall pendingCall, Bundle data);

		void onError(PendingCall pendingCall, Exception error, Bundle data);
	}

	public static class PendingCall {
		private final int requestCode;

		PendingCall(int requestCode) {
			this.requestCode = requestCode;
		}

		public int getRequestCode() {
			return requestCode;
		}

		public int describeContents() {
			return 0;
		}
	}

	public static class ShareDialogBuilder {
		public ShareDialogBuilder(Activity activity) {
		}

		public ShareDialogBuilder setLink(String link) {
			return this;
		}

		public ShareDialogBuilder setApplicationName(String applicationName) {
			return this;
		}

		public ShareDialogBuilder setRequestCode(int requestCode) {
			return this;
		}

		public FacebookDialog build() {
			return new FacebookDialog();
		}
	}

	/** No Facebook app is installed, so the share dialog can't be presented. */
	public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
		return false;
	}

	public PendingCall present() {
		throw new FacebookException("The Facebook app is not installed.");
	}
}
