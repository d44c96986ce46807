/*
 * Fetches a single share by post id through a blocking FQL request, and retries after
 * re-authorization when the response has no GraphObject. The static reauth flag is shared by every
 * caller of getShare: it is set before ReAuthorization starts and cleared by the reAuthFinished
 * callback. While the flag is set, the loop sleeps a second at a time instead of sending requests.
 * Every failure leaves as a RequestShareException carrying fbLibrary's message for the last
 * request and response.
 */
package cmsp.fbphotos.common.fb.task.Share;

import android.os.Bundle;

import cmsp.fbphotos.common.CommonApplication;
import cmsp.fbphotos.common.exception.GraphObjectNullPointerException;
import cmsp.fbphotos.common.exception.RequestShareException;
import cmsp.fbphotos.common.facebookTool;
import cmsp.fbphotos.common.fb.library.fbLibrary;
import cmsp.fbphotos.common.fb.model.FqlShareInfo;
import cmsp.fbphotos.common.fb.task.ReAuthorization;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;

import org.json.JSONArray;

public class shareTool {
	/**
	 * Static, so one re-authorization in progress pauses every thread inside getShare until
	 * reAuthFinished clears it.
	 */
	static boolean reauth = false;

	/**
	 * Returns null unless the data array holds exactly one row; it blocks the calling thread
	 * through executeAndWait and Thread.sleep.
	 */
	protected static FqlShareInfo getShare(String post_id,
			CommonApplication application) throws RequestShareException {
		FqlShareInfo fbShare = null;
		Exception outInnerException = null;
		int tryCount = 0;
		Request fqlRequest = null;
		Response fqlResponse = null;
		try {
			String fql = FqlShareInfo.Fqls.getFqlByPostId(post_id);
			// Built once and reused for every retry.
			Bundle bundle = new Bundle();
			bundle.putString("q", fql);
			boolean readFinished = false;
			while (!readFinished) {
				if (reauth == false) {
					Session activeSession = Session.getActiveSession();
					fqlRequest = new Request(activeSession, "fql", bundle,
							HttpMethod.GET);
					fqlResponse = fqlRequest.executeAndWait();
					GraphObject go = fqlResponse.getGraphObject();
					if (go != null) {
						// parse response
						fbShare = null;
						readFinished = true;
						JSONArray jaAlbum = (JSONArray) go.getProperty("data");
						// take the row only if exactly one came back
						if (jaAlbum != null && jaAlbum.length() == 1) {
							fbShare = new FqlShareInfo(
									jaAlbum.getJSONObject(0));
						}
					} else {
						// canReAuthorization returns an exception once no further try is allowed;
						// it is thrown here and rewrapped by the catch below.
						tryCount++;
						outInnerException = facebookTool.canReAuthorization(
								tryCount, fqlRequest, fqlResponse, application);
						if (outInnerException != null) {
							throw outInnerException;
						}
						reauth = true;
						ReAuthorization reauth = new ReAuthorization(
								"shareTool.getShare", application);
						Exception beyondAnswer = new GraphObjectNullPointerException(
								fqlRequest, fqlResponse);
						reauth.reauth(null, tryCount, reAuthFinished,
								beyondAnswer);
					}
				} else {
					// wait for reauth;
					Thread.sleep(1000);
				}
			}
		} catch (Exception ex) {
			// Also catches the exception thrown above; fqlRequest and fqlResponse are still null
			// if the failure came before the first request.
			outInnerException = ex;
			String message = fbLibrary
					.getMessage(fqlRequest, fqlResponse);
			throw new RequestShareException(message, outInnerException);
		}
		return fbShare;
	}

	/**
	 * Clearing the static flag lets every sleeping getShare loop send its request again.
	 */
	static private ReAuthorization.IFinished reAuthFinished = new ReAuthorization.IFinished() {
		@Override
		public void onCallBack(Object task, Exception ex) {
			reauth = false;
		}
	};
}
