/*
 * Loads one share by post id on a background thread and stores it for a user. doInBackground asks
 * shareTool.getShare for the share, wraps it in a one-item list for the share table's
 * InsertAndUpdate and keeps the UpdateInfo that comes back. onPostExecute then hands the user id,
 * post id, that result, the caller's state object and any caught exception to the IRequestShare
 * callback.
 */
package cmsp.fbphotos.common.fb.task.Share;

import android.os.AsyncTask;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.CommonApplication;
import cmsp.fbphotos.common.fb.model.FqlShareInfo;
import cmsp.fbphotos.db.UpdateInfo;
import cmsp.fbphotos.db.enStateType;

import java.util.ArrayList;
import java.util.List;

/**
 * 單一載入分享資訊
 *
 */
public class RequestShareTask extends AsyncTask<Void, Integer, Void> {

	private CommonApplication app;
	private IRequestShare Call;
	private UpdateInfo updateShare = null;
	private Exception taskEx = null;
	/**
	 * Opaque object returned unchanged in the callback so the caller can match a result to its
	 * request.
	 */
	private Object state;
	private String userId;
	private String postId;

	/**
	 * 宣告 request share
	 * 
	 * @param share
	 *            通訊接受者
	 * @param userId
	 *            使用者
	 * @param postId
	 *            postId
	 * @param state
	 *            跟著物件被傳回
	 * @param application
	 */
	public RequestShareTask(IRequestShare share, String userId,
			String postId, Object state, CommonApplication application) {
		this.app = application;
		this.Call = share;
		this.userId = userId;
		this.postId = postId;
		this.state = state;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		try {
			// read &save share
			FqlShareInfo facebookShare = shareTool.getShare(this.postId,
					this.app);
			if (facebookShare != null) {
				List<FqlShareInfo> tempShares = new ArrayList<FqlShareInfo>();
				tempShares.add(facebookShare);
				List<UpdateInfo> lstUpdateShares = Common.getDBHelper()
						.opShare().InsertAndUpdate(this.userId, tempShares);
				// When InsertAndUpdate returns anything other than exactly one UpdateInfo, a
				// None-state entry for the post id is reported instead.
				if (lstUpdateShares.size() == 1) {
					this.updateShare = lstUpdateShares.get(0);
				} else {
					this.updateShare = new UpdateInfo(this.postId,
							enStateType.None, null);
				}
			} else {
				// A null share from getShare means no single matching row came back; the callback
				// then gets a null updateShare and no exception.
				this.updateShare = null;
			}
		} catch (Exception ex) {
			// Every failure, including the exception thrown by getShare, is wrapped with an empty
			// message and delivered through the callback rather than thrown.
			this.taskEx = new RequestShareException("", ex);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void bitmap) {
		// Runs on the UI thread after doInBackground, so the callback may touch views.
		this.Call.onCallBack(this, this.userId, this.postId, this.updateShare,
				this.state, this.taskEx);
	}

	public interface IRequestShare {
		public void onCallBack(AsyncTask<?, ?, ?> task, String userId,
				String postId, UpdateInfo updateShare, Object state, Exception ex);
	}

	/**
	 * Inner non-static class, so each instance holds its task; getMessage returns the stored
	 * message, and the two-argument constructor attaches the cause through initCause.
	 */
	public class RequestShareException extends Exception {
		private static final long serialVersionUID = 1954413667626300556L;
		private String message;

		@Override
		public String getMessage() {
			return this.message;
		}

		public RequestShareException(String message) {
			super();
			this.message = message;
		}

		public RequestShareException(String message, Throwable throwable) {
			super();
			this.message = message;
			super.initCause(throwable);
		}
	}

}
