/*
 * Counts the comments on a post or object by paging through FQL query results ten at a time in the
 * background. The id and start offset come from the fbRequestItem. Each page adds its row count to
 * commentCount, and a full page of ten makes the loop ask for the next offset. onPostExecute hands
 * the task, the item, the caller's tag, the total and any error to IRequestFinished. A null reply
 * may start reauthorization and repeat the same page.
 */
package cmsp.fbphotos.common.fb.task.CommentAndLike;

import android.os.Bundle;

import cmsp.fbphotos.common.CommonApplication;
import cmsp.fbphotos.common.FacebookTask;
import cmsp.fbphotos.common.exception.GraphObjectNullPointerException;
import cmsp.fbphotos.common.facebookTool;
import cmsp.fbphotos.common.fb.library.fbLibrary;
import cmsp.fbphotos.common.fb.model.FqlCommentIdInfo;
import cmsp.fbphotos.common.fb.model.fbRequestItem;
import cmsp.fbphotos.common.fb.task.ReAuthorization;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;

import java.util.Locale;

import org.json.JSONArray;
import android.os.AsyncTask;

public class RequestObjectCommentInfoTask extends FacebookTask {
	
	private IRequestFinished Call;
	/**
	 * Page size sent with each query and compared against each page's length.
	 */
	private static final int MAX_REQUEST = 10;
	
	private fbRequestItem requestItem;
	private int commentCount = 0;
	/**
	 * Opaque value returned unchanged to the listener.
	 */
	private Object tag = null;
	
	public RequestObjectCommentInfoTask(fbRequestItem requestItem, Object tag,  CommonApplication app, IRequestFinished Call){
		super(app);
		this.Call  = Call;
		this.requestItem = requestItem;
		this.tag = tag;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		GraphObject graphObject ;
		Response response = null;
		Request request = null;
		int startOffset;
		// If the item cannot give an offset the task stops before any request, so request and
		// response are still null when the message is built.
		try {
			startOffset = requestItem.getStartOffset();
		} catch (Exception ex) {
			this.taskEx = new RequestObjectCmmentInfoException(this, fbLibrary.getMessage(request, response), ex);
			return null;
		}
		boolean hasNext = true;
		
		while(hasNext){
			try {						
				// Ends the task as soon as an error is recorded, for example when reauthorization
				// is refused.
				if(this.taskEx != null) return null;
				if(reauth){
					Thread.sleep(1000);
					continue;
				}
	    		
	    			request = requestCommentInfos(startOffset);
	    			response = request.executeAndWait();
	    			
	    			graphObject = response.getGraphObject();
	    			if(graphObject!= null){
	    				// A missing or non-array data property throws here and ends paging with an
	    				// error.
	    				JSONArray data = (JSONArray)graphObject.getProperty("data");
	    				// commentCount grows only on a successful page, so a page repeated after
	    				// reauthorization is not counted twice.
	    				commentCount += data.length();
	    				// A full page means there may be more comments to fetch
	    				hasNext = (data.length() == MAX_REQUEST);
	    				// Example: 23 comments from offset 0 give pages of 10, 10 and 3 at offsets
	    				// 0, 10 and 20, for a count of 23; exactly 20 comments cost one extra,
	    				// empty page.
	    				if(hasNext) startOffset += MAX_REQUEST;
	    			}else{
	    				++this.tryCount;
	    				this.taskEx = facebookTool.canReAuthorization(tryCount, request, response, app);
	    				if(this.taskEx == null){
	    					this.reauth = true;
	    					new ReAuthorization(this.className, this.app).reauth(null, tryCount, this.reAuthFinished, 
	    							new GraphObjectNullPointerException(request, response));
	    				}
	    			}
				
			} catch (Exception ex) {
				// The catch breaks out at once instead of looping back to the taskEx check, and
				// commentCount keeps the pages already counted.
				this.taskEx = new RequestObjectCmmentInfoException(this, fbLibrary.getMessage(request, response), ex);
				break;
			}
    	} 
		
		return null;
	}
	
	@Override
    protected void onPostExecute(Void result) {
		Call.onCallBack(this, this.requestItem, tag, this.commentCount, this.taskEx);	
	}
	
	private Request requestCommentInfos(int offset){
		Session activeSession = Session.getActiveSession();
		Bundle bundle = new Bundle();
		String q;
		
		// Key type 1 queries by object id, anything else by post id
		if(requestItem.getKeyType() == 1){
			q = String.format(Locale.US, FqlCommentIdInfo.Fqls.getFqlByObjectId(requestItem.getRequestId(), offset, MAX_REQUEST));
		}else{
			q =  String.format(FqlCommentIdInfo.Fqls.getFqlByPostId(requestItem.getRequestId(), offset, MAX_REQUEST));
		}
		
		bundle.putString("q", q);
		
	    // The query text goes in the q parameter of a GET to the fql endpoint.
	    Request request = new Request(activeSession, "fql", bundle, HttpMethod.GET);
	    return request;
	}

public static class RequestObjectCmmentInfoException extends Exception {
	
	private static final long serialVersionUID = -2809352231509983438L;
	private String message;
	final RequestObjectCommentInfoTask owner;
	
	public RequestObjectCmmentInfoException(RequestObjectCommentInfoTask outter, String message){
		super();
		owner = outter;
		this.message = message;
	}
	public RequestObjectCmmentInfoException(RequestObjectCommentInfoTask outter, String message, Throwable throwable){
		super();
		owner = outter;
		this.message = message;
		super.initCause(throwable);
	}
	
	@Override
	public String getMessage(){ return message;	}
}

public interface IRequestFinished {
	/**
	 * Receives the finished task itself along with its item, tag, count and error.
	 */
	void onCallBack(AsyncTask<?,?,?> task, fbRequestItem requestItem, Object tag, int commentCount, Exception ex);
}
}
