/*
 * Session status listener that resumes a pending like after the publish-permission request made by
 * PostLike.postLike. On OPENED_TOKEN_UPDATED it unregisters itself and runs postLike again, which
 * checks the permissions once more. A FacebookAuthorizationException whose message contains the
 * different-user marker switches the global login behavior to SUPPRESS_SSO and retries. Other
 * errors are only logged, and the owner's events never hear of them.
 */
package cmsp.fbphotos.common.fb.library;

import android.util.Log;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.exception.PostLikeException;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.facebookTool;
import cmsp.fbphotos.common.fb.model.fbConst;

import com.facebook.FacebookAuthorizationException;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;

class PostLikePermissionCallback implements Session.StatusCallback {
	final PostLike owner;
	
	PostLikePermissionCallback(PostLike owner) {
		this.owner = owner;
	}	
	
	@Override
	public void call(Session session
					, SessionState state
					, Exception exception) {
		
		try {
			if(Common.isDesignMode())
			{
				Log.d("cmsp.fbphotos.common.fb.library", String.format("%s:requestPermissions state=%s,session=%s"
						, owner.className
						, state.name()
						, facebookTool.getSessionInfo()));
			}
			if (exception == null) {
				// Other states are ignored, and the callback stays registered for the next change.
				if (state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
					// Removed before the retry; postLike adds it again only if permission is still
					// missing.
					session.removeCallback(this);
					owner.postLike();
				}
			} else {
				if(exception instanceof FacebookAuthorizationException
						&& exception.getMessage().contains(fbConst.Facebook_Different_User))
				{
					Common.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
					// The retry reads the new login behavior and sets it on its permission
					// request.
					owner.postLike();
				}
				else
				{
					exceptionTool.ignoreException(owner.app, new PostLikeException(exception), null, false);
				}
			}
		} catch (Exception ex) {
			exceptionTool.ignoreException(owner.app, new PostLikeException(ex), null, false);
		}
	}
}
