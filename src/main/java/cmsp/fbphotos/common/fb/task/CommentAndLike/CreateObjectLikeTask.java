/*
 * Likes or unlikes a Graph object in the background and reports whether the API accepted the
 * change. doInBackground sends a POST to like, or a DELETE to unlike, to objectId/likes and reads
 * a boolean from the reply. onPostExecute passes objectId, that boolean and any error to the
 * ICreatePhotoLike listener. A null reply counts as a failed try that may start reauthorization,
 * after which the same request is sent again; other failures end the task through taskEx.
 */
package cmsp.fbphotos.common.fb.task.CommentAndLike;

import android.os.Bundle;

import cmsp.fbphotos.common.CommonApplication;
import cmsp.fbphotos.common.FacebookTask;
import cmsp.fbphotos.common.exception.GraphObjectNullPointerException;
import cmsp.fbphotos.common.facebookTool;
import cmsp.fbphotos.common.fb.library.fbLibrary;
import cmsp.fbphotos.common.fb.task.ReAuthorization;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;

public class CreateObjectLikeTask extends FacebookTask {
	
	private ICreatePhotoLike Call = null;
	/**
	 * False unless a reply was read and its value parsed as true.
	 */
	private boolean result = false;
	private String objectId = null;
	private boolean userLike = false;
	
	public String getObjectId(){ return this.objectId; }
	
	public CreateObjectLikeTask(ICreatePhotoLike Call, 
			String objectId,  boolean userLike, CommonApplication app){
		super(app);
		this.Call = Call ;
		this.objectId = objectId;
		this.userLike = userLike;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		Request request = null;
		Response response = null;
		GraphObject gResponse = null;
		
		// Runs until a reply is held or taskEx is set, which breaks at the top of the next pass.
		while (gResponse == null) {
			try {
				if (this.taskEx != null) break;
				// Sends nothing while reauthorization is pending, checking again every second.
				if(this.reauth){
					Thread.sleep(1000);
					continue;
				}
					
				request = postPhotoLike(userLike); 
				response  = request.executeAndWait();
				gResponse = response.getGraphObject();
				if(gResponse != null){					
					// The flag may come under "data" or, for a plain-text reply, under
					// FACEBOOK_NON_JSON_RESULT; String.valueOf turns a missing value into "null",
					// which parses to false, while true or "true" gives true.
					Object data = gResponse.getProperty("data");
					if (data == null) data = gResponse.getProperty("FACEBOOK_NON_JSON_RESULT");
					result = Boolean.parseBoolean(String.valueOf(data));
				}else{
					++this.tryCount;
					this.taskEx = facebookTool.canReAuthorization(this.tryCount, request, response, app);
					if(this.taskEx == null){
						this.reauth = true;
						new ReAuthorization(this.className, this.app).reauth(null, tryCount, this.reAuthFinished, 
			        			new GraphObjectNullPointerException(request, response));
					
					}
				} 
			} catch (Exception e) {
				// Any exception ends the task; the result stays at its last value, false unless a
				// reply was parsed.
				this.taskEx = new CreateObjectLikeException(this, fbLibrary.getMessage(request, response), e);
			}
		}
		
		return null;
	}
	@Override
    protected void onPostExecute(Void result) {
		// result is boxed to Boolean here, so the listener always receives a non-null value.
		Call.onCallBack(objectId, this.result, this.taskEx);
	}
	
	private Request postPhotoLike(boolean like){
		Session activeSession = Session.getActiveSession();
		Request request ;
		
	    // userLike true sends POST and false sends DELETE to the same edge, both with an empty
	    // body.
	    if(like) request = new Request(activeSession, objectId + "/likes", new Bundle() , HttpMethod.POST);
	    else request = new Request(activeSession, objectId + "/likes", new Bundle() , HttpMethod.DELETE);
			
	    return request;
	}

public static class CreateObjectLikeException extends Exception {
	private static final long serialVersionUID = 4175300257983046262L;
	final CreateObjectLikeTask owner;
	private String message;
	public CreateObjectLikeException(CreateObjectLikeTask outter, String message){
		super();
		owner = outter;
		this.message = message;
	}
	
	public CreateObjectLikeException(CreateObjectLikeTask outter,
			String message, Throwable throwable) {
		super();
		owner = outter;
		this.message = message;
		super.initCause(throwable);
	}
	
	@Override
	public String getMessage(){ return message;	}
}

public interface ICreatePhotoLike {
	void onCallBack(String objectId, Boolean like, Exception ex);
}
}
