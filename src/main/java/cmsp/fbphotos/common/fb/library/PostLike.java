/*
 * Sends a like or unlike for a Facebook object. post stores the object id, type and tag in fields,
 * then postLike checks whether the active session may publish. If it can, request starts a
 * CreateObjectLikeTask. If it cannot, postLike opens or creates a session, registers
 * PostLikePermissionCallback and asks for publish permission; that callback calls postLike again
 * once the token is updated. PostLikeTaskCallback reads the same fields to report the result, so a
 * second post before the first finishes changes what the first reports.
 */
package cmsp.fbphotos.common.fb.library;

import android.util.Log;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.CommonApplication;
import cmsp.fbphotos.common.R;
import cmsp.fbphotos.common.exception.PostLikeException;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.facebookTool;
import cmsp.fbphotos.common.fb.model.fbConst;
import cmsp.fbphotos.common.fb.task.CommentAndLike.CreateObjectLikeTask;
import cmsp.fbphotos.common.fb.task.CommentAndLike.CreateObjectLikeTask.ICreatePhotoLike;

import com.facebook.Session;
import com.facebook.SessionLoginBehavior;

import java.util.Arrays;

public class PostLike {
	/**
	 * Log prefix shared by this class and its two callbacks.
	 */
	final String 		className = this.getClass().getSimpleName();
	CommonApplication 	app;
	IEvents 			events = null;
	String 				objectId = null;
	int			 		postType;
	Object				tag = null;
	/**
	 * A single shared instance: it is added to the session before each permission request and
	 * removes itself once the token is updated.
	 */
	public Session.StatusCallback requestPermissions = new PostLikePermissionCallback(this);
    private ICreatePhotoLike createPhotoLike = new PostLikeTaskCallback(this);
	
	public PostLike(CommonApplication app, IEvents callback) {
		this.app = app;
		this.events = callback;
	}	
	
	public void post(String objectId
					, int postType
					, Object tag) {
		try {
			this.objectId = objectId;
			this.postType = postType;
			this.tag = tag;
			
			postLike();
		} catch (Exception ex) {
			// Failures while starting are only passed to exceptionTool.ignoreException; events is
			// not told.
			exceptionTool.ignoreException(app, new PostLikeException(ex), null, false);
		}
	}

	final void postLike () {
		boolean canPost = false;
		// Posting right away needs both an active session and permissions accepted by
		// fbLibrary.canPost.
		if (Session.getActiveSession() != null 
				&& fbLibrary.canPost(Session.getActiveSession().getPermissions())) {

			canPost = true;
		}

		if (Common.isDesignMode())
		{
			Log.d("cmsp.fbphotos.common.fb.library", String.format("%s:postLike canPost=%s,session=%s"
					, className
					, Boolean.toString(canPost)
					, facebookTool.getSessionInfo()));
		}

		if (canPost) {
			//has publish permission, send the like right now.
			request();
		} else {
			Session session = Session.openActiveSessionFromCache(app.getApplicationContext());
			// A cached session that is not opened is replaced by a new one, made active, so the
			// permission request has a session to work on.
			if (session == null || !session.isOpened()) {
				session = new Session(app.getApplicationContext());
				Session.setActiveSession(session);
			} 
			//request post permission.
			session.addCallback(requestPermissions);
			Session.NewPermissionsRequest request = new Session.NewPermissionsRequest(app.getCurrentActivity()
																					, Arrays.asList(fbConst.Permissions.getPost()));
            // Code 2 marks this permission request; RequestFeed uses 7 for its own.
            request.setRequestCode(2);

            // The permission callbacks switch this global setting to SUPPRESS_SSO after a
            // different-user error, and every later request here then carries it.
            if(Common.getLoginBehavior() == SessionLoginBehavior.SUPPRESS_SSO)
            {
                request.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
            }

			session.requestNewPublishPermissions(request);
		}		
	}
	
	private void request() {
        if(Common.isDesignMode()) {
            Log.d("cmsp.fbphotos.common.fb.library", String.format("%s:postType=%d objectId=%s", className, postType, objectId));
        }

        // Any postType other than POST_TYPE.unlike is sent as a like.
        if (POST_TYPE.unlike == postType) {

        	//need remove "xxxx_" string.
			String oId = objectId;
			// The text up to and including the first underscore is dropped, e.g. "123_456" becomes
			// "456"; an id with no underscore is used as is.
			int index = oId.indexOf("_");
			if (index != -1) {
				oId = oId.substring(index+1);   //+1 is to remove "_" character.
			}
			
			// PostLikeTaskCallback closes this progress message when the task reports back.
			app.getCurrentActivity().showMessageProgress(app.getString(R.string.Progress_RevokeLike), null);

	        new CreateObjectLikeTask(createPhotoLike
	                			, oId
	                			, false
	                			, app).execute();
		} else {
			app.getCurrentActivity().showMessageProgress(app.getString(R.string.Progress_SendLike), null);
			
	        new CreateObjectLikeTask(createPhotoLike
        							, objectId
        							, true
        							, app).execute();
		}
	}

	/**
	 * onPostLike and onPostUnlike receive the stored objectId, not the shortened id sent for an
	 * unlike.
	 */
	public interface IEvents
	{
	   
		public void onPostLike(String photoId, Object tag);
		
		public void onPostUnlike(String photoId, Object tag);
		
		/**
		 * Callback the error when post likes. 
		 * @param link:the object id
		 * @param postType:like or unlike
		 * @param ex:exception
		 */
		public void onPostError(String link, int postType, Exception ex);

	}

	/**
	 * Constants for postType.
	 */
	public class POST_TYPE {
		public final static int like = 1;
		public final static int unlike = 2;
	}
	
}
