/*
 * Fetches a user's albums from Facebook through paged FQL requests on a background thread and
 * writes them to the local album table. When `modified` is nonzero, rows are saved in small
 * batches as they arrive. When it is zero, every page is collected first and then handed to one
 * `UpdateAll` call. If no graph comes back, the thread asks for reauthorization and pauses until
 * the inherited `reauth` flag is cleared. It finally posts a `Result` with the accumulated
 * `UpdateInfo` list to the caller's handler.
 */
package cmsp.fbphotos.common.thread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.CommonApplication;
import cmsp.fbphotos.common.exception.DebugRequestUserAlbumsException;
import cmsp.fbphotos.common.exception.GraphObjectNullPointerException;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.facebookTool;
import cmsp.fbphotos.common.fb.library.fbLibrary;
import cmsp.fbphotos.common.fb.model.FqlAlbumInfo;
import cmsp.fbphotos.common.fb.model.FqlAlbumInfo.Fqls;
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

public class RequestUserAlbums extends FacebookThread 
{
	/**
	 * Used for two things: the page size passed to the FQL query and the number of parsed albums
	 * that triggers one database write.
	 */
	private static final int MAX_REQUEST = 10;
	
	private String userId = null;
	/**
	 * Picks the save strategy: zero means collect all pages and then `UpdateAll`, any other value
	 * means batched `InsertAndUpdate`. It is also reported in log and error text.
	 */
	private long modified;
	private String caller;
	private Object tag;
	private Handler handler;		
	/**
	 * Time bound passed to the query; it is derived from `modified` with negatives clamped to
	 * zero.
	 */
	private long modifyTime;
	
	/**
	 * Collects the `UpdateInfo` rows returned by every database write and is handed to the
	 * `Result`. In full-replace mode it is swapped for the `UpdateAll` output.
	 */
	private List<UpdateInfo> updateAlbums = null;
	
	@Override
	public Object getTag()
	{
		return tag;
	}		
	
	public long getModified() {
		return modified;
	}

	public RequestUserAlbums(String userId, long modified, String caller, Object tag, Handler handler, CommonApplication app)
	{	
		super(app);
		this.userId = userId;
		this.modified = modified;				
		this.caller = caller;		
		this.tag = tag;		
		this.handler = handler;	
		// For example, `modified` = -1 gives `modifyTime` 0, while `modified` = 1500 keeps 1500. A
		// negative value still takes the batched path, because only exactly zero selects full
		// replace.
		modifyTime = (this.modified >= 0) ? this.modified : 0;
		updateAlbums = new ArrayList<UpdateInfo>();
	}
	
	@Override
	public void run()
	{						
		Exception ex = null;
		Request request = null;
		Response response = null;
		List<FqlAlbumInfo> fqlalbums;
		try
		{						
			fqlalbums= new ArrayList<FqlAlbumInfo>();
			int offset = 0;
			boolean morePage = true;
			// The loop stops after a short page or once a reauthorization check yields an
			// exception.
			while(morePage && ex == null)
			{				
				// While reauthorization is pending, the loop polls once a second without advancing
				// the offset, so the same page is requested again afterwards.
				if(reauth) { Thread.sleep(1000); continue; }
				request = requestAlbumInfos(offset);
				response = request.executeAndWait();				
				GraphObject graph = response.getGraphObject();				
				if(graph != null)
				{	
					JSONArray datas = (JSONArray) graph.getProperty("data");
					for (int i = 0; i < datas.length(); i++)
                    {                    					
						JSONObject jsonObj = datas.getJSONObject(i);
						FqlAlbumInfo album = new FqlAlbumInfo(jsonObj);
						fqlalbums.add(album);
						// In batched mode the list is flushed whenever it holds `MAX_REQUEST`
						// albums. It is then cleared and the thread pauses 500 ms before parsing
						// further rows.
						if(modified != 0 && fqlalbums.size() == MAX_REQUEST) 
						{												
							List<UpdateInfo>  albums = Common.getDBHelper().opAlbum().InsertAndUpdate(userId, fqlalbums);
							updateAlbums.addAll(albums);
							fqlalbums.clear();
							Thread.sleep(500);
						}	
                    }
					// Writes any leftover albums from this page so nothing stays buffered across
					// pages in batched mode. In zero mode the list keeps growing for the final
					// `UpdateAll`.
					if(modified != 0 && fqlalbums.size() != 0)
					{							 							
						List<UpdateInfo> albums = Common.getDBHelper().opAlbum().InsertAndUpdate(userId, fqlalbums);
						updateAlbums.addAll(albums);
						fqlalbums.clear();
					}
					// A full page means more may follow. For 23 albums, offsets 0, 10 and 20
					// return 10, 10 and 3 rows, and the 3-row page ends the loop. For exactly 20
					// albums, a third request returning 0 rows ends it.
					morePage = (datas.length() == MAX_REQUEST) ? true : false;
					offset += (morePage) ? MAX_REQUEST : 0; 
				}			
				else
				{									
					// A null graph counts as a failed try. `canReAuthorization` either returns an
					// exception, which ends the loop, or allows a reauthorization that sets
					// `reauth` and blocks further requests.
					++tryCount;	
					ex = facebookTool.canReAuthorization(tryCount, request, response, app);							
					if(ex == null) 
					{				
						reauth = true;
						ReAuthorization r = new ReAuthorization(this.className, app);						
						r.reauth(null, tryCount, reAuthFinished, new GraphObjectNullPointerException(request, response));												
					}
				}
			}						
			// Runs only after all pages succeeded, so `UpdateAll` receives the complete album
			// list. On failure the database is left untouched in this mode.
			if(modified == 0 && ex == null) 
			{							
				List<UpdateInfo> albums = Common.getDBHelper().opAlbum().UpdateAll(userId, fqlalbums);					
				updateAlbums = albums;						
			}			
			
			if(Common.isDesignMode())
			{
				enStateCount state = dbUtil.getStateCount(updateAlbums);
				// The `fbalbums` count is the unflushed list size, so in batched mode it is
				// usually zero here.
				Log.d("cmsp.fbphotos.common.thread", String.format("%s:update albums userId=%s,modified=%d,fbalbums=%d,addnew=%s,update=%d,delete=%d", 
						className, userId, modified, fqlalbums.size(), state.getAddNewCount(), state.getUpdateCount(), state.getDeleteCount()));								
			}
		}
		catch(Exception e)
		{									
			// Any failure, including interruption during a sleep, is wrapped with the caller,
			// user, `modified`, `tag` and the request/response text. `Locale.US` keeps the number
			// formatting stable.
			ex = new RequestUserAlbumsException(String.format(Locale.US, "caller=%s,userId=%s,modified=%d,tag=%s,graph=%s", 
					caller, userId, modified, tag, fbLibrary.getMessage(request, response)), e);							
		}		
		try
		{						
			// Message codes: 0 for success, 2 when an exception was recorded, 3 when the thread
			// was interrupted. In batched mode a failed run may still carry the albums saved
			// before the failure.
			if(handler != null)
			{		
				Result result = new Result(userId, updateAlbums, this, tag, ex);
				Message message = null;
				if(!this.isInterrupted())
				{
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
			// Errors while building or sending the message are logged through `ignoreException`
			// and not rethrown.
			exceptionTool.ignoreException(app, new DebugRequestUserAlbumsException(e), null, false);
		}	
	
	}		
	
	/**
	 * Builds, without executing, a GET request on the `fql` endpoint for one page, using the
	 * active session and the query text in parameter `q`.
	 */
	private Request requestAlbumInfos(int offset) 
	{
		Session session = Session.getActiveSession();

		Bundle params = new Bundle();						
		String fql = Fqls.getSelectByUserId(userId, modifyTime, offset, MAX_REQUEST);	
		
		//Log					
		if(userId.equals("100000123456789") && Common.isDesignMode())
		Log.d("cmsp.fbphotos.common.thread", String.format("%s:fql=%s", className, fql));				
				
		params.putString("q", fql);		
		return new Request(session, "fql", params, HttpMethod.GET);						
	}			

	public class RequestUserAlbumsException extends Exception 
	{
		private static final long serialVersionUID = -6046101883483180493L;
		private String message;
		
		/**
		 * Returns the stored text rather than the `Exception` field, because no constructor passes
		 * the message to the superclass.
		 */
		@Override
		public String getMessage()
		{
			return message;
		}
		
		public RequestUserAlbumsException(String message)
		{
			this.message = message;		
		}
		
		public RequestUserAlbumsException(String message, Throwable e)
		{
			this.message = message;
			// The cause is attached after construction so `getCause` exposes the original failure.
			super.initCause(e);		
		}		
	}

	/**
	 * Payload posted as the message object; the handler reads the user, album changes, source
	 * thread, tag and exception from it.
	 */
	public class Result extends ResultBase 
	{
		private String userId = null;						
		private List<UpdateInfo> albums = null;		

		public String getUserId()
		{
			return userId;
		}				

		public List<UpdateInfo> getAlbums()
		{
			return albums;
		}	
			
		public Result(String userId, List<UpdateInfo> albums, Thread source, Object tag, Exception exception)
		{
			super(source, tag, exception);
			this.userId = userId;						
			this.albums = albums;
		}							
	}
}
