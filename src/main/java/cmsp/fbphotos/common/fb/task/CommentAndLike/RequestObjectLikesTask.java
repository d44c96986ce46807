/*
 * Fetches the people who liked a photo, video or post and hands them to an IRequestLikes listener
 * batch by batch from a background thread. The query from getUserLikeRequest is sent once first;
 * after it, getRequest pages through the likes 25 at a time from offset 0. Each response is a
 * multiquery with two named result sets that parseLikes joins into FqlLikeInfo objects through the
 * nested fql1 reader. Each batch goes out through publishProgress while the worker waits on the
 * Progressing flag, and onPostExecute makes one final onCallBack with any error.
 */
package cmsp.fbphotos.common.fb.task.CommentAndLike;

import android.os.Bundle;

import cmsp.fbphotos.common.CommonApplication;
import cmsp.fbphotos.common.FacebookTask;
import cmsp.fbphotos.common.exception.GraphObjectNullPointerException;
import cmsp.fbphotos.common.facebookTool;
import cmsp.fbphotos.common.fb.library.fbLibrary;
import cmsp.fbphotos.common.fb.model.FqlLikeInfo;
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
 * 取出相片/影片/文章的喜歡資訊
 */
public class RequestObjectLikesTask extends FacebookTask {
	
	/*
	 * object properties
	 */
	private final int REQUEST_COUNT = 25;	

	/**
	 * Holds only the most recent batch; replaced before each publishProgress and read by
	 * onProgressUpdate.
	 */
	private List<FqlLikeInfo> fbLikes = null;
	/**
	 * Set by the worker before publishing and cleared on the UI thread after onProgress returns;
	 * the worker blocks on it, so a batch is not overwritten before delivery.
	 */
	private boolean Progressing = false;
	private IRequestLikes Call;
	private String objectId;
	/**
	 * 1 selects the object_id queries; any other value selects the post_id queries.
	 */
	private int keyType; 

	public RequestObjectLikesTask(IRequestLikes call, String objectId, int type, CommonApplication app)  {
		super(app);
		this.Call = call;
		this.objectId = objectId;
		this.keyType = type;
	} // end RequestObjectLikesTask
	
	public String getObjectId(){
		return this.objectId;
	} // end getObjectId

	@Override
	protected Void doInBackground(Void... voids) {
		Request request = null;
		Response response = null;		
		try{			
			int offset = 0;	
			// the first query uses getUserLikeRequest, the following ones page through getRequest
			boolean friend_like = true;
			// Ends on a recorded error, on a short page, or through an exception.
			while (this.taskEx == null){
				if (!this.reauth){
					if (friend_like){
						request = this.getUserLikeRequest();
					}else{
						request = this.getRequest(offset);
					}
					
					response = request.executeAndWait();
					GraphObject go = response.getGraphObject();
					if (go != null){
						JSONArray queryResults = (JSONArray)go.getProperty("data");
						fbLikes = parseLikes(queryResults);						
						this.Progressing = true;
						publishProgress((Integer)null);
						// wait until onProgressUpdate has handed the page to the callback
						while (this.Progressing == true){
							Thread.sleep(500);
						}
						// After the first query's batch is delivered the flag is cleared and the
						// paging check is skipped, so the first getRequest call still uses offset
						// 0.
						if(friend_like){
							friend_like = false;
							continue;
						}
						// Paging counts the raw likes result set rather than the parsed batch,
						// since parseLikes skips rows with no user match; e.g. 25 raw rows move
						// offset from 0 to 25, and fewer rows end the loop.
						JSONArray result =  queryResults.getJSONObject(queryResults.getJSONObject(0).get("name").equals("likes") ? 0 : 1).getJSONArray("fql_result_set");
						if (result.length() == REQUEST_COUNT ){
							offset = result.length() + offset;
						}else{
							break;
						} // end if
					}else{
						// A missing graph object counts as a failed try; if canReAuthorization
						// returns null, reauthorization starts and reauth makes the loop sleep
						// instead of resending, otherwise the returned exception ends the loop.
						tryCount ++;
						taskEx = facebookTool.canReAuthorization(tryCount, request, response, app);
						if(taskEx ==null){
							reauth=true;
							new ReAuthorization(this.className, app).reauth(
									null,
									tryCount, 
									reAuthFinished, 
									new GraphObjectNullPointerException(request, response));
						} // end if

					} // end if
				}else{
					Thread.sleep(1000);
				} // end if
			} // end while

		}catch(Exception ex){
			// Exceptions, including JSON errors and interrupted sleeps, become the task's error
			// with a message from the last request and response.
			this.taskEx = new RequestObjectLikesTaskException( 
					this, 
					fbLibrary.getMessage(request, response)
					, ex);
		} // end try

		return null;
	}// end doInBackground
	
	@Override
	protected void onProgressUpdate(Integer... percentage){
		super.onProgressUpdate(percentage);
		// Runs on the UI thread; clearing Progressing afterwards releases the waiting worker.
		this.Call.onProgress(this.objectId, this.fbLikes);
		this.Progressing = false;
	} // end onProgressUpdate

	@Override
	protected void onPostExecute(Void arg0){
		this.Call.onCallBack(
				this,
				this.objectId,
				this.taskEx);
	}// end onPostExecute	
	
	/**
	 * Builds the first, unpaged query in object or post form by keyType; its response needs the
	 * same two named result sets, since parseLikes reads both.
	 */
	private Request getUserLikeRequest(){
		Session session = Session.getActiveSession();
		String fql = "";
		
		if(keyType == 1){
			fql = FqlLikeInfo.Fqls.getUserLikeByObjectId(this.objectId);
		}else{
			fql = FqlLikeInfo.Fqls.getUserLikeByPostId(this.objectId );
		}
		Bundle params = new Bundle();
        params.putString("q", fql);
        Request request = new Request(session,
        		"fql", 
        		params, 
        		HttpMethod.GET);
		return request;
	} // end getUserLikeRequest
	
	private Request getRequest(int offset){
		Session session = Session.getActiveSession();
		String fql = "";

		if(keyType == 1){
			fql = FqlLikeInfo.Fqls.getLikeByObjectId(this.objectId, offset, REQUEST_COUNT);
		}else{
			fql = FqlLikeInfo.Fqls.getLikeByPostId(this.objectId, offset, REQUEST_COUNT);
		}
		Bundle params = new Bundle();
        params.putString("q", fql);
        Request request = new Request(session,
        		"fql", 
        		params, 
        		HttpMethod.GET);
		return request;
	} // end getRequest
	
	private List<FqlLikeInfo> parseLikes (JSONArray queryResults) throws JSONException{
		List<FqlLikeInfo> likes = new ArrayList<FqlLikeInfo>();
		List<fql1> fql1s;
		List<FqlSubQueryUserInfo> infos;
		// The result sets can arrive in either order; the one named likes is found by name and the
		// other is the user set.
		if(queryResults.getJSONObject(0).get("name").equals("likes")){
			fql1s = fql1.getList(queryResults.getJSONObject(0).getJSONArray("fql_result_set"));
			infos = FqlSubQueryUserInfo.getList(queryResults.getJSONObject(1).getJSONArray("fql_result_set"));
		}else{
			fql1s = fql1.getList(queryResults.getJSONObject(1).getJSONArray("fql_result_set"));
			infos = FqlSubQueryUserInfo.getList(queryResults.getJSONObject(0).getJSONArray("fql_result_set"));
		} // end if
		
		
		for(int i=0; i < fql1s.size();i++){
			fql1 l = fql1s.get(i);
			// Likes whose user_id has no user row are dropped, so a batch can be smaller than the
			// rows returned.
			int index = FqlSubQueryUserInfo.find(l.user_id, infos);
			if(index == -1){
				continue;
			}
			FqlSubQueryUserInfo info = infos.get(index);
			FqlLikeInfo like = new FqlLikeInfo();
			like.user_id = l.user_id;
			like.name = info.getUserName();
			like.gender = info.getSex();
			likes.add(like);
		}
		return likes;
	} // end parseLikes

/**
 * Keeps the owning task and a custom message that getMessage returns; the three-argument
 * constructor sets the cause.
 */
public static class RequestObjectLikesTaskException extends Exception {
	
	private static final long serialVersionUID = -1851879628621425927L;
	private String message;
	final RequestObjectLikesTask owner;		
	@Override
	public String getMessage() {
		return message;
	} // getMessage
	public RequestObjectLikesTaskException(RequestObjectLikesTask owner, String message) {
		super();
		this.owner = owner;
		this.message = message;
	} // RequestObjectLikesTaskException
	public RequestObjectLikesTaskException(RequestObjectLikesTask owner, String message, Throwable throwable) {
		super();
		this.owner = owner;
		this.message = message;
		super.initCause(throwable);
	} // RequestObjectLikesTaskException		
} // end RequestObjectLikesTaskException

/*
 * callback
 */
public interface IRequestLikes {
	/**
	 * Called on the UI thread once per batch; the first call carries the first query's result.
	 */
	void onProgress(String objectId, List<FqlLikeInfo> Likes);
	void onCallBack(AsyncTask<?, ?, ?> task, String objectId, Exception ex);
} //  end IRequestLikes

private static class fql1 {
	String user_id;

	private fql1() {}

	/**
	 * Reads user_id from every row; a missing field throws JSONException.
	 */
	static List<fql1> getList(JSONArray queryResults) throws JSONException {
		List<fql1> alFqlLikes = new ArrayList<fql1>();
		for (int i = 0; i < queryResults.length(); i++ ){
			JSONObject result =  queryResults.getJSONObject(i);
			fql1 fqlLike = new fql1();
			fqlLike.user_id = result.getString( "user_id");
			alFqlLikes.add(fqlLike);
		} // end for
		return alFqlLikes;
	} // end getList
} // end fql1
} // end RequestObjectLikesTask
