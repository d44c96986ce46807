/*
 * Reads a user's posts newer than a stored since-time, fetches share details for each page with an
 * FQL query, and stores them. The since-time comes from the user row, or, when that is 0, from the
 * newest saved share minus one. Pages are requested at offsets growing by 100 until an empty page
 * arrives; only then is the since-time moved to the created time of the first post of the first
 * page. Null Graph responses start re-authorization and the loop waits on the inherited reauth
 * flag. The collected UpdateInfo list and any error go to IRequestShares.onCallBack.
 */
package cmsp.fbphotos.common.fb.task.Share;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.CommonApplication;
import cmsp.fbphotos.common.FacebookTask;
import cmsp.fbphotos.common.dateTool;
import cmsp.fbphotos.common.exception.DebugRequestUserSharesException;
import cmsp.fbphotos.common.exception.GraphObjectNullPointerException;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.facebookTool;
import cmsp.fbphotos.common.fb.model.FqlShareInfo;
import cmsp.fbphotos.common.fb.model.fbPostInfo;
import cmsp.fbphotos.common.fb.task.ReAuthorization;
import cmsp.fbphotos.db.UpdateInfo;
import cmsp.fbphotos.db.dbUser;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 讀取新的分享資訊
 *
 */
public class RequestUserRecentSharesTask extends FacebookTask {
	private IRequestShares Call;
	private List<UpdateInfo> updateShares = new ArrayList<UpdateInfo>();
	private static final int POST_MAX_REQUEST = 100;
	private String userId = null;

	/**
	 * @param userId
	 *            使用者ID
	 * @param shares
	 *            通訊接受者
	 * @param application
	 */
	public RequestUserRecentSharesTask(String userId,
			IRequestShares shares, CommonApplication application) {
		super(application);
		this.Call = shares;
		this.userId = userId;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		try {
			dbUser user = Common.getDBHelper().opUser().getRow(this.userId);
			long sinceTime;
			if (user.getShareViewRecentSinceTime() == 0) {
				// no stored since-time: start from the last saved share
				long lastTime = Common.getDBHelper().opShare()
						.getLastShare(this.userId).getCreatedTime() - 1;
				sinceTime = dateTool.getUnixTimeFromTimeInMillis(lastTime);
			} else {
				// The stored value is used without subtracting one, unlike the until-time in the
				// older-shares task.
				sinceTime = user.getShareViewRecentSinceTime();
			}
			// Keeps the first post of the first page; its created time becomes the next
			// since-time.
			fbPostInfo lastPostInfo = null;
			boolean readFinished = false;
			// Running count of fetched posts, used only in the debug log.
			long sumReadPost = 0;
			// Grows by POST_MAX_REQUEST for each page read: 0, 100, 200 and so on.
			int offset = 0;
			if (Common.isDesignMode()) {
				Log.d(PackageUtil.TagName, String.format(
						"%s:userId=%s,recentTime=%d,sinceTime=%d",
						this.className, this.userId,
						user.getShareViewRecentSinceTime(), sinceTime));
			}
			// Unlike the older-shares loop, a stored batch does not end this one; only an empty
			// page or a set taskEx stops it.
			while (!readFinished && taskEx == null) {
				if (reauth == false) {
					// read posts
					Request request = getPostRequestUseUntil(offset, sinceTime);
					Response response = request.executeAndWait();
					GraphObject go = response.getGraphObject();
					if (go != null) {
						List<String> postIds = new ArrayList<String>();
						JSONArray jaPost = (JSONArray) go.getProperty("data");
						if (Common.isDesignMode()) {
							Log.d(PackageUtil.TagName, String.format(
									"%s:userId=%s,jaPost=%d", this.className,
									this.userId, jaPost.length()));
						}
						if (jaPost.length() != 0) {
							sumReadPost = sumReadPost + jaPost.length();
							for (int ii = 0; ii < jaPost.length(); ii++) {
								JSONObject jPost = jaPost.getJSONObject(ii);
								fbPostInfo postInfo = new fbPostInfo(jPost);
								// posts of type 3 are skipped
								if (postInfo.type != 3) {
									postIds.add(postInfo.id);
								}
							}
							// If every post on the page was type 3, no FQL call is made, but the
							// offset still advances.
							if (postIds.size() != 0) {
								if (Common.isDesignMode()) {
									Log.d(PackageUtil.TagName, String
											.format("%s:request stream userId=%s,postIds=%s",
													this.className,
													this.userId,
													postIds.size()));
								}
								// read share
								Bundle params = new Bundle();
								params.putString("q",
										FqlShareInfo.Fqls.getFqlByPostId(postIds));
								Session session = Session.getActiveSession();
								final Request req = new Request(session, "fql",
										params, HttpMethod.GET);
								response = req.executeAndWait();
								GraphObject goFql = response.getGraphObject();
								if (goFql != null) {
									List<FqlShareInfo> liShares = new ArrayList<FqlShareInfo>();
									JSONArray jaFql = (JSONArray) goFql
											.getProperty("data");
									for (int iii = 0; iii < jaFql.length(); iii++) {
										FqlShareInfo fqlShare = new FqlShareInfo(
												jaFql.getJSONObject(iii));
										// media type 3 is an unknown share type
										if (fqlShare.mediaType != 3) {
											liShares.add(fqlShare);
											if (Common.isDesignMode()) {
												Log.d(PackageUtil.TagName,
														String.format(
																"%s:share type is %d user=%s,postId=%s,postTime=%d,loop=(%d/%d)",
																this.className,
																fqlShare.mediaType,
																this.userId,
																fqlShare.post_id,
																fqlShare.created_time,
																iii,
																sumReadPost));
											}
										} else {
											String message = String
													.format("Share type is unknown:user=%s,postId=%s",
															this.userId,
															fqlShare.post_id);
											DebugRequestUserSharesException exception = new DebugRequestUserSharesException(
													message);
											exceptionTool.ignoreException(
													this.app, exception, null,
													false);
										}
									}
									// update share to db
									List<UpdateInfo> lstUpdateShare = Common
											.getDBHelper().opShare()
											.InsertAndUpdate(this.userId,
													liShares);
									// Entries from every page pile up here and stay in the list
									// even if a later page fails.
									this.updateShares.addAll(lstUpdateShare);
								} else {
									// keep the since-time so these posts are read again
									this.taskEx = new RequestUserRecentSharesException(
											"userId=" + this.userId,
											new GraphObjectNullPointerException(
													req, response));
									// Entries already gathered from earlier pages still reach the
									// callback together with taskEx.
									break;
								}
							}
							// Set only once, from the first page, so later pages cannot replace
							// it.
							if (lastPostInfo == null) {
								lastPostInfo = new fbPostInfo(
										jaPost.getJSONObject(0));
							}
							offset = offset + POST_MAX_REQUEST;
						} else {
							// nothing share has been read;
							if (lastPostInfo != null) {
								Common.getDBHelper().opUser()
										.UpdateShareViewRecentSinceTime(
												this.userId,
												lastPostInfo.created_time);
							}
							readFinished = true;

						}
					} else {
						// A null GraphObject counts as a failed try; a non-null result from
						// canReAuthorization ends the loop.
						tryCount++;
						taskEx = facebookTool.canReAuthorization(tryCount,
								request, response, this.app);
						if (taskEx == null) {
							// Set before ReAuthorization starts so the loop sleeps instead of
							// resending; the local variable declared next shadows the field.
							reauth = true;
							ReAuthorization reauth = new ReAuthorization(
									this.className, this.app);
							Exception beyondAnswer = new GraphObjectNullPointerException(
									request, response);
							reauth.reauth(null, tryCount, this.reAuthFinished,
									beyondAnswer);
						}
					}
				} else {
					// wait for reauth;
					Thread.sleep(1000);
				}
			}
		} catch (Exception ex) {
			// Any thrown exception is wrapped with the user id; the since-time is not moved in
			// that case.
			this.taskEx = new RequestUserRecentSharesException(
					"userId=" + this.userId, ex);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void bitmap) {
		this.Call.onCallBack(this, this.userId, this.updateShares, this.taskEx);
	}

	/**
	 * Builds the page request with the given offset and a since bound; no until parameter is sent,
	 * and a sinceTime of -1 leaves since out.
	 */
	private Request getPostRequestUseUntil(int offset, long sinceTime) {
		// read posts
		Session session = Session.getActiveSession();
		Bundle params = new Bundle();
		params.putString("fields", "id,created_time,type,status_type");
		params.putString("limit", Integer.toString(POST_MAX_REQUEST));
		params.putString("offset", Integer.toString(offset));
		params.putString("date_format", "U");
		if (sinceTime != -1) {
			params.putString("since", Long.toString(sinceTime));
		}
		if (Common.isDesignMode()) {
			Log.d(PackageUtil.TagName, String.format(
					"%s:request posts userId=%s,sinceTime=%d,offset=%d,limit=%d",
					this.className, this.userId, sinceTime, offset,
					POST_MAX_REQUEST));
		}
		Request request = new Request(session, "/" + this.userId + "/posts",
				params, HttpMethod.GET);
		return request;
	}

	public interface IRequestShares {
		public void onCallBack(AsyncTask<?, ?, ?> task, String userId,
				List<UpdateInfo> shares, Exception ex);
	}

	/**
	 * getMessage returns the stored message, and the two-argument constructor attaches the cause
	 * through initCause.
	 */
	public class RequestUserRecentSharesException extends Exception {
		private static final long serialVersionUID = 5824200681985637479L;
		private String message;

		@Override
		public String getMessage() {
			return this.message;
		}

		public RequestUserRecentSharesException(String message) {
			super();
			this.message = message;
		}

		public RequestUserRecentSharesException(String message,
				Throwable throwable) {
			super();
			this.message = message;
			super.initCause(throwable);
		}
	}
}
