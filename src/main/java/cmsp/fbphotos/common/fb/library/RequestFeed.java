/*
 * Posts a link with optional text and picture to the user's feed through the Graph API "me/feed"
 * path. execute stores the values and then checks publish permission. With it, request posts at
 * once; without it, a permission request is made and RequestFeedPermissionCallback runs execute
 * again when the token is updated. RequestFeedCallback reads link, tag and events from this object
 * to report the response, so a new execute before the response arrives changes what is reported.
 */
package cmsp.fbphotos.common.fb.library;

import android.os.Bundle;
import android.util.Log;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.CommonApplication;
import cmsp.fbphotos.common.facebookTool;
import cmsp.fbphotos.common.fb.model.fbConst;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;

import java.util.Arrays;

public class RequestFeed {
	final String className = this.getClass().getSimpleName();
	
	CommonApplication app;
	IEvents 			events = null;	
	private String 		name = null;	
	private	String 		caption = null;	
	private String 		description = null;	
	/**
	 * Not private because RequestFeedCallback reads it, as it does tag.
	 */
	String 		link = null;	
	private String 		pictureUrl = null;	
	Object 		tag = null;
	
    public Session.StatusCallback requestPermissions = new RequestFeedPermissionCallback(this);
	private Request.Callback callback = new RequestFeedCallback(this);
	
	public RequestFeed(CommonApplication app, IEvents callback) {
		this.app = app;
		this.events = callback;
	}
	
	public void execute(String name
			, String caption
			, String description
			, String link
			, String pictureUrl
			, Object tag) {
		this.name = name;
		this.caption = caption;
		this.description = description;						
		this.link  = link;
		this.pictureUrl = pictureUrl;
		this.tag = tag;
		
		execute();
	}
	
	final void execute() {
		boolean canPost = false;
		if (Session.getActiveSession() != null 
				&& fbLibrary.canPost(Session.getActiveSession().getPermissions())) {

			canPost = true;
		}

		if(Common.isDesignMode()) {
			Log.d("cmsp.fbphotos.common.fb.library", String.format("%s:execute canPost=%s,session=%s"
							, className
							, Boolean.toString(canPost)
							, facebookTool.getSessionInfo()));
		}

		if (canPost) {
			//has publish permission, post the feed right now.
			request();
		} else {
			Session session = Session.openActiveSessionFromCache(app.getApplicationContext());
			// A cached session that is not opened is replaced by a new one, made active, before
			// publish permission is requested.
			if (session == null || !session.isOpened()) {
				session = new Session(app.getApplicationContext());
				Session.setActiveSession(session);
			} 
			//request post permission.
			session.addCallback(requestPermissions);
			Session.NewPermissionsRequest request = new Session.NewPermissionsRequest(app.getCurrentActivity()
					, Arrays.asList(fbConst.Permissions.getPost()));
            // Code 7 marks this permission request; PostLike uses 2.
            request.setRequestCode(7);

            if(Common.getLoginBehavior() == SessionLoginBehavior.SUPPRESS_SSO)
            {
                request.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
            }

			session.requestNewPublishPermissions(request);
		}		
	}
	
	private void request() {
		Bundle param = new Bundle();
		// link is always sent, even when null; the other fields are sent only when non-empty.
		param.putString("link", link);

		String data;
		if (name != null && !name.equals("")) {
			// Text fields are cut to at most 100 characters by splitString.
			data = splitString(name);
			param.putString("name", data);
		}
		
		if (caption != null && !caption.equals("")) {
			data = splitString(caption);
			param.putString("caption", data);
		}

		if (description != null && !description.equals("")) {
			data = splitString(description);
			param.putString("description", data);
		}

		if (pictureUrl != null && !pictureUrl.equals("")) {
			param.putString("picture", pictureUrl);
		}

		// Uses whatever session is active now, which after a grant is the one execute set up.
		Request request = new Request(Session.getActiveSession()
									, "me/feed"
									, param
									, HttpMethod.POST
									, callback);
		
	    RequestAsyncTask task = new RequestAsyncTask(request);
	    task.execute();
	}

	private static String splitString(String data) {
		// Text longer than 100 characters keeps its first 97 plus "...", e.g. 150 characters
		// become 97 plus three dots, 100 in all; exactly 100 is kept whole.
		return data.length() > 100 ? data.substring(0, 97) + "..." : data;
	}

	/**
	 * The two onError overloads separate a Graph error from a local exception; onComplete receives
	 * the new post's id, not the link.
	 */
	public interface IEvents
	{
	   
		public void onError(String link, Object data, FacebookRequestError error);
		
		public void onError(String link, Object data, Exception ex);
		
		public void onComplete(String link, Object data);

	}
}
