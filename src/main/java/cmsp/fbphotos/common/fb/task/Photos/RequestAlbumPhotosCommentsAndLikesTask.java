/*
 * Pages through the FQL rows of photo comment and like information for one album, 100 rows per
 * request, on a background thread. Each page is parsed into result and handed to the caller's
 * onProgress on the UI thread. The worker blocks until that callback returns, and only then
 * fetches the next page or reuses the list. A response without a graph object counts as a failed
 * try and may start re-authorization, during which the loop only waits. Completion or failure is
 * reported once through onCallBack.
 */
package cmsp.fbphotos.common.fb.task.Photos;

import android.os.AsyncTask;
import android.os.Bundle;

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

public class RequestAlbumPhotosCommentsAndLikesTask extends FacebookTask {

	private final int MAX_REQUEST = 100;

	private IRequestAlbumPhotosCommentsAndLikes call = null;
	private String albumId = null;
	/**
	 * Holds only the current page: it is cleared before each request and read by onProgress while
	 * the worker waits.
	 */
	private List<FqlPhotoCommentAndLikeInfo> result = new ArrayList<FqlPhotoCommentAndLikeInfo>();
	/**
	 * Set by the worker before publishing and reset by onProgressUpdate; the worker polls it every
	 * 500 ms so the next page cannot overwrite result during the callback.
	 */
	private boolean Progressing = false;

	public RequestAlbumPhotosCommentsAndLikesTask(IRequestAlbumPhotosCommentsAndLikes _call,
			String _albumId,
			CommonApplication _app) {
		super(_app);
		call = _call;
		albumId = _albumId;
	}

	public String getAlbumId() {
		return albumId;
	}

	@Override
	protected Void doInBackground(Void... params) {

		Request request = null;
		Response response = null;
		GraphObject go = null;
		int offset = 0;
		int limit = MAX_REQUEST;


		try {

			// The loop repeats while no graph object is held; a successful page sets go and then
			// clears it at the end to request the next offset.
			while (go == null) {

				if (taskEx != null) {
					break;
				}

				// While re-authorization is pending the loop sleeps in one-second steps without
				// sending requests; the flag must be cleared outside this method for fetching to
				// resume.
				if (reauth) {
					Thread.sleep(1000);
					continue;
				}

				result.clear();

				request = requestFqlPhotos(offset, limit);
				response = request.executeAndWait();
				go = response.getGraphObject();

				if (go == null) {
					tryCount++;
					// A non-null return ends the loop with that exception; null means another try
					// is allowed, so re-authorization starts with reAuthFinished as its completion
					// callback.
					taskEx = facebookTool.canReAuthorization(tryCount, request, response, app);
					if (taskEx == null) {
						reauth = true;
						new ReAuthorization(className, app).reauth(null, tryCount, reAuthFinished,
								new GraphObjectNullPointerException(request, response));
					}
					continue;
				}

				JSONArray data = (JSONArray) go.getProperty("data");
				for (int count = 0; count < data.length(); count++) {
					JSONObject item = data.getJSONObject(count);
					result.add(new FqlPhotoCommentAndLikeInfo(item));
				}

				Progressing = true;
				publishProgress(new Integer[] { null });
				while (Progressing) {
					Thread.sleep(500);
				}

				// A page with no rows ends the loop only after it has been published, so for 250
				// rows the requests use offsets 0, 100, 200 and 250, and the last onProgress
				// receives an empty list.
				if ((result.size() == 0) || (result.size() != data.length())) {
					break;
				}

				// The offset advances by the rows actually received, not by the limit.
				offset += result.size();

				// request the next page
				go = null;
			}


		} catch (Exception e) {
			// request and response may still be null here if the failure happened before the first
			// call returned.
			taskEx = new RequestAlbumPhotosCommentsAndLikesException(fbLibrary.getMessage(request, response), e);
		}

		return null;
	}


	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
	 */

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);

		// The list passed is the task's own result field, which is cleared before the next page.
		call.onProgress(albumId, result);
		Progressing = false;
	}

	@Override
	protected void onPostExecute(Void v) {
		// Exception is Occurred?
		call.onCallBack(this, albumId, taskEx);
	}

	private Request requestFqlPhotos(int offset, int limit) {
		Session session = Session.getActiveSession();

		String fql = FqlPhotoCommentAndLikeInfo.Fqls.getSelectByAlbumId(albumId, offset, limit);
		Bundle params = new Bundle();
		params.putString("q", fql);
		Request request = new Request(session, "fql", params, HttpMethod.GET);
		return request;
	}


	/*
	 * インターフェース
	 */

	public interface IRequestAlbumPhotosCommentsAndLikes {
		/*
		 * 写真のコメントといいね情報を受診した直後に実行される。
		 */

		void onProgress(String albumId, List<FqlPhotoCommentAndLikeInfo> results);
		void onCallBack(AsyncTask<?, ?, ?> task, String albumId, Exception taskEx);
	}
	/*
	 * 例外
	 */
	public class RequestAlbumPhotosCommentsAndLikesException extends Exception {
		private static final long serialVersionUID = 602554051367533649L;
		private String message;
		/**
		 * Returns only the stored message; the underlying failure is reachable through getCause.
		 */
		@Override
		public String getMessage() {
			return message;
		}

		public RequestAlbumPhotosCommentsAndLikesException(String _message) {
			message = _message;
		}
		public RequestAlbumPhotosCommentsAndLikesException(String _message, Throwable _e) {
			message = _message;
			super.initCause(_e);
		}
	}
}
