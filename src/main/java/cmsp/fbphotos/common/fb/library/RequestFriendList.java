/*
 * Fetches the user's Facebook friend list, first obtaining the friend-list read permission if the
 * active session lacks it. request() either starts RequestFriendListTask at once or opens or
 * creates a session and asks for the permission. The requestPermissions callback calls request()
 * again once the token is updated, so the fetch runs on the second pass. Results and errors reach
 * the caller only through IEvents, and the progress message shown before the task is closed in
 * every branch of requestFriendList.
 */
package cmsp.fbphotos.common.fb.library;

import android.os.AsyncTask;
import android.util.Log;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.CommonApplication;
import cmsp.fbphotos.common.R;
import cmsp.fbphotos.common.facebookTool;
import cmsp.fbphotos.common.fb.model.fbConst;
import cmsp.fbphotos.common.fb.model.fbFriendListInfo;
import cmsp.fbphotos.common.fb.task.RequestFriendListTask;
import cmsp.fbphotos.common.fb.task.RequestFriendListTask.IRequestFriendList;

import com.facebook.FacebookAuthorizationException;
import com.facebook.Session;
import com.facebook.Session.NewPermissionsRequest;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;

import java.util.Arrays;
import java.util.List;

public class RequestFriendList {
	
	private final String className = getClass().getSimpleName();
	/**
	 * Caller's result listener; may be null, so every use is guarded and results are then dropped.
	 */
	IEvents events = null;
 	CommonApplication app;
 	
	public RequestFriendList(CommonApplication app,IEvents events)
	{
		this.app = app;
		this.events = events;
		
	}
	/**
	 * Entry point, and also re-entered from requestPermissions after a permission grant or a user
	 * switch.
	 */
	public void request() {
		// Stays false when there is no active session, which sends control to the permission
		// branch.
		boolean canReadFriendList = false;
		if (Session.getActiveSession() != null) {
			canReadFriendList = fbLibrary.canFriendList(Session
					.getActiveSession().getPermissions());
		}
		if (Common.isDesignMode())
		{
			Log.d("cmsp.fbphotos.common.fb.library",String.format("%s:requestFriendList canFriendList=%s,session=%s",className,Boolean.toString(canReadFriendList),facebookTool.getSessionInfo()));
		}
		if (canReadFriendList) {
			app.getCurrentActivity().showMessageProgress(app.getString(R.string.Progress_GetFriendList), null);
			// The progress message shown just above stays up until requestFriendList closes it.
			new RequestFriendListTask(requestFriendList, app).execute();
		} else { // 沒有取得權限成功,所以要用重新連線的方式,來取得權限.
			Session activeSession = Session.openActiveSessionFromCache(app.getApplicationContext());
			// A cached session that is missing or not opened is replaced by a fresh one, set as
			// active so later calls to getActiveSession see it.
			if (activeSession == null || !activeSession.isOpened()) {
				activeSession = new Session(app.getApplicationContext());
				Session.setActiveSession(activeSession);				
			} 
			// The callback must be attached before requestNewReadPermissions so it sees the
			// resulting state change.
			activeSession.addCallback(requestPermissions);
			NewPermissionsRequest npr = new Session.NewPermissionsRequest(app.getCurrentActivity(), Arrays.asList(fbConst.Permissions.getFriendList()));
			npr.setRequestCode(5);
			// Login behavior is only changed when Common holds SUPPRESS_SSO, which
			// requestPermissions sets when a different user is detected.
			if (Common.getLoginBehavior() == SessionLoginBehavior.SUPPRESS_SSO)
				npr.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
			activeSession.requestNewReadPermissions(npr);
		}
	}
	/**
	 * Callbacks from request(); onRequestError receives both Facebook and local exceptions.
	 */
	public interface IEvents
	{
		void onReceived(List<fbFriendListInfo> friendInfo);
		void onRequestError(Exception ex);
	}
	public StatusCallback requestPermissions = new StatusCallback() {

		@Override
		public void call(Session session, SessionState state, Exception ex) {
			try {
				if (ex == null) {
					// Only OPENED_TOKEN_UPDATED, the state after new permissions are granted,
					// triggers the retry, and the callback is removed first so it does not fire
					// again for the same session.
					if (state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
						session.removeCallback(this);
						request();
						
					}
				} else {
					if (ex instanceof FacebookAuthorizationException) {
						if (ex.getMessage().contains(
								fbConst.Facebook_Different_User)) { // 如果切換不同使用者的話.則直接跳到登入頁面
							Common.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO); // 跳到login頁面
							request();
						} else {
							if (events != null)
								events.onRequestError(ex);

						}
					} else {
						if (events != null)
							events.onRequestError(ex);
					}
				}
			} catch (Exception exx) {
				if (events != null)
					events.onRequestError(exx);
			}

		}

	};
	/**
	 * Receives the friend-list task result; the progress message is closed before the caller is
	 * notified on each path.
	 */
	private IRequestFriendList requestFriendList = new IRequestFriendList() {

		@Override
		public void onCallBack(AsyncTask<?, ?, ?> current,
				List<fbFriendListInfo> friendInfo, Exception ex) {

			if (ex == null) {
				try {
					app.getCurrentActivity().closeMessageProgress();
					if (events != null)
						events.onReceived(friendInfo);
				} catch (Exception exx) {
					// Reached when the caller's onReceived throws; the error is passed back
					// through onRequestError.
					app.getCurrentActivity().closeMessageProgress();
					if (events != null)
						events.onRequestError(exx);
				}
			} else {
				app.getCurrentActivity().closeMessageProgress();
				if (events != null)
					events.onRequestError(ex);
			}

		}

	};

}
