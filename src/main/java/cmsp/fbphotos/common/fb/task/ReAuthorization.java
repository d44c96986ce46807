/*
 * Reopens the active Facebook session from the token kept in app settings, then reports the
 * outcome to a callback supplied by the caller. reauth stores its context in fields: tag, try
 * count, callback and the error that led to the retry. It then opens the session with this object
 * as the status callback, and call reads those fields whenever the SDK reports a state. In design
 * or debug mode each report is logged as an ignored ReauthorizationException. On a successful open
 * the session is saved and its token written back to settings before the callback fires with no
 * error.
 */
package cmsp.fbphotos.common.fb.task;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.CommonApplication;
import cmsp.fbphotos.common.appSetting;
import cmsp.fbphotos.common.exception.GraphObjectNullPointerException;
import cmsp.fbphotos.common.exception.ReauthorizationException;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.facebookTool;
import cmsp.fbphotos.common.fb.model.fbConst;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionState;

import java.util.Arrays;

public class ReAuthorization implements StatusCallback
{	/*******************************************************************************************************/
	private CommonApplication	app;
	
	public ReAuthorization(String caller, CommonApplication app)
	{	this.caller = caller;
		this.app    = app;
	}
	
	/*******************************************************************************************************/
	private IFinished	finishedCallback;
	private Exception	callerError;
	private Object		tag;
	private String		caller;
	private int			tryCount;
	
	public interface IFinished
	{
		public void onCallBack(Object tag, Exception error);
	}
	
	/**
	 * The fields set here are read later by call. A second reauth on the same instance before the
	 * SDK answers replaces the tag and callback that the first one reports to.
	 */
	public void reauth(Object tag, int tryCount, IFinished finishedCallback, Exception callerError)
	{
		this.tag 			  = tag;
		this.tryCount		  = tryCount;
		this.finishedCallback = finishedCallback;
		this.callerError      = callerError;
		
        // The stored token gets no expiry or refresh dates (both null) and the base permission
        // list.
        AccessToken accessToken = AccessToken.createFromExistingAccessToken(appSetting.getFacebookToken(), 
        																	null, 
        																	null, 
        																	AccessTokenSource.FACEBOOK_APPLICATION_SERVICE, 
        																	Arrays.asList(fbConst.Permissions.Base));
        Session.openActiveSessionWithAccessToken(app.getApplicationContext(), accessToken, this);
	}

	@Override
	public void call(Session session, SessionState state, Exception exception)
	{
		try
		{	if ( Common.isDesignMode() || exceptionTool.isDebugTime(app) )
			{	
				// Builds a comma-separated diagnostic line with caller, try count, SDK exception,
				// caller error (tagged "facebook=" for GraphObjectNullPointerException, else
				// "unknown=") and session info.
				String tmp = String.format("%s,%s,%s,%s,%s", 
    								(this.caller == null       ) ? "caller is null"  : "caller="   + this.caller,
    								                               "tryCount="  + this.tryCount,
    								(exception != null         ) ? "exception="  + exception.toString() : "exception is null",
    								(this.callerError != null  ) ? 
    									     (this.callerError instanceof GraphObjectNullPointerException) ?
    									     "facebook="+ ((GraphObjectNullPointerException)this.callerError).getMessage()
    									   : "unknown="  + this.callerError.getMessage() : "callerError is null",
    							   facebookTool.getSessionInfo()
    							   );
				ReauthorizationException forTrack = new ReauthorizationException(this.callerError);
				exceptionTool.ignoreException(app, forTrack, tmp, false);
			}
			
			if ( exception == null )
			{	// 由 CheckPhotos 呼叫時，標記過權狀態
				// caller must be non-null here; a null caller throws inside the try and reaches
				// the callback through the catch below.
				if ( caller.equals("CheckPhotos") )
				{
					Common.setFacebookOAuthStatus(3);
				}
				
				// The SDK may report intermediate states. Only an OPENED state with no exception
				// triggers the save and a null-error callback; other states without an exception
				// report nothing.
				if ( session.isOpened() && state.equals(SessionState.OPENED) )
				{
					Session.saveSession(session, session.getAuthorizationBundle());
					
					// An empty or null token leaves the previously stored token in place.
					if ( session.getAccessToken() != null && !session.getAccessToken().equals("") )
					{	// 儲存 Facebook token 備用
					 	appSetting.setFacebookToken(session.getAccessToken());
					}
					
					if ( this.finishedCallback != null )
					{	this.finishedCallback.onCallBack(tag, null);
					}
				}
			}
			else
			{	if ( this.finishedCallback != null )
				{	this.finishedCallback.onCallBack(tag, exception);
				}
			}
		}
		catch ( Exception ex )
		{	if ( this.finishedCallback != null )
			{	this.finishedCallback.onCallBack(tag, ex);
			}
		}
	}
}
