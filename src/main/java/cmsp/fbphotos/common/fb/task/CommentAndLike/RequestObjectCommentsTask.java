/*
 * Fetches the comments of a photo, video or post in pages of 25 on a background thread and hands
 * each page to an IRequestComments listener as it arrives. doInBackground builds an FQL multiquery
 * with getRequest, runs it synchronously, and turns its two named result sets into FqlCommentInfo
 * objects through parseComments and the nested fql1 reader. Each page goes out through
 * publishProgress, and the worker waits on the Progressing flag until onProgressUpdate has
 * delivered it on the UI thread. Paging, reauthorization and errors all end in a single onCallBack
 * from onPostExecute.
 */
package cmsp.fbphotos.common.fb.task.CommentAndLike;

import android.os.Bundle;

import cmsp.fbphotos.common.CommonApplication;
import cmsp.fbphotos.common.FacebookTask;
import cmsp.fbphotos.common.exception.GraphObjectNullPointerException;
import cmsp.fbphotos.common.facebookTool;
import cmsp.fbphotos.common.fb.library.fbLibrary;
import cmsp.fbphotos.common.fb.model.FqlCommentInfo;
import cmsp.fbphotos.common.fb.model.FqlSubQueryUserInfo;
import cmsp.fbphotos.common.fb.task.ReAuthorization;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import android.os.AsyncTask;
import org.json.JSONObject;

/**
 * 取出相片/影片的留言資訊
 */
public class RequestObjectCommentsTask extends FacebookTask {

	/*
	 * object properties
	 */
	private final int REQUEST_COUNT = 25;
	/**
	 * Holds only the latest parsed page; the worker replaces it just before publishProgress and
	 * onProgressUpdate reads it.
	 */
	private List<FqlCommentInfo> fbComments = null;
	/**
	 * Handshake flag: the worker sets it before publishing and onProgressUpdate clears it after
	 * the listener has the page; the next page is not fetched until it is false.
	 */
	private boolean Progressing = false;
	private IRequestComments Call;
	private String objectId;
	/**
	 * 1 selects the object_id query in getRequest; any other value selects the post_id query.
	 */
	private int keyType;
	
	/**
	 * @param objectId photo_id/video_id/post_id
	 * @param type 1=photo/video, otherwise post
	 */
	public RequestObjectCommentsTask(IRequestComments call, String objectId, int type, CommonApplication app){
		super(app);
		this.Call = call;
		this.objectId = objectId;
		this.keyType = type;
	}// end RequestObjectCommentsTask
	
	public String getObjectId(){
		return this.objectId;
	} //end getObjectId
	
	@Override
	protected Void doInBackground(Void... voids) {
		Request request = null;
		Response response = null;
		try{
			int offset = 0;
			// Runs until an error is recorded or a short page ends paging; while reauthorization
			// is pending, the else branch only sleeps and polls reauth once a second.
			while (this.taskEx == null){
				if (!this.reauth){
					request = this.getRequest(offset);
					response = request.executeAndWait();
					GraphObject go = response.getGraphObject();
					if (go != null){
						JSONArray queryResults = (JSONArray)go.getProperty("data");
						fbComments = parseComments(queryResults);
						this.Progressing = true;
						publishProgress((Integer)null);
						// wait until onProgressUpdate has handed the page to the callback
						while (this.Progressing == true){
							Thread.sleep(500);
						}
						// Paging counts the raw comments result set, not fbComments, because
						// parseComments drops comments whose author has no user row; e.g. 25 raw
						// rows with 3 dropped still move offset from 0 to 25, while 10 rows end
						// the loop.
						JSONArray result =  queryResults.getJSONObject(queryResults.getJSONObject(0).get("name").equals("comments") ? 0 : 1).getJSONArray("fql_result_set");
						if (result.length() == REQUEST_COUNT ){
							offset = result.length() + offset;
						}else{
							break;
						}
					}else{
						// A response with no graph object counts as a failed try;
						// canReAuthorization either returns an exception that stops the loop or
						// null, in which case reauthorization starts and reauth makes the loop
						// wait instead of resending.
						tryCount ++;
						taskEx = facebookTool.canReAuthorization(tryCount, request, response, app);
						if(taskEx ==null){
							reauth=true;
							new ReAuthorization(this.className, app).reauth(
									null,
									tryCount, 
									reAuthFinished, 
									new GraphObjectNullPointerException(request, response));
						}

					}
				}else{
					Thread.sleep(1000);
				}// end if
			}// end while

		}catch(Exception ex){
			// Any exception, including JSON errors or an interrupted sleep, becomes the task's
			// error with a message built from the last request and response.
			this.taskEx = new RequestObjectCommentsTaskException(
					this,                	
					fbLibrary.getMessage(request, response)					
					, ex);

		}//end try

		return null;
	}// end doInBackground
	
	@Override
	protected void onProgressUpdate(Integer... percentage){
		super.onProgressUpdate(percentage);
		// Runs on the UI thread; clearing Progressing after the listener returns is what releases
		// the waiting worker.
		this.Call.onProgress(this.objectId, this.fbComments);
		this.Progressing = false;
	}// end onProgressUpdate

	@Override
	protected void onPostExecute(Void arg0){
		// Called once; taskEx is null when paging ended on a short page.
		this.Call.onCallBack(
				this,
				this.objectId,
				this.taskEx);
	}// end onPostExecute
	
	private Request getRequest( int offset){
		Session session = Session.getActiveSession();
		String fql = "";

		if(keyType == 1){
			fql = FqlCommentInfo.Fqls.getFqlByObjectId(objectId, offset, REQUEST_COUNT);
		}else{
			fql = FqlCommentInfo.Fqls.getFqlByPostId(objectId, offset, REQUEST_COUNT);
		}
		Bundle params = new Bundle();
        params.putString("q", fql);
        // The FQL text goes in the q parameter of a GET to the fql endpoint under the active
        // session.
        Request request = new Request(session,
        		"fql", 
        		params, 
        		HttpMethod.GET);
		return request;
	} // end getRequest
	
	private List<FqlCommentInfo> parseComments(JSONArray queryResults) throws JSONException{
		List<FqlCommentInfo> collisions = new ArrayList<FqlCommentInfo>();
		List<fql1> comments;
		List<FqlSubQueryUserInfo> infos;
		// The two result sets may come back in either order, so the one named comments is found by
		// name and the other is taken as the user set.
		if(queryResults.getJSONObject(0).get("name").equals("comments")){
			comments = fql1.getList(queryResults.getJSONObject(0).getJSONArray("fql_result_set"));
			infos = FqlSubQueryUserInfo.getList(queryResults.getJSONObject(1).getJSONArray("fql_result_set"));
		}else {
			comments = fql1.getList(queryResults.getJSONObject(1).getJSONArray("fql_result_set"));
			infos = FqlSubQueryUserInfo.getList(queryResults.getJSONObject(0).getJSONArray("fql_result_set"));
		}

		for(int i=0; i < comments.size(); i++){			
			fql1 c = comments.get(i);
			// Each comment is joined to its author's name and gender by fromid; unmatched comments
			// are skipped, so the list can be shorter than the page.
			int index = FqlSubQueryUserInfo.find(c.fromid, infos);
			if (index == -1){
				continue;
			}
			FqlSubQueryUserInfo info =infos.get(index);
			FqlCommentInfo comment = new FqlCommentInfo();
			comment.commentId = c.id;
			comment.fromId = c.fromid;
			comment.message = c.text;
			comment.createdTime = c.time;
			comment.likeCount = c.likes;
			comment.fromName = info.getUserName();
			comment.fromGender =info.getSex();
			collisions.add(comment);
		} // end for
		return collisions;
	} // end parseComments

/**
 * Keeps the owning task and a custom message that getMessage returns; the three-argument
 * constructor attaches the underlying error as the cause.
 */
public static class RequestObjectCommentsTaskException extends Exception {

	private static final long serialVersionUID = 8721721076393997432L;
	private String message;
	final RequestObjectCommentsTask owner;

	@Override
	public String getMessage() {
		return message;
	} // end getMessage

	public RequestObjectCommentsTaskException(
			RequestObjectCommentsTask owner, String message) {
		super();
		this.owner = owner;
		this.message = message;
	} // end RequestObjectCommentsTaskException

	public RequestObjectCommentsTaskException(
			RequestObjectCommentsTask owner, String message,
			Throwable throwable) {
		super();
		this.owner = owner;
		this.message = message;
		super.initCause(throwable);
	} //  end RequestObjectCommentsTaskException
} // end RequestObjectCommentsTaskException

/*
 * callback
 */
public interface IRequestComments {
	/**
	 * Called on the UI thread once per fetched page, with that page only.
	 */
	void onProgress(String objectId, List<FqlCommentInfo> comments);
	/**
	 * Called once when the task finishes; ex is null on success.
	 */
	void onCallBack(AsyncTask<?, ?, ?> task, String objectId, Exception ex);
} // end IRequestComments

private static class fql1 {
	String id;
	String fromid;
	String text;
	long time;
	int likes;

	private fql1() {}

	/**
	 * Reads id, fromid, text, time and likes from every row; a missing field throws JSONException,
	 * which doInBackground turns into the task's error.
	 */
	static List<fql1> getList(JSONArray queryResults) throws JSONException {
		List<fql1> alFqlComments  = new ArrayList<fql1>();
		for (int i = 0; i < queryResults.length(); i++ ){
			JSONObject result =  queryResults.getJSONObject(i);
			fql1 fqlComment = new fql1();
			fqlComment.id = result.getString( "id");
			fqlComment.fromid = result.getString( "fromid");
			fqlComment.text = result.getString( "text");
			fqlComment.time = result.getLong("time");
			fqlComment.likes =  result.getInt( "likes");
			alFqlComments.add(fqlComment);
		} // end for
		return alFqlComments;
	} // end getList
} // end fql1
} // end RequestObjectCommentsTask
