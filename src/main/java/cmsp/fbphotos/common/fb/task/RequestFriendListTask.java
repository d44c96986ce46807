/*
 * Fetches the user's friend lists and their members, attaches member ids to each list, drops lists
 * with no members and puts them in display order. doInBackground calls requestFbFriendLists and
 * then requestFriendListMembers. Each uses the same loop: retry until a graph object arrives,
 * start ReAuthorization and wait while the inherited reauth flag is set, and stop once taskEx is
 * set. Each request resets tryCount, so each gets its own retry count. The ordered list, or the
 * error in taskEx, reaches the IRequestFriendList callback on the UI thread.
 */
package cmsp.fbphotos.common.fb.task;

import android.os.AsyncTask;
import android.os.Bundle;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.CommonApplication;
import cmsp.fbphotos.common.FacebookTask;
import cmsp.fbphotos.common.exception.GraphObjectNullPointerException;
import cmsp.fbphotos.common.facebookTool;
import cmsp.fbphotos.common.fb.library.fbLibrary;
import cmsp.fbphotos.common.fb.model.fbFriendListInfo;
import cmsp.fbphotos.common.fb.model.fbMemberInfo;
import cmsp.fbphotos.common.fb.model.fbParseTool;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;

import java.util.List;

import org.json.JSONArray;

public class RequestFriendListTask extends FacebookTask
{
	private IRequestFriendList Call = null;
	/**
	 * Written in the background and read in onPostExecute; null when the list request failed.
	 */
	List<fbFriendListInfo> result;
	
	public interface IRequestFriendList
	{
		public void onCallBack(AsyncTask<?, ?, ?> task, List<fbFriendListInfo> result, Exception ex);
	}
	
	public static class RequestFriendListException extends Exception
	{
		private static final long serialVersionUID = 4042124813827307660L;
		@Override
		public String getMessage() { return message; }
		
		final RequestFriendListTask task;
		private String message;
		
		public RequestFriendListException(RequestFriendListTask task, String message )
		{	super();
			this.task 	 = task;
			this.message = message;
		}
		
		public RequestFriendListException(RequestFriendListTask task, String message, Throwable throwable )
		{	super();
			this.task 	 = task;
			this.message = message;
			super.initCause(throwable);
		}
	}
	
	public RequestFriendListTask(IRequestFriendList Call, CommonApplication app)
	{	super(app);
		this.Call = Call;
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		try
		{	result = requestFbFriendLists();
			
			int index;
			List<fbMemberInfo> members = requestFriendListMembers();
			// If the list request set taskEx, the member request breaks out at once and returns
			// null, so this check also avoids iterating a null members list.
			if ( taskEx != null )	return null;
			
			for ( fbMemberInfo mi : members )
			{	index = fbLibrary.findFriendListIndexById(result, mi.flid);
				if ( index != -1 )
				{	result.get(index).memberIds.add(mi.uid);
				}
			}
			
			fbFriendListInfo certain = null;
			fbFriendListInfo family = null;
			fbFriendListInfo closeFriends = null;
			
			// 清除空的對象，順便找出 family、close_friends、acquaintances 三個對象
			index = result.size() - 1;
			while ( index >= 0 )
			{
				if ( result.get(index).memberIds.size() == 0 )
				{	result.remove(index);
				}
				else
				{	fbFriendListInfo item = result.get(index);
				
					if ( item.list_type.equals("family") )
					{	family = item;
						result.remove(index);
					}
					else if ( item.list_type.equals("close_friends") )
					{	closeFriends = item;
						result.remove(index);
					}
					else if ( item.list_type.equals("acquaintances") )
					{	// 認識的人，移到最後
						certain = item;
						result.remove(index);
					}
				}
				index--;
			}
				
			// Example: nonempty lists [A, family, B, acquaintances, close_friends] become [A, B]
			// after the loop. close_friends is inserted at 0 first, then family at 0, then
			// acquaintances is appended, giving [family, close_friends, A, B, acquaintances]. The
			// insert order is what puts family ahead of close_friends.
			if ( closeFriends != null )	result.add(0, closeFriends);
			if ( family       != null )	result.add(0, family);
			if ( certain      != null )	result.add(result.size(), certain);				
		}
		catch ( Exception ex )
		{	super.taskEx = ex;
		}		

		return null;
	}
	
	@Override
    protected void onPostExecute(Void result)
    {
		Call.onCallBack(RequestFriendListTask.this, this.result, taskEx);
    }
	
	private List<fbFriendListInfo> requestFbFriendLists() throws RequestFriendListException
	{
		List<fbFriendListInfo> tmpFLs = null;
		Response response = null;
		GraphObject gro = null;
		Request request = null;
		Bundle params = null;
		Session session;
		Exception ex = null;
		
		tryCount = 0;
		
		try
		{	
			params = new Bundle();
	        // A limit of 9999 from offset 0 fetches all lists in one page.
	        params.putString("fields", "id,name,list_type");
		    params.putString("limit", "9999");
		    params.putString("offset", "0");
	
		    while ( gro == null )
			{
				if ( taskEx != null )	break;
				if ( reauth )	{	Thread.sleep(1000); continue;	}
		    	session = Session.getActiveSession();
		    	request = new Request(session, "/me/friendlists", params, HttpMethod.GET);
		    	response = request.executeAndWait();
		    	gro = response.getGraphObject();
		    	// Any non-null graph object ends the loop and its data array is parsed; a missing
		    	// data property makes the parse input null.
		    	if ( gro != null )
		    	{	
			    	JSONArray jas = (JSONArray)gro.getProperty("data");
			    	tmpFLs = fbParseTool.getInstance().parseFriendLists(jas);
		    	}
		    	else
		    	{	// 檢查是否需要過權
		    		// Only a null graph object counts as a failed try.
		    		tryCount++;
		    		taskEx = facebookTool.canReAuthorization(tryCount, request, response, app);
		    		if ( taskEx == null )
		    		{	reauth = true;
		    			new ReAuthorization(className, app).reauth(null, tryCount, reAuthFinished, new GraphObjectNullPointerException(request, response));
		    		}
		    	}
			}
		}
		catch ( Exception ex1 )
		{	ex = ex1;
		}
		
		// The wrapped message comes from the last request and response, which may be null if the
		// failure came before a request was sent.
		if ( ex != null )
		{	throw new RequestFriendListException(this, fbLibrary.getMessage(request, response), ex); 
		}
		
	    return tmpFLs;
	}
	

	private List<fbMemberInfo> requestFriendListMembers() throws RequestFriendListException
	{
		List<fbMemberInfo>
		tmpMembers = null;
    	GraphObject gro = null;
		Response response = null;
		Request request = null;
		Bundle params = null;
    	Session session;
    	
    	Exception ex = null;
    	
		// Example with login id 123: "SELECT uid, flid FROM friendlist_member WHERE flid IN
		// (SELECT flid FROM friendlist WHERE owner=123) LIMIT 0,9999".
		String fql  = "SELECT uid, flid FROM friendlist_member WHERE flid IN (";
		       fql += "SELECT flid FROM friendlist WHERE owner=" + Common.getFacebook().getLoginUser().getId();
		       fql += ") ";
		       fql += "LIMIT 0,9999";
		
		tryCount = 0;
		
		try
		{	// 取得本人之朋友清冊
			params = new Bundle();
			params.putString("q", fql);
	
			while ( gro == null )
			{
				if ( taskEx != null )	break;
				if ( reauth )	{	Thread.sleep(1000); continue;	}
	    		session = Session.getActiveSession();		
		        request = new Request(session, "/fql", params, HttpMethod.GET);
		        response = request.executeAndWait();
		        gro = response.getGraphObject();
		    	
		    	if ( gro != null )
		    	{	
			    	JSONArray jas = (JSONArray)gro.getProperty("data");
			    	tmpMembers = fbParseTool.getInstance().parseMembers(jas);
		    	}
		    	else
		    	{	// 檢查是否需要過權
		    		tryCount++;
		    		taskEx = facebookTool.canReAuthorization(tryCount, request, response, app);
		    		if ( taskEx == null )
		    		{	reauth = true;
		    			new ReAuthorization(className, app).reauth(null, tryCount, reAuthFinished, new GraphObjectNullPointerException(request, response));
		    		}
		    	}
			}
		}
		catch ( Exception ex1 )
		{	ex = ex1;
		}
		
		if ( ex != null )
		{	throw new RequestFriendListException(this, fbLibrary.getMessage(request, response), ex); 
		}
		// null when the loop ended because taskEx was set.
		return tmpMembers;
	}
}
