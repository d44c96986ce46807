/*
 * Handles the Graph response to a feed post made by RequestFeed.request. With no Graph error it
 * reads the new post's id and passes it with the tag to onComplete. A Graph error goes to onError
 * with the link. Exceptions thrown while handling the response go to onError and are also logged.
 */
package cmsp.fbphotos.common.fb.library;

import android.util.Log;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.exception.SystemException;
import cmsp.fbphotos.common.exceptionTool;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphObject;

import org.json.JSONObject;

class RequestFeedCallback implements Request.Callback {
	
	final RequestFeed owner;
	
	RequestFeedCallback(RequestFeed owner) {
		this.owner = owner;
	}
	
	@Override
	public void onCompleted(Response response) {
		try {
			if(Common.isDesignMode()) {
				Log.d("cmsp.fbphotos.common.fb.library", String.format("%s:callback response=%s,error=%s,events=%s", owner.className
																				, response.toString()
																				, response.getError()
																				, owner.events));
			}
			
			FacebookRequestError error = response.getError();
			if (error == null) {

				// The response body is read only when a listener exists.
				if (owner.events != null) {
					GraphObject obj = response.getGraphObject();
					JSONObject jobj = obj.getInnerJSONObject();
					// If the response has no "id", getString throws a JSONException, so the
					// listener receives onError instead of onComplete.
					String id= jobj.getString("id");
					owner.events.onComplete(id, owner.tag);
				}				
			} else {

				if (owner.events != null) {
					owner.events.onError(owner.link, owner.tag, error);
				}
			}
		} catch (Exception ex) {
			if (owner.events != null) {
				owner.events.onError(owner.link, owner.tag, ex);
			}
			
			// Local exceptions are logged as well as reported, unlike Graph errors.
			exceptionTool.ignoreException(owner.app, new SystemException(ex), null, false);
		}			
	}

}
