/*
 * Queries FQL for the most recent album modification time and video update time across the login
 * user and their friends, then posts both to a Handler in a Result. The two queries run in order
 * and share one retry scheme. When no graph object comes back, tryCount grows and
 * facebookTool.canReAuthorization either supplies an exception to throw or lets a ReAuthorization
 * task start. While the inherited reauth flag is set, each loop sleeps one second per pass before
 * retrying.
 */
package cmsp.fbphotos.common.thread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.CommonApplication;
import cmsp.fbphotos.common.exception.DebugRequestLastObjectUpdateTimeException;
import cmsp.fbphotos.common.exception.GraphObjectNullPointerException;
import cmsp.fbphotos.common.exception.SourceException;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.facebookTool;
import cmsp.fbphotos.common.fb.task.ReAuthorization;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;

import org.json.JSONArray;

public class RequestLastObjectUpdateTime extends FacebookThread {

	private String caller = "";
	private Object tag = null;
	private Handler handler = null;
	private Long albumModified = null;
	private Long videoUpdateTime = null;
	
	public Object getTag(){
		return this.tag;
	}
	
	public RequestLastObjectUpdateTime(String caller, Object tag, Handler handler, CommonApplication app){
		super(app);
		this.caller = caller;
		this.tag = tag;
		this.handler = handler;
	}
	
    @Override
	public void run(){
		Exception ex = null;

    	try{
    		// If the album query throws, the video query never runs and videoUpdateTime stays null
    		// in the Result.
    		albumModified = requestAlbumModified();
    		videoUpdateTime = requestVideoUpdateTime();
    	}catch(Exception ex2){
    		// A GraphObjectNullPointerException passes through unchanged; anything else is wrapped
    		// with the caller and tag.
    		if(ex2 instanceof GraphObjectNullPointerException){
    			ex = ex2;
    		}else{
    			String msg = String.format("caller=%s,tag=%s", caller, tag);
    			ex = new RequestLastObjectUpdateTimeException(msg, ex2);    			
    		}
    	}
   
    	try{
	    	if(handler != null){
	    		Message msg = null;
	    		// The Result is built in every case, so even the cancel message (code 3) carries
	    		// whatever values were obtained.
	    		Result result = new Result(albumModified, videoUpdateTime, this, tag, ex);
	    		if(!this.isInterrupted()){
	    			//0:成功, 2:錯誤
	    			int action = result.getException() == null ? 0 : 2;
	    			msg = handler.obtainMessage(action, result);
	    		}else{
	    			//3:取消
	    			msg = handler.obtainMessage(3, result);
	    		}
	        	handler.sendMessage(msg);
			} 
    	}catch(Exception ex2){
        	exceptionTool.ignoreException(app, new DebugRequestLastObjectUpdateTimeException(ex2), null, false);
    	}    	
	}   

    //取得相簿異動時間
    private Long requestAlbumModified() throws Exception{
    	Long modified = null;
			Session session = Session.getActiveSession();
			// tryCount is reset so each query starts its own retry count.
			tryCount = 0;

			Bundle params = new Bundle();
			String q = "select modified from album where owner in (SELECT uid2 FROM friend WHERE uid1 = me()) or owner=me() order by modified desc limit 0,1";;
			params.putString("q", q);
			// This request is built once, with the session taken before the loop, and is reused on
			// every retry.
			Request r = new Request(session, "fql", params, HttpMethod.GET);
			GraphObject go = null;
			Response response = null;
			while(go == null){
				//等待重新授權結束
				if (reauth) {
						Thread.sleep(1000);
					continue;
				}
				
				response = r.executeAndWait();				
				go = response.getGraphObject();
				if(go == null){
					//nullpointer
					tryCount++;
					
					// A non-null exception means retrying should stop; it propagates to run.
					SourceException ex = facebookTool.canReAuthorization(tryCount, r, response, app);
					if(ex != null){
						throw ex;
					}
					
					// reauth is set before the task starts, so the next pass waits instead of
					// firing the request again.
					reauth = true;
					ReAuthorization task = new ReAuthorization(className, app);
					task.reauth(null, tryCount, reAuthFinished, new GraphObjectNullPointerException(r, response));
				}else{
		    		JSONArray data = (JSONArray)go.getProperty("data");
		    		// With no matching album the method returns 0 rather than null.
		    		if(data.length() == 1){
		    			modified = data.getJSONObject(0).getLong("modified");
		    		}else{
		    			modified = (long)0;
		    		}
		    		break;
				}
			}
			
			return modified;    	
    }  
    
  //取得影片異動時間
    private Long requestVideoUpdateTime() throws Exception{
    	Long updateTime = null;
    	
    	// The login user id is spliced into the query text; for id 42 the result is "...owner in
    	// (SELECT uid2 FROM friend WHERE uid1=42) or owner=42 order by updated_time desc limit
    	// 0,1".
    	String q = "SELECT uid2 FROM friend WHERE uid1=" + Common.getFacebook().getLoginUser().getId();
    	q = "select updated_time from video where owner in (" + q + ") or owner=" + Common.getFacebook().getLoginUser().getId() + " order by updated_time desc limit 0,1";
    	tryCount = 0;

		Bundle params = new Bundle();
		params.putString("q", q);
		Request r = null;
		Response response = null;
		GraphObject go = null;
		for(;;){
			//等待重新授權結束
			if (reauth) {
					Thread.sleep(1000);
				continue;
			}

			Session session = Session.getActiveSession();
			// Unlike the album query, the request is rebuilt on each pass, so a retry after
			// reauthorization uses the current active session.
			r = new Request(session, "fql", params, HttpMethod.GET);
			response = r.executeAndWait();
			go = response.getGraphObject();
			if(go != null){
				JSONArray data = (JSONArray)go.getProperty("data");
				// With no matching video, updateTime stays null.
				if(data.length() == 1){
					updateTime = data.getJSONObject(0).getLong("updated_time");
				}
				break;
			}else{
				//nullpointer
				tryCount++;

				SourceException ex = facebookTool.canReAuthorization(tryCount, r, response, app);
				if(ex != null){
					throw ex;
				}
				
				reauth = true;
				ReAuthorization task = new ReAuthorization(className, app);
				task.reauth(null, tryCount, reAuthFinished, new GraphObjectNullPointerException(r, response));
			}
		}		
					
		return updateTime;
    }     

	/**
	 * The message lives in its own field, because super() receives none.
	 */
	public class RequestLastObjectUpdateTimeException extends Exception {
		private static final long serialVersionUID = -3731198028460530622L;

		private String message = "";

		public String getMessage(){
			return this.message;
		}
		public RequestLastObjectUpdateTimeException(String message) {
			super();
			this.message = message;	
		}
		public RequestLastObjectUpdateTimeException(String message, Throwable e) {
			super();
			this.message = message;	
			initCause(e);
		}
	}

	/**
	 * Carries both timestamps to the handler; either one may be null when its query failed or
	 * never ran.
	 */
	public class Result extends ResultBase {

		private Long albumModified = null;
		private Long videoUpdateTime = null;
		public Result(Long albumModified, Long videoUpdateTime, Thread thread, Object tag, Exception exception){
			super(thread, tag, exception);
			this.albumModified = albumModified;
			this.videoUpdateTime = videoUpdateTime;
		}
		
		public Long getAlbumModified(){
			return this.albumModified;
		}
		
		public Long getVideoUpdateTime(){
			return this.videoUpdateTime;
		}
	}
}
