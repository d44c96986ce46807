/*
 * Counts the likes on a photo, video or post from a given start offset and checks whether the
 * logged-in user is among them. doInBackground pages through FQL like queries of 50 rows built by
 * requestCommentInfos, adding each page's row count to likeCount and scanning rows for the user's
 * id until a match turns up. A page shorter than 50 ends the loop, and a missing graph object
 * starts the shared reauthorization wait. onPostExecute then reports the request item, tag, count,
 * flag and any error to IRequestFinished in one call.
 */
package cmsp.fbphotos.common.fb.task.CommentAndLike;

import android.os.Bundle;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.CommonApplication;
import cmsp.fbphotos.common.FacebookTask;
import cmsp.fbphotos.common.exception.GraphObjectNullPointerException;
import cmsp.fbphotos.common.facebookTool;
import cmsp.fbphotos.common.fb.library.fbLibrary;
import cmsp.fbphotos.common.fb.model.fbRequestItem;
import cmsp.fbphotos.common.fb.task.ReAuthorization;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import android.os.AsyncTask;

/**
 * 取出某序號以後的相片/影片喜歡資訊
 */
public class RequestObjectLikeInfoTask extends FacebookTask {

	/*
	 * object properties
	 */
	private static final int REQUEST_COUNT = 50;
	private fbRequestItem requestItem; 
	private Object tag;
	/**
	 * Accumulates across pages; if an error stops the loop it holds only the pages read so far.
	 */
	private int likeCount = 0  ;
	private boolean userLike = false;
	private IRequestFinished Call;
	
	/**
	 * 構造函數
	 * @param requestItem 包含 requestId、keyType、StartOffset
	 * @param tag 使用者訂定的Tag
	 * @param call 回置interface
	 */
	public RequestObjectLikeInfoTask(
			fbRequestItem requestItem,
			Object tag,
			IRequestFinished call, 
			CommonApplication app){
		super(app);
		this.Call = call;
		this.requestItem = requestItem;
		this.tag = tag;
	}// end RequestObjectLikeInfoTask
	
	@Override
	protected Void doInBackground(Void... voids) {
		Request request = null;
		Response response = null;
		try{

			int offset = requestItem.getStartOffset();
			boolean moreData = true;
			// Example: start offset 0 with pages of 50, 50 and 12 rows queries offsets 0, 50 and
			// 100 and ends with likeCount 112.
			while(moreData){
				if (this.taskEx != null){
					return null;
				}else if(!reauth){
					request = this.requestCommentInfos(offset);
					response = request.executeAndWait();
					GraphObject go = response.getGraphObject();
					if (go != null){
						JSONArray queryResults = (JSONArray)go.getProperty("data");
						likeCount += queryResults.length();
						// Once the user's id has been found, later pages are only counted, not
						// scanned.
						if(!userLike){
							for (int i = 0; i < queryResults.length(); i++){
								JSONObject result =  queryResults.getJSONObject(i);
								if(result.getString("user_id").equals(Common.getFacebook().getLoginUser().getId())){
									userLike = true; break;
								}
							} //  end for
						}
						// a full page means there may be more likes to fetch
						moreData = queryResults.length() == REQUEST_COUNT ? true: false;
						// The offset only advances when another page will be fetched.
						offset = !moreData? offset : offset + REQUEST_COUNT;
					}else{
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
					// While reauthorization is pending the loop only sleeps; taskEx is checked at
					// the top of each pass, so an error set meanwhile ends the task.
					Thread.sleep(1000);
				}// end if
			}// end while
		}catch(Exception ex){
			// Exceptions are stored with a message built from the last request and response and
			// reported by onPostExecute.
			this.taskEx = new RequestVideoLikeInfoException(               		
					this, 
					fbLibrary.getMessage(request, response)
					, ex);
		}//end try
		return null;
	}// end doInBackground
	
	@Override
	protected void onPostExecute(Void arg0){
		this.Call.onCallBack(
				this, 
				this.requestItem, 
				this.tag,
				this.likeCount,  
				this.userLike, 
				this.taskEx);
	}// end onPostExecute

	private Request requestCommentInfos(int offset){
		Session session = Session.getActiveSession();
		
		String fql = "";
		// keyType 1 compares object_id with the id unquoted; other values compare post_id with the
		// id in single quotes. Both use limit offset,count, e.g. limit 50,50 for the second page.
		if (requestItem.getKeyType() == 1){
			fql =
					String.format(Locale.US, 
							"select %s from like where %s=%s limit %d,%d" , 
							"user_id",
							"object_id",
							requestItem.getRequestId(),
							offset,
							REQUEST_COUNT);
		}else{
				fql =
						String.format(Locale.US, 
								"select %s from like where %s=%s limit %d,%d" , 
								"user_id",
								"post_id",
								"'"+requestItem.getRequestId()+"'",
								offset,
								REQUEST_COUNT);
			}
		Bundle params = new Bundle();
        params.putString("q", fql);
        Request request = new Request(session, "fql", params, HttpMethod.GET);
		return request;
	} // end requestCommentInfos

public static class RequestVideoLikeInfoException extends Exception {
	private static final long serialVersionUID = 7336319915508718143L;
	private String message;
	final RequestObjectLikeInfoTask owner;
	@Override
	public String getMessage() {
		return message;
	} // end getMessage
	public RequestVideoLikeInfoException(
			RequestObjectLikeInfoTask owner, String message) {
	super();
	this.owner = owner;
	this.message = message;
	} // end RequestVideoLikeInfoException
	public RequestVideoLikeInfoException(
			RequestObjectLikeInfoTask owner, String message,
			Throwable throwable) {
	super();
	this.owner = owner;
	this.message = message;
	super.initCause(throwable);
	} // end RequestVideoLikeInfoException
} // end RequestVideoLikeInfoException

/**
 * callback
 */
public interface IRequestFinished{
	/**
	 * Called once on completion; countLikes covers only likes from the start offset on, and ex is
	 * null on success.
	 */
	void onCallBack(
			AsyncTask<?, ?, ?> task, 
			fbRequestItem requestItem,
			Object tag,
			int countLikes, 
			boolean userLike,
			Exception ex);
}// end IRequestFinished

private static class Fields {
	private static final String user_id = "user_id";
	final RequestObjectLikeInfoTask owner;
	
	private Fields(RequestObjectLikeInfoTask owner) {
		this.owner = owner;
	} // end Fields
} // end Fields
} // end RequestObjectLikeInfoTask
