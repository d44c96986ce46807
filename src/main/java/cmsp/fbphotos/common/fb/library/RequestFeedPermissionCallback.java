/*
 * Session status listener that resumes a pending feed post after the publish-permission request
 * made by RequestFeed.execute. On OPENED_TOKEN_UPDATED it unregisters itself and runs execute
 * again. On a different-user authorization error it switches to SUPPRESS_SSO and retries. Other
 * errors are logged as PostLikeException and are not passed to the owner's events.
 */
package cmsp.fbphotos.common.fb.library;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.exception.PostLikeException;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.fb.model.fbConst;

import com.facebook.FacebookAuthorizationException;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;

class RequestFeedPermissionCallback implements Session.StatusCallback {

	final RequestFeed owner;
	
	RequestFeedPermissionCallback(RequestFeed owner) {
		this.owner = owner;
	}
	
	@Override
	public void call(Session session
					, SessionState state
					, Exception exception) {

		try {
			if (exception == null) {
				// Other states are ignored, and the callback stays registered.
				if (state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
					session.removeCallback(this);
					owner.execute();
				}
			} else {

				if(exception instanceof FacebookAuthorizationException
						&& exception.getMessage().contains(fbConst.Facebook_Different_User))
				{
                    Common.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
					// The retry's permission request picks up SUPPRESS_SSO from
					// Common.getLoginBehavior.
					owner.execute();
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
