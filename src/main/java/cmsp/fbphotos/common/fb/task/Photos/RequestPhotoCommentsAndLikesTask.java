/*
 * Fetches the comment and like information of a single photo with one FQL query and, when a row
 * comes back, stores it in the local photo database. The loop exists only for retries: a response
 * without a graph object counts as a failed try and may start re-authorization, while any response
 * that has one ends the loop. The parsed row, or null, is passed to onCallBack together with any
 * exception.
 */
package cmsp.fbphotos.common.fb.task.Photos;

import android.os.AsyncTask;
import android.os.Bundle;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.CommonApplication;
import cmsp.fbphotos.common.FacebookTask;
import cmsp.fbphotos.common.exception.GraphObjectNullPointerException;
import cmsp.fbphotos.common.facebookTool;
import cmsp.fbphotos.common.fb.library.fbLibrary;
import cmsp.fbphotos.common.fb.model.FqlPhotoCommentAndLikeInfo;
import cmsp.fbphotos.common.fb.task.ReAuthorization;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestPhotoCommentsAndLikesTask extends FacebookTask {
	/*
	 * 指定されたPhotoIdの、コメント、いいね情報をフォトDBに格納する
	 */

	private IRequestPhotoCommentsAndLikes call = null;
	private String photoId = null;
	/**
	 * Stays null when the query returns no rows or fails, and the callback then receives null.
	 */
	private FqlPhotoCommentAndLikeInfo result = null;

	public RequestPhotoCommentsAndLikesTask(IRequestPhotoCommentsAndLikes _call,
			String _PhotoId,
			CommonApplication _app) {

		super(_app);
		call = _call;
		photoId = _PhotoId;
	}

	public String getPhotoId() {
		return photoId;
	}

	@Override
	protected Void doInBackground(Void... params) {

		Request request = null;
		Response response = null;
		GraphObject go = null;

		try {

			// Successful responses leave through the break below, so the loop repeats only on the
			// retry path.
			while (go == null) {

				if (taskEx != null) {
					break;
				}
				if (reauth) {
					Thread.sleep(1000);
					continue;
				}

				// PhotoIDからのFQL
				Session session = Session.getActiveSession();
				String fql = FqlPhotoCommentAndLikeInfo.Fqls.getSelectByPhotoId(photoId);

				Bundle fbParams = new Bundle();
				fbParams.putString("q", fql);
				request = new Request(session, "fql", fbParams, HttpMethod.GET);
				response = request.executeAndWait();
				go = response.getGraphObject();

				if (go == null) {
					tryCount++;
					// A non-null return ends the task with that exception; otherwise the loop
					// waits for re-authorization before resending.
					taskEx = facebookTool.canReAuthorization(tryCount, request, response, app);
					if (taskEx == null) {
						reauth = true;
						new ReAuthorization(className, app).reauth(null, tryCount, reAuthFinished,
								new GraphObjectNullPointerException(request, response));
					}
					continue;
				}

				JSONArray data = (JSONArray) go.getProperty("data");
				// Only the first row is used; an empty result skips the database update and leaves
				// result null.
				if (data.length() != 0) {
					JSONObject item = data.getJSONObject(0);
					result = new FqlPhotoCommentAndLikeInfo(item);

					// Update takes a list, so the single row is wrapped in a one-element list.
					List<FqlPhotoCommentAndLikeInfo> infos = new ArrayList<FqlPhotoCommentAndLikeInfo>();
					infos.add(result);
					Common.getDBHelper().opPhoto().Update(infos);
				}

				break;

			}

		} catch (Exception e) {
			// request and response may be null if the failure came before the query returned.
			taskEx = new RequestPhotoCommentsAndLikesException(fbLibrary.getMessage(request, response), e);
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void v) {
		// リクエスト後に実行

		// Exception is Occurred?
		call.onCallBack(this, photoId, result, taskEx);
	}


	/*
	 * インターフェース
	 */

	public interface IRequestPhotoCommentsAndLikes {
		/*
		 * 写真のコメントといいね情報を受診した直後に実行される。
		 */
		void onCallBack(AsyncTask<?, ?, ?> task, String photoId, FqlPhotoCommentAndLikeInfo result, Exception ex);
	}
	/*
	 * 例外
	 */
	public class RequestPhotoCommentsAndLikesException extends Exception {
		private static final long serialVersionUID = -4616909332070855407L;
		private String message;
		@Override
		public String getMessage() {
			return message;
		}

		public RequestPhotoCommentsAndLikesException(String _message) {
			message = _message;
		}
		public RequestPhotoCommentsAndLikesException(String _message, Throwable _e) {
			message = _message;
			super.initCause(_e);
		}
	}
}
