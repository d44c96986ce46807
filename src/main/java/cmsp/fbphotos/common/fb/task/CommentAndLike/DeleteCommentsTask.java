/*
 * Deletes one comment by id in the background and reports the API's boolean answer. doInBackground
 * sends DELETE /commentId and reads FACEBOOK_NON_JSON_RESULT from the reply. onPostExecute passes
 * commentId, that result and any error to the IDeleteComments listener. It uses the same retry
 * scheme as the like and comment tasks: a null reply may start reauthorization and repeat the
 * request, and other failures end the task through taskEx.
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

public class DeleteCommentsTask extends FacebookTask {

	/**
	 * Stays false unless the reply's boolean was read as true.
	 */
	private boolean result = false;
	private String commentId = null;
	private IDeleteComments Call = null;
	
	public DeleteCommentsTask(IDeleteComments Call, String commentId, CommonApplication app){
		super(app);
		this.Call = Call ;
		this.commentId = commentId;
	}
	
	public String getCommentId(){ return this.commentId; }
	
	@Override
	protected Void doInBackground(Void... params) {
		
		GraphObject gResponse = null;
		Response response = null;
		Request request  = null;
		while (gResponse == null) {
			try {
				if (this.taskEx != null) break;
				// Waits in one-second sleeps while reauthorization is pending, without sending the
				// delete.
				if(this.reauth){
					Thread.sleep(1000);
					continue;
				}
					
				Session activeSession = Session.getActiveSession();
				// trim drops stray whitespace around the id; a null commentId throws here and is
				// reported as a DeleteCommentsException.
				request = new Request(activeSession, "/" + commentId.trim(), new Bundle(), HttpMethod.DELETE);
				
				response  = request.executeAndWait();
				gResponse = response.getGraphObject();
				if(gResponse != null){
					// getBoolean throws if the key is missing or not a boolean, and the catch
					// turns that into a task error with result left false.
					result = gResponse.getInnerJSONObject().getBoolean("FACEBOOK_NON_JSON_RESULT");
				}else{
					++this.tryCount;
					// A null reply counts as a try; a null return means reauthorization may start
					// and the same delete will be sent again.
					this.taskEx = facebookTool.canReAuthorization(tryCount, request, response, app);
					if(this.taskEx == null){
						this.reauth = true;
						new ReAuthorization(this.className, this.app).reauth(null, tryCount, this.reAuthFinished, 
			        			new GraphObjectNullPointerException(request, response));
					
					}
				} 
								
			} catch (Exception e) {
				this.taskEx = new DeleteCommentsException(this, fbLibrary.getMessage(request, response), e);
			}
		}
		
		return null;
	}
	@Override
    protected void onPostExecute(Void result) {
		// Called on success and failure alike; the listener must check ex before trusting success.
		Call.CallBack(commentId, this.result, this.taskEx);
	}

public static class DeleteCommentsException extends Exception {
	private static final long serialVersionUID = 3175650343955784018L;
	final DeleteCommentsTask owner;
	private String message;
	public DeleteCommentsException(DeleteCommentsTask outter, String message){
		super();
		owner = outter;
		this.message = message;
	}
	
	public DeleteCommentsException(DeleteCommentsTask outter,
			String message, Throwable throwable) {
		super();
		owner = outter;
		this.message = message;
		super.initCause(throwable);
	}
	
	@Override
	public String getMessage(){ return message; }
}

public interface IDeleteComments{
	void CallBack(String commentId, boolean success, Exception ex);
}
}
