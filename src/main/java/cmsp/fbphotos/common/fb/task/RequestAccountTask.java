/*
 * Runs in the background to fetch the logged-in user's own profile with an FQL query, then hands
 * the result or error to an IRequestAccount callback on the UI thread. doInBackground repeats the
 * request until it gets a graph object. When the response fails, it asks facebookTool whether
 * another reauthorization is allowed for the current try count. If one is allowed, it starts
 * ReAuthorization and polls the inherited reauth flag each second until it clears, then retries
 * with the new active session. If none is allowed, the returned exception is left in taskEx and
 * ends the loop.
 */
package cmsp.fbphotos.common.fb.task;

import android.os.Bundle;

import cmsp.fbphotos.common.CommonApplication;
import cmsp.fbphotos.common.FacebookTask;
import cmsp.fbphotos.common.exception.GraphObjectNullPointerException;
import cmsp.fbphotos.common.facebookTool;
import cmsp.fbphotos.common.fb.library.fbLibrary;
import cmsp.fbphotos.common.fb.model.FqlMeInfo;
import cmsp.fbphotos.common.fb.model.FqlMeInfo.Fqls;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;

import org.json.JSONArray;

public class RequestAccountTask extends FacebookTask
{
	private IRequestAccount Call = null;
	private FqlMeInfo fbUser = null;
	
	public interface IRequestAccount
	{
		public void onCallBack(RequestAccountTask task, FqlMeInfo fbUser, Exception ex);
	}
	
	public static class RequestAccountException extends Exception
	{
		private static final long serialVersionUID = -5145838145605309887L;
		@Override
		public String getMessage() { return message; }
		
		final RequestAccountTask task;
		private String message;
		
		public RequestAccountException(RequestAccountTask task, String message )
		{	super();
			this.task    = task;
			this.message = message;
		}
		
		public RequestAccountException(RequestAccountTask task, String message, Throwable throwable )
		{	super();
			this.task    = task;
			this.message = message;
			super.initCause(throwable);
		}
	}
	
	public RequestAccountTask(IRequestAccount Call, CommonApplication app)
	{	super(app);
		this.Call = Call;
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		Response response = null;
		GraphObject gro = null;
		Request request = null;
		Exception ex = null;
		try
		{	// 取得本人基本資料
			Session session;
			Bundle params2 = new Bundle();
			params2.putString("q", String.format(Fqls.getSelectByMe()));
			
			// A non-null response whose data does not hold exactly one row still ends the loop
			// after the else branch, leaving fbUser null.
			while ( gro == null )
			{
				// taskEx is set when canReAuthorization refused another attempt.
				if ( taskEx != null )	break;
				// While reauthorization is pending, each pass sleeps one second and skips the
				// request.
				if ( reauth )	{	Thread.sleep(1000); continue;	}
				session = Session.getActiveSession();
				request = new Request( session, "fql", params2, HttpMethod.GET );
				response = request.executeAndWait();
				gro = response.getGraphObject();
				if ( gro != null && ((JSONArray)gro.getProperty("data")).length() == 1 )
				{	// 分析內容
					JSONArray data = (JSONArray)gro.getProperty("data");
					fbUser = new FqlMeInfo(data.getJSONObject(0));
				}
				else
				{	// 再次檢查看是不是過權問題
					// canReAuthorization decides from this growing count whether a further
					// reauthorization is allowed.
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
		
		// Any thrown failure is wrapped with a message built from the last request and response;
		// both are still null if the failure came before the first request.
		if ( ex != null )
		{	super.taskEx = new RequestAccountException(RequestAccountTask.this, fbLibrary.getMessage(request, response), ex); 
		}

		return null;
	}

	@Override
    protected void onPostExecute(Void result)
    {
		// Runs on the UI thread; fbUser and taskEx may each be null.
		Call.onCallBack(RequestAccountTask.this, fbUser, taskEx);
    }
}
