/*
 * Looks up the object_id of one photo with an FQL query built from the requested ID. It returns
 * that ID through onCallBack along with the caller's state object. The query is built once and
 * resent on each retry, and retries and re-authorization follow the pattern used by the other
 * photo tasks. fbPhotoId is set only when the query returns exactly one row.
 */
package cmsp.fbphotos.common.fb.task.Photos;

import android.os.AsyncTask;
import android.os.Bundle;

import cmsp.fbphotos.common.CommonApplication;
import cmsp.fbphotos.common.FacebookTask;
import cmsp.fbphotos.common.exception.GraphObjectNullPointerException;
import cmsp.fbphotos.common.facebookTool;
import cmsp.fbphotos.common.fb.library.fbLibrary;
import cmsp.fbphotos.common.fb.model.FqlPhotoInfo;
import cmsp.fbphotos.common.fb.task.ReAuthorization;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestPhotoIdTask extends FacebookTask {
	/*
	 * オブジェクトID取得用
	 */

	//interface
	private IRequestPhotoId Call = null;
	private String requestId = null;
	private String fbPhotoId = null;
	/**
	 * Opaque value from the caller, never read here and handed back unchanged in onCallBack so the
	 * caller can match the answer to its request.
	 */
	private Object state = null;

	/*
	 * fb.objectId の取得
	 */

	public RequestPhotoIdTask(IRequestPhotoId _call,
			String _requestId,
			Object _state,
			CommonApplication _app) {

		super(_app);
		
		Call = _call;
		requestId = _requestId;
		state = _state;
	}

	@Override
	protected Void doInBackground(Void... params) {

		Request request = null;
		Response response = null;
		GraphObject go = null;

		try {

			// Built before the loop, so every retry sends the same parameters Bundle.
			String fql = FqlPhotoInfo.Fqls.getIdByPhotoId(requestId);
			Bundle fbParams = new Bundle();
			fbParams.putString("q", fql);

			// Any response carrying a graph object ends the loop, whether or not a row was found.
			while (go == null) {
				if (taskEx != null) {
					break;
				}
				if (reauth) {
					Thread.sleep(1000);
					continue;
				}

				Session session = Session.getActiveSession();
				request = new Request(session, "fql", fbParams, HttpMethod.GET);
				response = request.executeAndWait();
				go = response.getGraphObject();
				if (go == null) {
					tryCount++;
					// A non-null return ends the loop with that exception; null starts
					// re-authorization and the loop waits on reauth.
					taskEx = facebookTool.canReAuthorization(tryCount, request, response, app);
					if (taskEx == null) {
						reauth = true;
						new ReAuthorization(className, app).reauth(null, tryCount, reAuthFinished,
								new GraphObjectNullPointerException(request, response));
					}
					continue;
				}

				JSONArray data = (JSONArray) go.getProperty("data");
				// Zero rows and more than one row both leave fbPhotoId null.
				if (data.length() == 1) {
					//fqlでIDがある場合
					JSONObject fbObj = data.getJSONObject(0);
					fbPhotoId = fbObj.getString("object_id");
					// 写真のオブジェクトIDを返す
				} else {
					//fqlでIDがない場合
					fbPhotoId = null;
				}
			}

		} catch (Exception e) {
			// request and response may be null if the failure came before the query returned.
			taskEx =
					new RequestPhotoIdException(fbLibrary.getMessage(request, response), e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void v) {
		// リクエスト後に実行

		Call.onCallBack(this, requestId, fbPhotoId, state, taskEx);
	}

	/*
	 * 例外
	 */
	public class RequestPhotoIdException extends Exception {

		private static final long serialVersionUID = 8222666756414816473L;
		private String message;
		@Override
		public String getMessage() {
			return message;
		}
		public RequestPhotoIdException(String _message) {
			message = _message;
		}
		public RequestPhotoIdException(String _message, Throwable _e) {
			message = _message;
			super.initCause(_e);
		}
	}

	/*
	 * インターフェース
	 */

	public interface IRequestPhotoId {
		// コールバックインターフェース

		/*
		 * 取得したいPhotoIdのオブジェクトIDを受信した直後に実行される。
		 */
		void onCallBack(AsyncTask<?, ?, ?> task, String requestId, String fbPhotoId, Object state, Exception taskEx);
	}
}
