/*
 * Posts a comment on a Graph object in the background, then reads the new comment back so the
 * caller gets it parsed. doInBackground first POSTs the message to objectId/comments and takes the
 * id from the reply. It then GETs that id and hands the reply to fbParseTool. onPostExecute
 * reports objectId, the parsed comment or null, and any error to the ICreatePhotoComment listener.
 * Failures are kept in the inherited taskEx rather than thrown, and a null reply to the post may
 * start reauthorization and a retry.
 */
package cmsp.fbphotos.common.fb.task.CommentAndLike;

import android.os.Bundle;

import cmsp.fbphotos.common.CommonApplication;
import cmsp.fbphotos.common.FacebookTask;
import cmsp.fbphotos.common.exception.GraphObjectNullPointerException;
import cmsp.fbphotos.common.facebookTool;
import cmsp.fbphotos.common.fb.library.fbLibrary;
import cmsp.fbphotos.common.fb.model.fbCommentInfo;
import cmsp.fbphotos.common.fb.model.fbParseTool;
import cmsp.fbphotos.common.fb.task.ReAuthorization;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;

public class CreateObjectCommentTask extends FacebookTask {
	
	/**
	 * Listener called once from onPostExecute; it must be non-null or the callback throws.
	 */
	private ICreatePhotoComment Call = null;
	/**
	 * Stays null unless both the post and the read-back return a graph object.
	 */
	private fbCommentInfo result = null;
	private String objectId = null;
	private String message = null;
	private final String id = "id";
	public String getObjectId(){ return this.objectId; }
	
	public CreateObjectCommentTask(ICreatePhotoComment Call, 
			String objectId, String message, CommonApplication app){
		super(app);
		this.Call = Call ;
		this.objectId = objectId;
		this.message =  message;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		Request request = null;
		Response response = null;
		GraphObject gResponse = null;
		// Ends when a graph object is held, or at the top of the next pass once taskEx is set;
		// every failure path sets taskEx, so an error cannot keep the loop spinning.
		while (gResponse == null) {
			try {
				if (this.taskEx != null) break;
				// While reauthorization is in progress the loop only sleeps in one-second steps
				// and sends nothing.
				if(this.reauth){
					Thread.sleep(1000);
					continue;
				}
					
				request = postComment(message);
				response  = request.executeAndWait();
				gResponse = response.getGraphObject();
				if(gResponse != null){	
					// Fetch the newly created comment by the id returned from the post
					request = requestComment((String)gResponse.getProperty(id));
					response = request.executeAndWait();
					gResponse = response.getGraphObject();
					// A null read-back stops the task with an error; the post is not sent again
					// because the set taskEx breaks the loop.
					if(gResponse != null)
			    		result = fbParseTool.getInstance().parseComment(gResponse);
					else
						this.taskEx = new GraphObjectNullPointerException(request, response);
				}else{
					// tryCount goes to canReAuthorization, which returns an exception when no
					// further reauthorization should be tried and null when it may go ahead.
					++this.tryCount;
					this.taskEx = facebookTool.canReAuthorization(tryCount, request, response, app);
					if(this.taskEx == null){
						this.reauth = true;
						new ReAuthorization(this.className, this.app).reauth(null, tryCount, this.reAuthFinished, 
			        			new GraphObjectNullPointerException(request, response));
					
					}
				} 
			} catch (Exception e) {
				// Any exception, including an interrupted sleep or a missing id, ends the task
				// with a wrapped error whose message is built from the request and response seen
				// so far.
				this.taskEx = new CreateObjectCommentException(this, fbLibrary.getMessage(request, response), e);
			}
		}
		
		return null;
	}
	@Override
    protected void onPostExecute(Void result) {
		Call.onCallBack(objectId, this.result, this.taskEx);
	}
	
	private Request postComment(String message){
		Session activeSession = Session.getActiveSession();
		Bundle bundle = new Bundle();
	       
		bundle.putString("message", message);
	    Request request = new Request(activeSession, objectId + "/comments", bundle , HttpMethod.POST);
	    return request;
	}
	
	private Request requestComment(String Id){
		Session activeSession = Session.getActiveSession();
		Bundle bundle = new Bundle();
	    // Asks the API to format the comment's date fields with this pattern.
	    bundle.putString("date_format", "Y/m/d H:i:s");
	    Request request = new Request(activeSession, Id, bundle , HttpMethod.GET);
	    return request;
	}

public static class CreateObjectCommentException extends Exception {
	private static final long serialVersionUID = 3029619484571239868L;
	final CreateObjectCommentTask owner;
	private String message;
	public CreateObjectCommentException(CreateObjectCommentTask outter, String message){
		super();
		owner = outter;
		this.message = message;
	}
	
	public CreateObjectCommentException(CreateObjectCommentTask outter,
			String message, Throwable throwable) {
		super();
		owner = outter;
		this.message = message;
		// super() leaves the cause unset, so initCause can attach the wrapped exception here.
		super.initCause(throwable);
	}
	
	@Override
	public String getMessage(){ return message;	}
}

public interface ICreatePhotoComment {
	void onCallBack(String objectId, fbCommentInfo commentInfo, Exception ex);
}
}
