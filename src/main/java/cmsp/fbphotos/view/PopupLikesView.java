/*
 * Shows a full-screen popup that lists the users who liked one object, with buttons to like or
 * unlike it. The constructor inflates the layout and wires up the list, the buttons and the
 * dismiss listener; showWindow must then be called to start the background likes request and
 * display the window. Each batch of likes is appended to the shared likeInfos list, which the
 * adapter renders. actionDrawImage then starts image threads for visible rows that lack a picture.
 * Those threads report back through requestMessageHandler, which drops them from imgTasks and
 * stores the bitmap; dismissing the popup cancels the request, removes the threads and releases
 * the images.
 */
package cmsp.fbphotos.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import cmsp.fbphotos.R;
import cmsp.fbphotos.adapter.LikesAdapter;
import cmsp.fbphotos.adapter.adLikeInfo;
import cmsp.fbphotos.appMain;
import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.ImageTool;
import cmsp.fbphotos.common.PhotoFileTool;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.fb.library.PostLike;
import cmsp.fbphotos.common.fb.model.FqlLikeInfo;
import cmsp.fbphotos.common.fb.task.CommentAndLike.RequestObjectLikesTask;
import cmsp.fbphotos.common.thread.CustomThread;
import cmsp.fbphotos.common.thread.ImageResult;
import cmsp.fbphotos.common.thread.LoadLocalImageFile;
import cmsp.fbphotos.common.thread.RequestRemoteImage;
import cmsp.fbphotos.controller.IPostLike;
import cmsp.fbphotos.exception.PopupLikesViewException;
import cmsp.fbphotos.util.UnitTool;
import cmsp.fbphotos.util.adTool;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PopupLikesView {

	/**
	 * Simple class name, used as the log prefix and passed to every image thread.
	 */
	final String className = this.getClass().getSimpleName();
	appMain app;
	/**
	 * Tears down in order: the progress dialog, any pending draw runnable, the likes task if it
	 * has not finished, the image threads and then the bitmaps, before notifying events; any
	 * exception is passed to ignoreException so dismissal itself never throws.
	 */
	private PopupWindow.OnDismissListener onDismiss = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {
			try {
				app.getCurrentActivity().closeMessageProgress();
				requestMessage = null;
				gView.removeCallbacks(actionDrawImage);
				// 關閉thread
				if (requestLikeTask != null
						&& requestLikeTask.getStatus() != Status.FINISHED) {
					// cancel(true) also interrupts the task's background work if it is running.
					requestLikeTask.cancel(true);
				}
				Common.System.removeAllThreads(imgTasks);
				ImageTool.releaseImage(likeInfos);
				// events
				if (events != null) {
					events.onDismiss();
				}
			} catch (Exception ex) {
				exceptionTool.ignoreException(app, new PopupLikesViewException(
						ex), null, false);
			}

		}
	};
	DisplayMetrics displayMetrics;
	LikesAdapter likeAdapter;
	/**
	 * Backing list shared by the adapter, the draw runnable (indexed by visible list position) and
	 * the handler; after a successful like post, index 0 holds the login user's entry.
	 */
	List<adLikeInfo> likeInfos = new ArrayList<adLikeInfo>();
	private ViewGroup mainLayout = null;

	String objectId;
	private CustomPopupWindow popLike;
	private View popupView = null;
	/**
	 * Image threads still in flight; the draw runnable checks it to avoid a second request for the
	 * same user, and the handler removes each thread when its result arrives.
	 */
	List<CustomThread> imgTasks = new ArrayList<CustomThread>();
	requestMessageHandler requestMessage = null;
	IPostLike activityPostLike;
	PostLike.IEvents activityPostLikeCallback;

	/**
	 * Stores the object id, the activity's post-like holder and callback, and logObj as tag, which
	 * is later passed to like posts and onReceiveFinished; shows a loading progress that the likes
	 * callbacks or dismissal close, starts the likes task and centres the popup over mainLayout.
	 */
	public CustomPopupWindow showWindow(String objectId, int commentCount,
			IPostLike postLike, PostLike.IEvents onPostLike, Object logObj) {
		this.objectId = objectId;
		this.activityPostLike = postLike;
		this.tag = logObj;
		this.activityPostLikeCallback = onPostLike;
		app.getCurrentActivity().showMessageProgress(
				app.getString(R.string.common_msg_loading), null);
		// 取回Likes(線程)
		requestLikeTask = new RequestObjectLikesTask(requestLikes, objectId,
				commentCount, app);
		requestLikeTask.execute();
		// Focus is set before showing so the popup receives key events, such as back, for this
		// showing.
		popLike.setFocusable(true);
		popLike.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
		return popLike;
	}

	/**
	 * GridView data bind
	 */
	private OnScrollListener onGridScroll = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Images are requested only when scrolling stops, so only rows still visible get
			// threads, not every row scrolled past; removing the callback first keeps at most one
			// draw runnable pending.
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				try {
					// 取出可見範圍的URL
					gView.removeCallbacks(actionDrawImage);
					likeAdapter.notifyDataSetChanged();
					gView.post(actionDrawImage);
				} catch (Exception ex) {
					exceptionTool
							.ignoreException(app, new PopupLikesViewException(
									ex), null, false);
				}
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};
	/**
	 * Events
	 */
	public interface IEvents {
		/**
		 * count is the total number of likes received; userLike is true when the unlike button is
		 * showing.
		 */
		public void onReceiveFinished(String objId, int count, boolean userLike, Object logObj);

		public void onDismiss();
	}

	IEvents events = null;
	Object tag = null;

	public PopupLikesView(appMain app, ViewGroup container,
			DisplayMetrics displayMetrics, IEvents callback) {
		this.app = app;
		this.mainLayout = container;
		this.displayMetrics = displayMetrics;
		this.events = callback;
		LayoutInflater layoutInflater = (LayoutInflater) app
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popupView = layoutInflater.inflate(R.layout.popup_likes, mainLayout,
				false);
		adRow = (LinearLayout) popupView.findViewById(R.id.likes_ads);
		// The ad row is optional in the layout, so it is reset only when present.
		if (adRow != null)
			adTool.resetAdView(app.getCurrentActivity(), adRow);
		gView = (ListView) popupView.findViewById(R.id.likes_gView);
		this.imgSendLike = (ImageView) popupView
				.findViewById(R.id.likes_imgSend);
		this.imgSendUnlike = (ImageView) popupView
				.findViewById(R.id.likes_imgUnLike);
		this.imgSendLike.setOnClickListener(onLikeClick);
		this.imgSendUnlike.setOnClickListener(onLikeClick);
		popLike = new CustomPopupWindow(popupView,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,this,app);
		// A non-null background lets PopupWindow dismiss on back or on an outside touch on older
		// platform versions.
		popLike.setBackgroundDrawable(new BitmapDrawable());
		// 設定onDismiss事件
		popLike.setOnDismissListener(onDismiss);
		// The handler holds the popup only through a weak reference.
		this.requestMessage = new requestMessageHandler(this);
		likeAdapter = new LikesAdapter(app, likeInfos);
		gView.setClickable(false);
		gView.setDividerHeight(2);
		gView.setAdapter(likeAdapter);
		gView.setOnScrollListener(onGridScroll);
	}

	/**
	 * Walks the visible positions and, for each row whose bitmap is null or recycled and has no
	 * thread in flight for that user, starts one loader thread. For example, visible positions 3
	 * to 7 with none loaded start up to five threads. List position v is used directly as an index
	 * into likeInfos.
	 */
	Runnable actionDrawImage = new Runnable() {
		@Override
		public void run() {
			try {
				int VisibleStart = gView.getFirstVisiblePosition();
				int VisibleEnd = gView.getLastVisiblePosition();
				for (int v = VisibleStart; v <= VisibleEnd; v++) {
					adLikeInfo info = likeInfos.get(v);
					if (info.getImage() == null || info.getImage().isRecycled()) {
						// 先去找線程,比對的是user id
						Thread task = findRequestProfilePictureTask(info.user_id);
						if (task != null)
							continue;
						String fullName = PhotoFileTool
								.getProfileIconFullName(info.user_id);
						// 不需要抓資料的話
						if (!PhotoFileTool.MustRequestProfilePicture(
								Common.getDBHelper().opAlbum(), info.user_id)) {
							// Adding happens under the imgTasks lock, the same lock the handler
							// holds while removing.
							synchronized (imgTasks) {
								LoadLocalImageFile localTask = new LoadLocalImageFile(
										fullName, className, info, app,
										requestMessage);
								imgTasks.add(localTask);
								localTask
										.setUncaughtExceptionHandler(app
												.getLoadImageExceptionHandler());
								// Minimum priority keeps image loading behind UI work in the
								// shared pool.
								localTask.setPriority(Thread.MIN_PRIORITY);
								app.getThreadPool().execute(localTask);
							}
						} else { // 要下載
							// The remote picture is fetched from the Graph API by user id, saved
							// as fullName and sized from the display metrics.
							String url = "http://graph.facebook.com/"
									+ info.user_id + "/picture?type=normal";

							synchronized (imgTasks) {
								RequestRemoteImage remoteTask = new RequestRemoteImage(
										url, fullName,
										UnitTool.getProfileSize(displayMetrics),
										className, info, app, requestMessage);
								imgTasks.add(remoteTask);
								remoteTask
										.setUncaughtExceptionHandler(app
												.getRequestImageExceptionHandler());
								remoteTask.setPriority(Thread.MIN_PRIORITY);
								app.getThreadPool().execute(remoteTask);
							}
						}
					}
				}
			} catch (Exception ex) {
				exceptionTool.ignoreException(app, new PopupLikesViewException(
						ex), null, false);
			}
		}
	};

	/**
	 * 繪出的線程是否存在,usr id
	 */
	final Thread findRequestProfilePictureTask(String user_id) {

		// Linear scan over the in-flight threads, returning the first whose tag's user_id matches,
		// or null; any thread that is not a LoadLocalImageFile is treated as a RequestRemoteImage,
		// and every tag is expected to be an adLikeInfo.
		for (CustomThread thread : imgTasks) {
			String tmp_id = "";
			if (thread instanceof LoadLocalImageFile) {

				adLikeInfo info = (adLikeInfo) ((LoadLocalImageFile) thread)
						.getTag();
				tmp_id = info.user_id;
			} else {

				adLikeInfo info = (adLikeInfo) ((RequestRemoteImage) thread)
						.getTag();
				tmp_id = info.user_id;
			}
			if (tmp_id.equals(user_id))
				return thread;
		}
		return null;
	}

	RequestObjectLikesTask requestLikeTask = null;
	private View.OnClickListener onLikeClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				// Type 1 posts a like; any other clicked view id maps to 2, an unlike.
				int type = (v.getId() == R.id.likes_imgSend) ? 1 : 2;
				// A new PostLike is created for each click and installed in the activity's holder,
				// with likeCallback so the popup list updates before the activity's callback is
				// forwarded.
				activityPostLike.setPostLike(new PostLike(app, likeCallback));
				activityPostLike.getPostLike()
						.post(objectId, type, PopupLikesView.this.tag);
			} catch (Exception ex) {
				exceptionTool.ignoreException(app, new PopupLikesViewException(
						ex), null, false);
			}
		}
	};
	/**
	 * 取得likes
	 */
	private RequestObjectLikesTask.IRequestLikes requestLikes = new RequestObjectLikesTask.IRequestLikes() {

		@Override
		public void onProgress(String objId, List<FqlLikeInfo> remoteLikes) {
			try {
				// Button state is decided only on the first batch: the unlike button shows when
				// the first returned like belongs to the login user.
				if (likeInfos.size() == 0) {
					if (remoteLikes.size() != 0
							&& remoteLikes.get(0).user_id.equals(Common
									.getFacebook().getLoginUser().getId())) {
						imgSendLike.setVisibility(View.GONE);
						imgSendUnlike.setVisibility(View.VISIBLE);
					}else{
						imgSendLike.setVisibility(View.VISIBLE);
						imgSendUnlike.setVisibility(View.GONE);
					}

				}
				// Every batch is appended, so later batches extend the list rather than replace
				// it.
				for (FqlLikeInfo like : remoteLikes) {
					adLikeInfo info2 = new adLikeInfo(like);
					likeInfos.add(info2);
				}
				if (Common.isDesignMode())
					Log.d("cmsp.fbphotos.view",
							String.format("%s:objectId=%s,requestLikes=%d",
									className, objId, likeInfos.size()));
				// Progress closes after the first batch, so the list appears while later batches
				// are still loading.
				app.getCurrentActivity().closeMessageProgress();
				likeAdapter.notifyDataSetChanged();
				gView.post(actionDrawImage);
			} catch (Exception ex) {
				app.getCurrentActivity().closeMessageProgress();
				exceptionTool
						.ignoreException(app, new PopupLikesViewException(ex),
								String.format("objectId=%s", objId), false);
			}
		}

		@Override
		public void onCallBack(AsyncTask<?, ?, ?> task, String objId, Exception ex) {
			// Called once the task ends; on success it reports the final like count and whether
			// the unlike button is visible.
			if (ex != null) {
				app.getCurrentActivity().closeMessageProgress();
				exceptionTool
						.ignoreException(app, new PopupLikesViewException(ex),
								String.format("objectId=%s", objId), false);
			} else {
				if (events != null)
					events.onReceiveFinished(objId, likeInfos.size(),
							imgSendUnlike.getVisibility() == View.VISIBLE, PopupLikesView.this.tag);
				app.getCurrentActivity().closeMessageProgress();
			}
		}
	};
	PostLike.IEvents likeCallback = new PostLike.IEvents() {

		@Override
		public void onPostLike(String result, Object logObj) {
			try {
				// Builds a local entry for the login user and inserts it at index 0, the position
				// onProgress checks for the user's own like.
				FqlLikeInfo info = new FqlLikeInfo();
				info.user_id = Common.getFacebook().getLoginUser().getId();
				info.gender = Common.getFacebook().getLoginUser().getSex();
				info.name = Common.getFacebook().getLoginUser().getName();
				likeInfos.add(0, new adLikeInfo(info));
				likeAdapter.notifyDataSetChanged();
				gView.post(actionDrawImage);
				imgSendLike.setVisibility(View.GONE);
				imgSendUnlike.setVisibility(View.VISIBLE);
				if (activityPostLikeCallback != null)
					activityPostLikeCallback.onPostLike(result, logObj);
			} catch (Exception ex) {
				// Action code 1 for a failed like and 2 for a failed unlike mirror the click
				// types.
				if (activityPostLikeCallback != null)
					activityPostLikeCallback.onPostError(result, 1, ex);
			}
		}

		@Override
		public void onPostUnlike(String result, Object logObj) {
			try {
				// Removes the head entry, taken as the login user's like; on an empty list the
				// call throws, and the exception is reported as onPostError with action 2.
				likeInfos.remove(0);
				likeAdapter.notifyDataSetChanged();
				gView.post(actionDrawImage);
				imgSendLike.setVisibility(View.VISIBLE);
				imgSendUnlike.setVisibility(View.GONE);
				if (activityPostLikeCallback != null)
					activityPostLikeCallback.onPostUnlike(result, logObj);
			} catch (Exception ex) {
				if (activityPostLikeCallback != null)
					activityPostLikeCallback.onPostError(result, 2, ex);
			}
		}

		@Override
		public void onPostError(String result, int action, Exception ex) {
			if (activityPostLikeCallback != null)
				activityPostLikeCallback.onPostError(result, action, ex);
		}
	};
	private LinearLayout adRow = null;
	ListView gView;
	ImageView imgSendLike;
	ImageView imgSendUnlike;

	/**
	 * requestMessage
	 * 
	 */
	static class requestMessageHandler extends Handler {
		/**
		 * A weak reference, so queued image messages do not keep a dismissed popup alive.
		 */
		WeakReference<PopupLikesView> main = null;

		requestMessageHandler(PopupLikesView activity) {
			main = new WeakReference<PopupLikesView>(activity);
		}

		/**
		 * msg.obj must be an ImageResult. Its source thread is always removed from imgTasks first,
		 * so that user can be requested again. what 0 stores the bitmap, what 2 reports the
		 * thread's exception, and any other value only removes the task.
		 */
		public void handleMessage(Message msg) {
			if (main == null || main.get() == null) {
				exceptionTool.ignoreException(null, new PopupLikesViewException(
						"$main is null$"), null, false);
				return;
			}
			try {
				ImageResult result = (ImageResult) msg.obj;
				synchronized (main.get().imgTasks) {
					main.get().imgTasks.remove(result.getSource());
				}
				if (msg.what == 0) {
					adLikeInfo likeinfo = (adLikeInfo) result.getTag();
					if (result.getBitmap() != null) {
						likeinfo.setImage(result.getBitmap());
					} else {
						if (Common.isDesignMode())
							Log.d("cmsp.fbphotos.view", String.format(
									"%s:requestProfilePicture is null=%s",
									main.get().className, likeinfo.user_id));
						// A default picture is stored when no bitmap came back, so the row is no
						// longer null and the draw runnable does not request it again.
						likeinfo.setImage(ImageTool.getProfilePicture(
								main.get().app.getBaseContext(), true));
					}
					main.get().likeAdapter.notifyDataSetChanged();
				} else if (msg.what == 2) {
					if (main != null && main.get() != null) {
						exceptionTool.ignoreException(main.get().app,
								new PopupLikesViewException(result.getException()),
								null, false);
					} else {
						exceptionTool.ignoreException(null,
								new PopupLikesViewException(result.getException()),
								null, false);
					}
				}
			} catch (Exception ex) {
				if (main != null && main.get() != null) {
					exceptionTool.ignoreException(main.get().app,
							new PopupLikesViewException(ex), null, false);
				} else {
					exceptionTool.ignoreException(null,
							new PopupLikesViewException("$main is null$", ex),
							null, false);
				}
			}
		}
	};
}
