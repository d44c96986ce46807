/*
 * Runs a blocking FQL query for one video through the Facebook SDK and re-authorizes the session
 * when a response has no graph object. On a null graph object the loop counts the try, and
 * facebookTool.canReAuthorization decides whether to give up. Otherwise it sets the static reauth
 * flag and starts a ReAuthorization whose callback clears the flag. Each pass then sleeps one
 * second until the flag drops, after which the loop retries. Any failure is rethrown as a
 * RequestVideoException built from the last request and response.
 */
package cmsp.fbphotos.common.fb.task.Videos;

import android.os.Bundle;

import cmsp.fbphotos.common.CommonApplication;
import cmsp.fbphotos.common.exception.GraphObjectNullPointerException;
import cmsp.fbphotos.common.exception.RequestVideoException;
import cmsp.fbphotos.common.exception.SourceException;
import cmsp.fbphotos.common.facebookTool;
import cmsp.fbphotos.common.fb.library.fbLibrary;
import cmsp.fbphotos.common.fb.model.FqlVideoInfo;
import cmsp.fbphotos.common.fb.task.ReAuthorization;
import cmsp.fbphotos.common.fb.task.ReAuthorization.IFinished;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;

import org.json.JSONArray;

public class videoTool
{
	protected static FqlVideoInfo getVideo(String videoId, CommonApplication app) throws Exception
	{
		Request request = null;
		Response response = null;
		try
		{
			FqlVideoInfo v = null;

			int tryCount = 0;
			GraphObject graphObject = null;

			String fql = FqlVideoInfo.Fqls.getSelectIdByVideoId(videoId);
			Bundle parameters = new Bundle();
			parameters.putString("q", fql);
			do
			{
				// A non-null graphObject means the previous pass got a response, so v is returned.
				// v is null unless "data" held exactly one row.
				if (graphObject != null)
					return v;
				if (!reauth)
				{
					Session session = Session.getActiveSession();
					request = new Request(session, "fql", parameters, HttpMethod.GET);
					response = request.executeAndWait();
					graphObject = response.getGraphObject();
					if (graphObject != null)
					{
						JSONArray aryPhoto = (JSONArray) graphObject.getProperty("data");
						if ((aryPhoto != null) && (aryPhoto.length() == 1))
							v = new FqlVideoInfo(aryPhoto.getJSONObject(0));
						else
							v = null;
					}
					else
					{
						tryCount++;
						SourceException reException = facebookTool.canReAuthorization(tryCount, request, response, app);
						if (reException != null)
							throw reException;
						// facebook REAUTH
						reauth = true;
						ReAuthorization reauth = new ReAuthorization("videoTool.getVideo", app);
						reauth.reauth(null, tryCount, reAuthFinished, new GraphObjectNullPointerException(request, response));
					}
				}
				else
					Thread.sleep(1000);// check later
			} while (true);
		}
		catch (Exception e)
		{
			throw new RequestVideoException(fbLibrary.getMessage(request, response), e);
		}
	}

	/**
	 * The flag is static, so a pending reauthorization holds every getVideo loop in its sleep
	 * branch, not just the one that started it.
	 */
	static boolean reauth = false;
	private static IFinished reAuthFinished = new IFinished()
	{
		@Override
		public void onCallBack(Object stateInfo, Exception error)
		{
			reauth = false;
		}
	};
}
