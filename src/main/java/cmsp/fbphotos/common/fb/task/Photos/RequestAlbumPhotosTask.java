/*
 * Loads the photo records of one album page by page, 25 rows per FQL request, starting at an
 * offset the caller gives. Each page is written into the local photo database. The IDs that write
 * returns are handed to onReceivePhotos on the UI thread while the worker waits, then the next
 * page is fetched. Paging stops when a page comes back with fewer than 25 rows, or on an error,
 * and onCallBack finally reports the try count and any exception.
 */
package cmsp.fbphotos.common.fb.task.Photos;

import android.os.AsyncTask;
import android.os.Bundle;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.CommonApplication;
import cmsp.fbphotos.common.FacebookTask;
import cmsp.fbphotos.common.exception.GraphObjectNullPointerException;
import cmsp.fbphotos.common.facebookTool;
import cmsp.fbphotos.common.fb.model.FqlPhotoInfo;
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

public class RequestAlbumPhotosTask extends FacebookTask {
	/*
	 * 写真(のID)取得用
	 */

	private IRequestPhotos Call = null;
	private String userId = null;
	private String albumId = null;
	private int startOffset = 0;
	/**
	 * Replaced by each page's database write and read on the UI thread during onReceivePhotos; the
	 * worker does not change it until that callback has reset Progressing.
	 */
	private List<String> photoIds = null;
	/**
	 * Page size: a page of exactly this many rows means another page may follow.
	 */
	private static final int MAX_REQUEST = 25;
	private boolean Progressing = false;

	public int getStartOffset() {
		return startOffset;
	}

	public RequestAlbumPhotosTask(String _userId,
			String _albumId,
			int _startOffset,
			IRequestPhotos _call,
			CommonApplication _app) {
		super(_app);

		Call = _call;
		userId = _userId;
		albumId = _albumId;
		startOffset = _startOffset;
	}

	@Override
	protected Void doInBackground(Void... params) {

		try {

			Request request = null;
			List<FqlPhotoInfo> infos = new ArrayList<FqlPhotoInfo>();

			int offset = startOffset;
			boolean available = true;

			// A missing graph object leaves available true, so the same offset is requested again
			// after the retry handling.
			while (available) {

				if (taskEx != null) {
					break;
				}
				if (reauth) {
					Thread.sleep(1000);
					continue;
				}

				Response response = null;
				request = requestPhotoInfos(offset);
				response = request.executeAndWait();
				GraphObject go = response.getGraphObject();
				if (go == null) {
					tryCount++;
					// A non-null result stops the loop with that exception; otherwise
					// re-authorization is started and the loop waits on reauth.
					taskEx = facebookTool.canReAuthorization(tryCount, request, response, app);
					if (taskEx == null) {
						reauth = true;
						new ReAuthorization(className, app).reauth(null, tryCount, reAuthFinished,
								new GraphObjectNullPointerException(request, response));
					}
					continue;
				}

				JSONArray data = (JSONArray) go.getProperty("data");
				// infos is reused for every page, so it is cleared before the new rows are parsed.
				infos.clear();
				for (int count = 0; count < data.length(); count++) {
					JSONObject item = data.getJSONObject(count);
					infos.add(new FqlPhotoInfo(item));
				}
				photoIds = Common.getDBHelper().opPhoto().InsertAndUpdate(userId, albumId, infos);

				// For 60 photos from offset 0, the pages at 0 and 25 are full and the page at 50
				// returns 10 rows, which ends paging after three requests.
				available = (data.length() == MAX_REQUEST);
				if (available) {
					offset += MAX_REQUEST;
				}


				// Pages whose database write yields no IDs are not reported to the caller.
				if (photoIds.size() != 0) {
					Progressing = true;
					publishProgress(new Integer[] { null });
					while (Progressing) {
						Thread.sleep(500);
					}
				}

			}


		} catch (Exception e) {
			// The message carries only the album ID; the underlying failure is kept as the cause.
			taskEx = new RequestAlbumPhotosException("albumId=" + albumId, e);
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

		Call.onReceivePhotos(userId, albumId, photoIds);
		Progressing = false;
	}

	@Override
	protected void onPostExecute(Void v) {
		// リクエスト後に実行

		// Exception is Occurred?
		Call.onCallBack(this, userId, albumId, tryCount, taskEx);
	}

	private Request requestPhotoInfos(int offset) {
		// Read on every call, so each request, including retries, uses whatever session is active
		// at that moment.
		Session session = Session.getActiveSession();
		Bundle params = new Bundle();

		String fql;
		fql = FqlPhotoInfo.Fqls.getPhotoByAlbumId(albumId, offset, MAX_REQUEST);

		params.putString("q", fql);
		Request request = new Request(session, "fql", params, HttpMethod.GET);
		return request;

	}

	/*
	 * インターフェース
	 */
	public interface IRequestPhotos {
		// コールバックインターフェース

		/*
		 * 写真情報(ID）の受診した直後に実行される。
		 */
		void onReceivePhotos(String userId, String albumId, List<String> photoIds);
		/**
		 * trycount is the number of requests that returned no graph object.
		 */
		void onCallBack(AsyncTask<?, ?, ?> task, String userId, String albumId, int trycount, Exception ex);
	}

	/*
	 * 例外
	 */
	public class RequestAlbumPhotosException extends Exception {
		private static final long serialVersionUID = -125526445926760388L;
		private String message;
		@Override
		public String getMessage() {
			return message;
		}

		public RequestAlbumPhotosException(String _message) {
			message = _message;
		}
		public RequestAlbumPhotosException(String _message, Throwable _e) {
			message = _message;
			super.initCause(_e);
		}
	}
}
