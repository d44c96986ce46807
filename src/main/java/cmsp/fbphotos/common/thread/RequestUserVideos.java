/*
 * Fetches a user's videos from Facebook page by page with FQL, beginning at a caller-given offset,
 * on a background thread. Each page is parsed and written to the local video table in batches
 * through `InsertAndUpdate`. The `UpdateInfo` results are collected into one list. A missing graph
 * triggers the same reauthorization wait as for albums. The run ends by posting a `Result` whose
 * message code tells success, failure or interruption.
 */
package cmsp.fbphotos.common.thread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.CommonApplication;
import cmsp.fbphotos.common.exception.DebugRequestUserVideosException;
import cmsp.fbphotos.common.exception.GraphObjectNullPointerException;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.facebookTool;
import cmsp.fbphotos.common.fb.library.fbLibrary;
import cmsp.fbphotos.common.fb.model.FqlVideoInfo;
import cmsp.fbphotos.common.fb.model.FqlVideoInfo.Fqls;
import cmsp.fbphotos.common.fb.task.ReAuthorization;
import cmsp.fbphotos.db.UpdateInfo;
import cmsp.fbphotos.db.dbUtil;
import cmsp.fbphotos.db.enStateCount;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestUserVideos extends FacebookThread 
{
	/**
	 * Page size for the FQL query and the batch size that triggers a database write.
	 */
	private static final int MAX_REQUEST = 10;
	
	private String userId = null;
	/**
	 * Offset of the first page requested, letting a caller resume paging. It is also reported in
	 * error text.
	 */
	private int startOffset;
	private String caller;
	private Object tag;
	private Handler handler;		
	/**
	 * Collects the `UpdateInfo` rows from every batch write across all pages. It is delivered to
	 * the handler even when the run fails partway.
	 */
	private List<UpdateInfo> updateVideos  = new ArrayList<UpdateInfo>();
	
	@Override
	public Object getTag()
	{
		return tag;
	}		
	
	public int getStartOffset() 
	{
		return startOffset;
	}	
	
	public RequestUserVideos(String userId, int startOffset, String caller, Object tag, Handler handler, CommonApplication app)
	{	
		super(app);
		this.userId = userId;
		this.startOffset = startOffset;						
		this.caller = caller;		
		this.tag = tag;		
		this.handler = handler;			
	}
	
	@Override
	public void run()
	{						
		Exception ex = null;
		Request request = null;
		Response response = null;
		List<FqlVideoInfo> fqlvideos;
		try
		{						
			fqlvideos= new ArrayList<FqlVideoInfo>();
			int offset = startOffset; 
			boolean morePage = true;
			while(morePage && ex == null)
			{				
				// While reauthorization is pending, the thread sleeps a second and retries the
				// same offset.
				if(reauth) { Thread.sleep(1000); continue; }
				request = requestVideoInfos(offset);
				response = request.executeAndWait();				
				GraphObject graph = response.getGraphObject();				
				if(graph != null)
				{	
					// Clearing at the start of each page matters, because the end-of-page flush
					// below writes leftovers without clearing them.
					fqlvideos.clear();
					JSONArray datas = (JSONArray) graph.getProperty("data");
					for (int i = 0; i < datas.length(); i++)
                    {                    					
						JSONObject jsonObj = datas.getJSONObject(i);
						FqlVideoInfo video = new FqlVideoInfo(jsonObj);
						fqlvideos.add(video);
						// Writes every `MAX_REQUEST` parsed videos, clears the buffer, and pauses
						// 500 ms before continuing.
						if(fqlvideos.size() == MAX_REQUEST)
						{
							List<UpdateInfo>  videos = Common.getDBHelper().opVideo().InsertAndUpdate(userId, fqlvideos);
							updateVideos.addAll(videos);
							fqlvideos.clear();
							Thread.sleep(500);
						}						
					}
					// Flushes a partial batch, for example the last 4 videos of a 4-row page.
					if(fqlvideos.size() != 0)
					{
						List<UpdateInfo>  videos = Common.getDBHelper().opVideo().InsertAndUpdate(userId, fqlvideos);
						updateVideos.addAll(videos);		
					}
					// Paging continues only after a full page. From `startOffset` 20, a 10-row
					// page moves to 30 and a 7-row page stops.
					morePage = (datas.length() == MAX_REQUEST) ? true : false;
					offset += (morePage) ? MAX_REQUEST : 0; 					
				}				
				else
				{									
					// A null graph increments the try count. If reauthorization is refused, its
					// exception ends the loop. Otherwise `reauth` is set and the loop waits.
					++tryCount;	
					ex = facebookTool.canReAuthorization(tryCount, request, response, app);							
					if(ex == null) 
					{				
						reauth = true;
						ReAuthorization r = new ReAuthorization(this.className, app);						
						r.reauth(null, tryCount, reAuthFinished, new GraphObjectNullPointerException(request, response));												
					}
				}
				
				// Logged after every page. `fbVideos` shows the rows still buffered, which is the
				// last page's leftovers.
				if(Common.isDesignMode())
				{
					enStateCount state = dbUtil.getStateCount(updateVideos);
					Log.d("cmsp.fbphotos.common.thread", String.format("%s:update videos userId=%s,fbVideos=%d,addnew=%s,update=%d,delete=%d", 
							className, userId, fqlvideos.size(), state.getAddNewCount(), state.getUpdateCount(), state.getDeleteCount()));								
				}
			}						
		}
		catch(Exception e)
		{									
			// Wraps any failure with context for diagnosis. Videos already written stay in the
			// database and in `updateVideos`.
			ex = new RequestUserVideosException(String.format(Locale.US, "caller=%s,userId=%s,startOffset=%d,tag=%s,graph=%s", 
					caller, userId, startOffset, tag, fbLibrary.getMessage(request, response)), e);							
		}		
		try
		{						
			if(handler != null)
			{		
				Result result = new Result(userId, updateVideos, this, tag, ex);
				Message message = null;
				if(!this.isInterrupted())
				{
					// Code 0 means success and 2 means an exception was captured. An interrupted
					// thread always gets code 3 instead.
					int state = (result.getException() == null) ? 0 : 2;
					message = handler.obtainMessage(state, result);									
				}		
				else
				{
					message = handler.obtainMessage(3, result);
				}		
				handler.sendMessage(message);
			}		
		}
		catch(Exception e)
		{						
			// Failures while notifying the handler are reported as ignored and not propagated.
			exceptionTool.ignoreException(app, new DebugRequestUserVideosException(e), null, false);
		}	
	
	}		
	
	/**
	 * Creates an FQL GET request for one page by owner id, using the active session. The caller
	 * executes it.
	 */
	private Request requestVideoInfos(int offset) 
	{
		Session session = Session.getActiveSession();

		Bundle params = new Bundle();						
		String fql = Fqls.getSelectByOwnerId(userId, offset, MAX_REQUEST);	
		
		//Log					
		if(userId.equals("100000123456789") && Common.isDesignMode())
		Log.d("cmsp.fbphotos.common.thread", String.format("%s:fql=%s", className, fql));				
				
		params.putString("q", fql);		
		return new Request(session, "fql", params, HttpMethod.GET);						
	}			

	public class RequestUserVideosException extends Exception 
	{
		private static final long serialVersionUID = -6046101883483180493L;
		private String message;
		
		/**
		 * Returns the message stored in the field, since the superclass never receives it.
		 */
		@Override
		public String getMessage()
		{
			return message;
		}
		
		public RequestUserVideosException(String message)
		{
			this.message = message;		
		}
		
		public RequestUserVideosException(String message, Throwable e)
		{
			this.message = message;
			super.initCause(e);		
		}		
	}

	/**
	 * Message payload carrying the user id and video changes, along with the base source, tag and
	 * exception.
	 */
	public class Result extends ResultBase 
	{
		private String userId = null;						
		private List<UpdateInfo> videos = null;		

		public String getUserId()
		{
			return userId;
		}				

		public List<UpdateInfo> getVideos()
		{
			return videos;
		}	
			
		public Result(String userId, List<UpdateInfo> videos, Thread source, Object tag, Exception exception)
		{
			super(source, tag, exception);
			this.userId = userId;						
			this.videos = videos;
		}							
	}
}
