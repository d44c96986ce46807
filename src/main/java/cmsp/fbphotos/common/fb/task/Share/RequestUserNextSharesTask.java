/*
 * Pages backward through a user's older posts, fetches share details for those posts with one FQL
 * query per page, and stores them for the user. The window runs from fbPostInfo.getShareLimitTime
 * up to an until-time kept on the user row: 0 means start just before the newest saved share, and
 * -1 means everything has been read. Each page's last post time minus one is written back as the
 * new until-time, so a later run continues where this one stopped. A null Graph response starts
 * re-authorization through the inherited reauth flag and tryCount, and the loop polls once a
 * second until the flag is cleared. The collected UpdateInfo entries and any error reach
 * IRequestShares.onCallBack on the UI thread.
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
 * 讀取較舊的分享資訊
 *
 */
public class RequestUserNextSharesTask extends FacebookTask {
	private IRequestShares Call;
	/**
	 * Gathers the UpdateInfo entries from every InsertAndUpdate call in this run; it is handed to
	 * the callback even when taskEx is set.
	 */
	private List<UpdateInfo> updateShares = new ArrayList<UpdateInfo>();
	/**
	 * Page size sent as the Graph limit parameter.
	 */
	private static final int POST_MAX_REQUEST = 100;
	private String userId = null;

	/**
	 * @param userId
	 *            使用者ID
	 * @param shares
	 *            通訊接受者
	 * @param application
	 */
	public RequestUserNextSharesTask(String userId,
			IRequestShares shares, CommonApplication application) {
		super(application);
		this.Call = shares;
		this.userId = userId;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		try {
			dbUser user = Common.getDBHelper().opUser().getRow(this.userId);
			boolean readFinished = false;
			// Lower bound of the window, sent as since unless it is -1.
			long sinceTime = fbPostInfo.getShareLimitTime();
			long untilTime;
			if (user.getShareViewNextUntilTime() == 0) {
				// no stored until-time: start before the last saved share
				long lastTime = Common.getDBHelper().opShare()
						.getLastShare(this.userId).getCreatedTime() - 1;
				// The last saved share's created time minus one is converted with
				// getUnixTimeFromTimeInMillis for the until parameter.
				untilTime = dateTool.getUnixTimeFromTimeInMillis(lastTime);
			} else if (user.getShareViewNextUntilTime() == -1) {
				// all shares have been read
				return null;
			} else {
				// The stored value is already the last post time minus one, and one more is
				// subtracted here: a page ending with a post at 1000 stores 999, and the next run
				// asks with until=998.
				untilTime = user.getShareViewNextUntilTime() - 1;
			}
			if (Common.isDesignMode()) {
				Log.d(PackageUtil.TagName, String.format(
						"%s:userId=%s,nextTime=%d,sinceTime=%d,untilTime=%d",
						this.className, this.userId,
						user.getShareViewNextUntilTime(), sinceTime, untilTime));
			}

			// The loop ends after one page with shareable posts is stored, on an empty page, or
			// once taskEx is set by a failed FQL read or by canReAuthorization refusing another
			// try.
			while (!readFinished && taskEx == null) {
				// reauth is the inherited flag; while it is set, no request is sent.
				if (this.reauth == false) {
					// read posts
					Request request = getPostRequestUseSince(sinceTime,
							untilTime);
					Response response = request.executeAndWait();
					GraphObject go = response.getGraphObject();
					if (go != null) {
						List<String> postIds = new ArrayList<String>();
						// The code takes the last element of data as the page's oldest post when
						// it moves the until-time.
						JSONArray jaPost = (JSONArray) go.getProperty("data");
						if (jaPost.length() != 0) {
							long lastPostTime = 0;
							for (int ii = 0; ii < jaPost.length(); ii++) {
								JSONObject jPost = jaPost.getJSONObject(ii);
								fbPostInfo postInfo = new fbPostInfo(jPost);
								// posts of type 3 are skipped
								if (postInfo.type != 3) {
									postIds.add(postInfo.id);
								}
							}
							// When every post on the page was type 3, no FQL call is made and
							// readFinished stays false, so the loop goes on to the next older
							// page.
							if (postIds.size() != 0) {
								if (Common.isDesignMode()) {
									Log.d(PackageUtil.TagName, String.format(
											"%s:request stream userId=%s,postIds=%s",
											this.className, this.userId,
											postIds.size()));
								}
								// read share
								Bundle params = new Bundle();
								// A single FQL query covers all the post ids of this page.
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
										} else {
											String message = String
													.format("Share type is unknown:user=%s,postId=%s",
															this.userId,
															fqlShare.post_id);
											DebugRequestUserSharesException exception = new DebugRequestUserSharesException(
													message);
											// Unknown-type shares are reported through
											// ignoreException and left out of the insert, without
											// stopping the batch.
											exceptionTool.ignoreException(
													this.app, exception, null,
													false);
										}
									}
									// update share to db
									if (Common.isDesignMode()) {
										Log.d(PackageUtil.TagName,
												String.format(
														"%s:add share user=%s,posts=%d,shares=%d",
														this.className,
														this.userId,
														postIds.size(),
														liShares.size()));
									}
									List<UpdateInfo> lstUpdateShare = Common
											.getDBHelper().opShare()
											.InsertAndUpdate(this.userId,
													liShares);
									this.updateShares.addAll(lstUpdateShare);
									// One stored batch ends the run; older pages are left to a
									// later task, which resumes from the until-time written just
									// below.
									readFinished = true;
								} else {
									// keep the until-time so these posts are read again
									this.taskEx = new RequestUserNextSharesException(
											"userId=" + this.userId,
											new GraphObjectNullPointerException(
													req, response));
									// break skips the until-time update below.
									break;
								}
							}
							// read until loop
							lastPostTime = new fbPostInfo(
									jaPost.getJSONObject(jaPost.length() - 1)).created_time;
							untilTime = lastPostTime - 1;
							Common.getDBHelper()
									.opUser()
									.UpdateShareViewNextUntilTime(this.userId,
											untilTime);
						} else {
							// nothing share has been read;
							if (Common.isDesignMode()) {
								Log.d(PackageUtil.TagName,
										String.format(
												"%s:userId=%s,jaPost=0,request Finished",
												this.className, this.userId));
							}
							// An empty page marks the user as fully read with -1, and later runs
							// then return at once.
							Common.getDBHelper()
									.opUser()
									.UpdateShareViewNextUntilTime(this.userId,
											-1);
							readFinished = true;
						}
					} else {
						// A null GraphObject counts as a failed try; canReAuthorization returns an
						// exception when no further attempt is allowed, and that ends the loop.
						tryCount++;
						taskEx = facebookTool.canReAuthorization(tryCount,
								request, response, this.app);
						if (taskEx == null) {
							// Setting the flag before starting ReAuthorization makes the loop
							// sleep instead of resending; the local variable declared next shadows
							// the field from there to the end of this block.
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
			// Any thrown exception, JSON parsing errors included, is wrapped with the user id and
			// passed to the callback; the stored until-time keeps the last value written.
			this.taskEx = new RequestUserNextSharesException(
					"userId=" + this.userId, ex);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void bitmap) {
		// Runs on the UI thread with whatever was gathered, even when a partial run also set
		// taskEx.
		this.Call.onCallBack(this, this.userId, this.updateShares, this.taskEx);
	}

	/**
	 * Builds a GET on /{userId}/posts for id, created_time, type and status_type with dates as
	 * Unix time. offset is always 0 because paging moves the until bound instead, and a bound of
	 * -1 leaves that parameter out.
	 */
	private Request getPostRequestUseSince(long sinceTime, long untilTime) {
		// read posts
		Session session = Session.getActiveSession();
		Bundle params = new Bundle();
		params.putString("fields", "id,created_time,type,status_type");
		params.putString("limit", Integer.toString(POST_MAX_REQUEST));
		params.putString("offset", "0");
		params.putString("date_format", "U");
		if (sinceTime != -1) {
			params.putString("since", Long.toString(sinceTime));
		}
		if (untilTime != -1) {
			params.putString("until", Long.toString(untilTime));
		}
		if (Common.isDesignMode()) {
			Log.d(PackageUtil.TagName, String.format(
					"%s:request posts userId=%s,sinceTime=%d,untilTime=%d,offset=%d,limit=%d",
					this.className, this.userId, sinceTime, untilTime, 0,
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
	public class RequestUserNextSharesException extends Exception {
		private static final long serialVersionUID = 6027810833038923016L;
		private String message;

		@Override
		public String getMessage() {
			return this.message;
		}

		public RequestUserNextSharesException(String message) {
			super();
			this.message = message;
		}

		public RequestUserNextSharesException(String message,
				Throwable throwable) {
			super();
			this.message = message;
			super.initCause(throwable);
		}
	}
}
