// Stand-in for the Facebook SDK's com.facebook.UiLifecycleHelper.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {
	private final Activity activity;
	private final Session.StatusCallback callback;
	private FacebookDialog.PendingCall pendingCall;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	/** Makes a session (from the token cache, if any) active when none is. */
	public void onCreate(Bundle savedInstanceState) {
		if (Session.getActiveSession() == null) Session.setActiveSession(new Session(activity));
	}

	/** Opens a session loaded from the token cache. */
	public void onResume() {
		Session session = Session.getActiveSession();
		if (callback != null) session.addCallback(callback);
		if (session.getState() == SessionState.CREATED_TOKEN_LOADED) session.openForRead(null);
	}

	public void onPause() {
		if (callback != null) Session.getActiveSession().removeCallback(callback);
	}

	public void onDestroy() {
		pendingCall = null;
	}

	public void onSaveInstanceState(Bundle outState) {
		Session.saveSession(Session.getActiveSession(), outState);
	}

	public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
		this.pendingCall = pendingCall;
	}

	/** Reports the result of the tracked dialog call with this request code. */
	public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback facebookDialogCallback) {
		if (pendingCall == null || pendingCall.getRequestCode() != requestCode) return;
		if (resultCode == Activity.RESULT_CANCELED)
			facebookDialogCallback.onError(pendingCall, new FacebookOperationCanceledException("Dialog cancelled."), data.getExtras());
		else facebookDialogCallback.onComplete(pendingCall, data.getExtras());
		pendingCall = null;
	}
}
