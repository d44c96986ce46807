/*
 * Pages through the user's friends with FQL in batches of MAX_REQUEST and stores each batch
 * through the local database helper's InsertAndUpdate. After any batch that yields ids, it
 * publishes progress and blocks until the UI thread has passed those ids to onReceiveFriends.
 * Paging stops at the first batch shorter than MAX_REQUEST. setSkip shrinks the batches that
 * follow. Any failure ends the loop and reaches onCallBack on the UI thread.
 */
package cmsp.fbphotos.common.fb.task;

import android.os.Bundle;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.CommonApplication;
import cmsp.fbphotos.common.FacebookTask;
import cmsp.fbphotos.common.exception.GraphObjectNullPointerException;
import cmsp.fbphotos.common.facebookTool;
import cmsp.fbphotos.common.fb.library.fbLibrary;
import cmsp.fbphotos.common.fb.model.FqlUserInfo;
import cmsp.fbphotos.common.fb.model.FqlUserInfo.Fqls;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class RequestFriendsTask extends FacebookTask
{
	/**
	 * Static, so it is shared by every instance. The constructor sets it to 5 or 50, and after
	 * setSkip it drops to 2 or 5 for later batches.
	 */
	private static int 	MAX_REQUEST = 50;
	private List<String>friendIds	= null;
	/**
	 * Handshake flag: set in the background before publishing, cleared on the UI thread once the
	 * ids have been delivered.
	 */
	private boolean		Progressing	= false;
	private boolean		skip		= false;
	
	private IRequestFriends Call;
	
	public interface IRequestFriends
	{
		public void onCallBack(Exception taskEx);
		public void onReceiveFriends(List<String> friends);
	}
	
	public static class RequestFriendsException extends Exception
	{
		private static final long serialVersionUID = 1843814283324878732L;
		@Override
		public String getMessage()	{ return this.message; }
		
		final RequestFriendsTask task;
		private String message;
		
		public RequestFriendsException(RequestFriendsTask task, String message)
		{	super();
			this.task 	 = task;
			this.message = message;
		}
		
		public RequestFriendsException(RequestFriendsTask task, String message, Throwable throwable)
		{	super();
			this.task 	 = task;
			this.message = message;
			
			super.initCause(throwable);
		}
	}
	
	public RequestFriendsTask(IRequestFriends Call, CommonApplication app)
	{	super(app);
		this.Call = Call;
		MAX_REQUEST = Common.isDesignMode() ? 5 : 50;
	}
	
	/**
	 * Takes effect only at the end of the current batch. Example: a full batch of 50 at offset 0
	 * moves the offset to 50, and the next request passes offset 50 with size 5.
	 */
	public void setSkip()
	{	this.skip = true;
	}
	
	@Override
	protected Void doInBackground(Void... params)
	{
		try
		{	// 取得好友基本資料
			// 以 offset 分批取得，依據取得筆數(MAX_REQUEST)來決定是否退出回圈
			int offset		  = 0;
			boolean continued = true;
			
			while ( continued )
			{	List<FqlUserInfo> members = requestFbFriends(offset);
		        // Replaced each batch with the ids InsertAndUpdate returns, so the UI only sees
		        // the latest batch.
		        friendIds  = Common.getDBHelper().opUser().InsertAndUpdate(members);
		        
		        // A full batch means more rows may remain. Example: 50 rows at offset 0 leads to
		        // offset 50, while 37 rows stops paging.
		        if ( members.size() == MAX_REQUEST )
		        {	continued = true;
		        	offset = continued ? (offset + MAX_REQUEST) : offset;
		        }
		        else
		        {	continued = false;
		        }
		        // Empties the batch list before the next request.
		        for ( int i=members.size()-1; i>=0; i-- )
		        {	members.set(i, null);
		        	members.remove(i);
		        }
		        
		        if ( friendIds.size() != 0 )
		        {	// 通知主程序顯示
		        	Progressing = true;
		        	// The single null value is never read; onProgressUpdate uses friendIds
		        	// instead.
		        	this.publishProgress( new Integer[]{ null } );
		        	// Polling every 500 ms until the UI thread clears the flag keeps the next
		        	// batch from replacing friendIds while it is being delivered.
		        	while ( Progressing )
		        	{	Thread.sleep(500);
		        	}
		        }
		        
		        if ( skip )
		        {	MAX_REQUEST = Common.isDesignMode() ? 2 : 5;
		        }
			}
		}
		catch ( Exception ex )
		{	this.taskEx = ex;
		}

		return null;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values)
	{
    	super.onProgressUpdate(values);
    	
    	// Runs on the UI thread with the ids of the batch just stored.
    	Call.onReceiveFriends(friendIds);
		
		Progressing = false;
	}
	
	@Override
    protected void onPostExecute(Void result)
    {
		this.Call.onCallBack(taskEx);
    }
	
	private List<FqlUserInfo> requestFbFriends(int offset) throws RequestFriendsException
	{
		List<FqlUserInfo> 
		dest = new ArrayList<FqlUserInfo>();
		Bundle params = null;
		Request request = null;
    	Response response = null;
		Exception ex = null;
		GraphObject gro = null;
		
		tryCount = 0;
		
		try
    	{	// 取得好友基本資料
			params = new Bundle();
			params.putString("q", Fqls.getFriends(offset, MAX_REQUEST));
			while ( gro == null )
			{	if ( reauth )	{	Thread.sleep(1000); continue;	}
	    		
				Session session = Session.getActiveSession();
	    		request = new Request( session, "fql", params, HttpMethod.GET );
	    		response = request.executeAndWait();
				gro = response.getGraphObject();
				if ( gro == null )
				{	// 再次檢查看是不是過權問題
					tryCount++;
					taskEx = facebookTool.canReAuthorization(tryCount, request, response, app);
					if ( taskEx == null )
					{	reauth = true;
						new ReAuthorization(className, app).reauth(null, tryCount, reAuthFinished, new GraphObjectNullPointerException(request, response));
					}
					else
					{	throw new RequestFriendsException(this, fbLibrary.getMessage(request, response), taskEx);
					}
				}
			}
			
			// Each row of the data array becomes one FqlUserInfo, in response order.
			JSONArray jas = (JSONArray)gro.getProperty("data");
			for ( int i=0; i<jas.length(); i++ )
			{	dest.add(new FqlUserInfo(jas.getJSONObject(i)));
			}
    	}
    	catch ( Exception ex1 )
    	{	ex = ex1;
    	}
		
		// Any failure, including a refused reauthorization, leaves through this wrapper, which
		// carries a message built from the last request and response.
		if ( ex != null )
		{	throw new RequestFriendsException(this, fbLibrary.getMessage(request, response), ex); 
		}
		
		return dest;
	}
}
