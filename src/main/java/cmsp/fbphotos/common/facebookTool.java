/*
 * Static helpers around the Facebook SDK session: reading the installed Facebook app's version,
 * formatting the active Session's state for logs, and deciding whether a failed request may be
 * retried. canReAuthorization builds one message from the request, response and tryCount and then
 * picks the first matching blocking exception.
 */
package cmsp.fbphotos.common;

import android.app.Application;

import cmsp.fbphotos.common.exception.AlreadyLogoutException;
import cmsp.fbphotos.common.exception.FacebookTokenIsEmptyException;
import cmsp.fbphotos.common.exception.NetworkDisabledException;
import cmsp.fbphotos.common.exception.OverAuthorizationException;
import cmsp.fbphotos.common.exception.RequestStreamTooMuchException;
import cmsp.fbphotos.common.exception.SourceException;
import cmsp.fbphotos.common.fb.library.fbLibrary;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

public class facebookTool {
	public static String getFacebookVersion(Application context){
		String result = null;
		
		try {
			// A missing package throws NameNotFoundException inside getPackageInfo; the empty
			// catch turns that into a null result.
			result = context.getPackageManager().getPackageInfo("com.facebook.katana", 0).versionName;		
		} catch (Exception e) {;}
		
		return result;
	}
	
	public static String getSessionInfo(){
		String result = "is null!";
		String state;
		String isOpen;
		String isClose;
		String bundle;
		String permissions;
		String access_token;
		
		Session session = Session.getActiveSession();
		if(session != null){
			state = session.getState().name();
			isOpen = Boolean.toString(session.isOpened());
			isClose = Boolean.toString(session.isClosed());
			
			if(session.getAuthorizationBundle() != null)
				bundle = session.getAuthorizationBundle().toString();
			else
				bundle = "is null";
			
			permissions = session.getPermissions().toString();
			access_token = session.getAccessToken();
			
			// Unlike getExtend in exceptionTool, this string carries the raw access token and the
			// full authorization bundle.
			result = String.format("state=%s,isOpen=%s,isClose=%s,bundle=%s,permissions=%s,access_token=%s"
									,state,isOpen,isClose,bundle,permissions,access_token);
		}	

		return result;
	}
	
	public static String getSessionSimpleInfo(){
		String result = "is null!";
		Session session = Session.getActiveSession();
		if(session != null){
			result = String.format("state=%s",session.getState().name());
		}
		
		return result;
	}

	/**
	 * Returns null when another authorization attempt is allowed; any non-null result is the
	 * reason to stop, carrying msg.
	 */
	public static SourceException canReAuthorization(int tryCount,Request fbRequest
			,Response response,CommonApplication apps){
		SourceException aException = null;
		String msg = null;
		
		msg = fbLibrary.getMessage(fbRequest, response);
		if(response.getError() != null)
			msg += ",facebook error=" + fbLibrary.getFacebookError(response.getError());
		else
			msg += ",facebook error is null";
		
		msg += ",tryCount=" + tryCount;
		
		// The checks run in a fixed order, so with the network off NetworkDisabledException wins
		// even if the user is logged out or the token is empty.
		if(!networkTool.isNetworkAvailable(apps)){
			aException = new NetworkDisabledException(msg);
		}else if(Common.getFacebookOAuthStatus() == 1){
			aException = new AlreadyLogoutException(msg);
		}else if(appSetting.FacebookTokenIsEmpty()){
			aException = new FacebookTokenIsEmptyException(msg);
		}else{
			// Error code 613 stops the retry at once, whatever tryCount is.
			if(response.getError() != null && response.getError().getErrorCode() == 613){
				aException = new RequestStreamTooMuchException(msg);
			}else{
				// A strict comparison: tryCount equal to Retry_Authorization_Count still returns
				// null, and only the next count stops.
				if(tryCount > Common.Retry_Authorization_Count)
					aException = new OverAuthorizationException(msg);
			}
		}
			
		return aException;
	}
}
