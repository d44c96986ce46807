// Stand-in for the Facebook SDK's com.facebook.Session: no login screen, it signs in as an account of standin.GraphServer's data set.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.GraphServer;

public class Session {
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		StatusCallback callback;
		List<String> permissions = new ArrayList<String>();

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}

		/** There is no login screen to return a result with this code. */
		public OpenRequest setRequestCode(int requestCode) {
			return this;
		}

		/**
		 * The login behaviour is ignored here; in the Facebook SDK it chooses between the Facebook
		 * app and a web login dialog.
		 */
		public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
			return this;
		}
	}

	public static class NewPermissionsRequest {
		final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}

		public NewPermissionsRequest setRequestCode(int requestCode) {
			return this;
		}

		public NewPermissionsRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
			return this;
		}
	}

	/** The token cache: the last opened token and its permissions. */
	private static final String CACHE = "com.facebook.Session.cache";
	private static Session activeSession;

	private final Context context;
	private final List<StatusCallback> callbacks = new CopyOnWriteArrayList<StatusCallback>();
	private volatile SessionState state = SessionState.CREATED;
	private volatile String token;
	private volatile List<String> permissions = new ArrayList<String>();

	/** Loads the cached token, if any (state CREATED_TOKEN_LOADED). */
	public Session(Context context) {
		this.context = context.getApplicationContext();
		SharedPreferences cache = this.context.getSharedPreferences(CACHE, Context.MODE_PRIVATE);
		token = cache.getString("token", null);
		if (token != null) {
			state = SessionState.CREATED_TOKEN_LOADED;
			permissions = new ArrayList<String>(Arrays.asList(TextUtils.split(cache.getString("permissions", ""), ",")));
		}
	}

	public static synchronized Session getActiveSession() {
		return activeSession;
	}

	/** Closes the session it replaces. */
	public static synchronized void setActiveSession(Session session) {
		if (activeSession != null && activeSession != session) activeSession.close();
		activeSession = session;
	}

	/** Opens a new active session with the token given, unchecked: the server refuses a token it does not hold. */
	public static Session openActiveSessionWithAccessToken(Context context, AccessToken accessToken, StatusCallback callback) {
		Session session = new Session(context);
		setActiveSession(session);
		session.addCallback(callback);
		session.open(accessToken.token, new ArrayList<String>(accessToken.permissions), SessionState.OPENED);
		return session;
	}

	/** An opened active session from the cached token, or null when none is cached. */
	public static Session openActiveSessionFromCache(Context context) {
		Session session = new Session(context);
		if (session.state != SessionState.CREATED_TOKEN_LOADED) return null;
		setActiveSession(session);
		session.openForRead(null);
		return session;
	}

	/** The session lives in the token cache; write it there again. */
	public static void saveSession(Session session, Bundle bundle) {
		if (session.isOpened()) session.save();
	}

	/** Opens with the cached token, or else the token of the account signing in (GraphServer.accountToken), granting the permissions asked. */
	public void openForRead(OpenRequest request) {
		List<String> granted = permissions;
		if (request != null) {
			addCallback(request.callback);
			granted = with(request.permissions);
		}
		change(SessionState.OPENING, null);
		open(token != null ? token : GraphServer.get().accountToken(), granted, SessionState.OPENED);
	}

	/** Grants the permissions asked; a session not open is opened as in openForRead. */
	public void requestNewReadPermissions(NewPermissionsRequest request) {
		open(token != null ? token : GraphServer.get().accountToken(), with(request.permissions), SessionState.OPENED_TOKEN_UPDATED);
	}

	/**
	 * Publish permissions are granted like read ones here, with no new authorization, where the
	 * Facebook SDK asks the user for them.
	 */
	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		requestNewReadPermissions(request);
	}

	/** No login activity is ever started, so no result is this session's. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void addCallback(StatusCallback callback) {
		callbacks.add(callback);
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	public void closeAndClearTokenInformation() {
		context.getSharedPreferences(CACHE, Context.MODE_PRIVATE).edit().clear().commit();
		token = null;
		permissions = new ArrayList<String>();
		close();
	}

	public String getAccessToken() {
		return token;
	}

	public List<String> getPermissions() {
		return permissions;
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
	}

	/** No login activity, so no authorization result. */
	public Bundle getAuthorizationBundle() {
		return null;
	}

	@Override
	public String toString() {
		return "{Session state:" + state + ", token:" + (token == null ? null : "ACCESS_TOKEN_REMOVED") + ", permissions:" + permissions + "}";
	}

	private List<String> with(List<String> asked) {
		List<String> granted = new ArrayList<String>(permissions);
		for (String permission : asked) {
			if (!granted.contains(permission)) granted.add(permission);
		}
		return granted;
	}

	private void open(String accessToken, List<String> granted, SessionState newState) {
		token = accessToken;
		permissions = granted;
		save();
		change(newState, null);
	}

	private void save() {
		context.getSharedPreferences(CACHE, Context.MODE_PRIVATE).edit().putString("token", token)
				.putString("permissions", TextUtils.join(",", permissions)).commit();
	}

	private void close() {
		if (state == SessionState.CREATED || state == SessionState.OPENING)
			change(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("Log in attempt aborted."));
		else if (!isClosed()) change(SessionState.CLOSED, null);
	}

	/** Callbacks hear of the change later, on the main thread, as with Facebook's SDK. */
	private void change(final SessionState newState, final Exception exception) {
		state = newState;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (StatusCallback callback : callbacks) callback.call(Session.this, newState, exception);
			}
		});
	}
}
