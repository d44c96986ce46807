/*
 * Fetches comment info and then like info for queued items, keeping at most requestMaxConnect
 * tasks running. Items wait in requestItems until requestObjects moves them into AsyncTasks as
 * comment tasks. When a comment task succeeds, its callback starts a like task for the same item.
 * Only when the like task ends, or the comment task fails, does requestObjects run again to fill
 * the freed slot. The atonceRequest methods let one item skip the queue, and setPause and
 * StopTasks halt it. AsyncTasks is shared with task callbacks, so changes to it are made under its
 * own lock.
 */
package cmsp.fbphotos.common.fb.library;

import android.os.AsyncTask;
import android.util.Log;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.CommonApplication;
import cmsp.fbphotos.common.exception.DebugRequestObjectCommentAndLikeException;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.fb.model.RequestCommentAndLikeItem;
import cmsp.fbphotos.common.fb.model.fbRequestItem;
import cmsp.fbphotos.common.fb.task.CommentAndLike.RequestObjectCommentInfoTask;
import cmsp.fbphotos.common.fb.task.CommentAndLike.RequestObjectLikeInfoTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class RequestObjectCommentAndLike {
	final String className = getClass().getSimpleName();

	// Running comment and like tasks; its size is the count checked against requestMaxConnect.
	List<AsyncTask<?, ?, ?>> AsyncTasks = new ArrayList<AsyncTask<?, ?, ?>>();
	// On API 11 and later, tasks run on this pool of 5 threads, so with a limit of 10 up to 5
	// started tasks wait in the pool's queue.
	ExecutorService threadPool = Executors.newFixedThreadPool(5);
	private List<RequestCommentAndLikeItem> requestItems = new ArrayList<RequestCommentAndLikeItem>();
	CommonApplication app;
	IReceiveNotify receiveNotify = null;

	// Replaced in the constructor: 10 on API 11 and later, else 5.
	private int requestMaxConnect = 5;
	// While true, requestObjects starts nothing, but tasks already running finish and report as
	// usual.
	private boolean pause = false;

	// Unpausing drains the queue at once instead of waiting for the next task to finish.
	public void setPause(boolean pause) {
		this.pause = pause;
		if (!this.pause) {
			requestObjects();
		}
	}

	// Cancels or drops the running tasks through Common.System.removeAllTasks and empties the
	// queue; any failure is passed to exceptionTool.ignoreException rather than thrown.
	public void StopTasks() {
		try {
			Common.System.removeAllTasks(AsyncTasks);
			requestItems.clear();
		} catch (Exception ex) {
			exceptionTool.ignoreException(app,
					new DebugRequestObjectCommentAndLikeException(ex),
					null, false);

		}
	}

	public void setCallback(IReceiveNotify receiveNotify) {
		this.receiveNotify = receiveNotify;
	}

	// An item whose userId and requestId pair is already queued is not added again, but the queue
	// is still drained.
	public void addCheckObject(RequestCommentAndLikeItem item) {
		if (findRequestIdById(requestItems, item.getUserId(),
				item.getRequestId()) == null)
			requestItems.add(item);

		requestObjects();
	}

	// Starts the comment fetch now for an item already waiting in the queue, bypassing the
	// connection limit; if no queued item matches, nothing is started.
	public void atonceRequest(String userId, String requestId) {
		final RequestCommentAndLikeItem item = findRequestIdById(requestItems,
				userId, requestId);
		if (item != null) {
			requestItems.remove(item);
			synchronized (AsyncTasks) {
				// API 11 and later use the shared thread pool; older versions fall back to
				// execute().
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
					 new Object() {
						 public void addTasks()
						 {
							AsyncTasks
							.add(new RequestObjectCommentInfoTask(item
									.getRequestCommentItem(), item, app,
									requestCommentInfo)
									.executeOnExecutor(threadPool,
											(Void) null));
						 }
					 }.addTasks();
				}
				else
				 AsyncTasks
					.add(new RequestObjectCommentInfoTask(item
							.getRequestCommentItem(), item, app,
							requestCommentInfo).execute());
			}
			requestObjects();
		}
	}

	// Unlike the overload above, the given item is started even if it was never queued, and any
	// queued copy with the same ids is removed so it is not fetched twice.
	public void atonceRequest(RequestCommentAndLikeItem item) {
		RequestCommentAndLikeItem check = findRequestIdById(requestItems,
				item.getUserId(), item.getRequestId());
		if (check != null)
			requestItems.remove(check);
		final RequestCommentAndLikeItem data = item;
		synchronized (AsyncTasks) {

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
				  new Object() {
							 public void addTasks()
							 {
								 AsyncTasks
									.add(new RequestObjectCommentInfoTask(data
											.getRequestCommentItem(), data, app,
											requestCommentInfo)
											.executeOnExecutor(threadPool,
													(Void) null));
							 }
						 }.addTasks();
			}
			else
			AsyncTasks
					.add(new RequestObjectCommentInfoTask(item
							.getRequestCommentItem(), item, app,
							requestCommentInfo).execute());
		}
		requestObjects();
	}

	// Comment task result. On success the finished task is swapped for a like task on the same
	// item, so the slot stays taken and no new queued item starts here.
	RequestObjectCommentInfoTask.IRequestFinished requestCommentInfo = new RequestObjectCommentInfoTask.IRequestFinished() {

		@Override
		public void onCallBack(AsyncTask<?, ?, ?> current,
				final fbRequestItem requestItem, Object tag, int status,
				Exception ex) {

			// The tag is the RequestCommentAndLikeItem passed when the task was created.
			final RequestCommentAndLikeItem data = (RequestCommentAndLikeItem) tag;
			if (ex == null) {
				try {
					if (AsyncTasks != null) {
						synchronized (AsyncTasks) {
							AsyncTasks.remove(current);
						}
						if (Common.isDesignMode())
							Log.d("cmsp.fbphotos.common.fb.library",
									String.format(
											"%s:requestCommentInfo userId=%s,requestId=%s is finished...",
											className, data.getUserId(),
											requestItem.getRequestId()));

						if (receiveNotify != null)
							receiveNotify.onReceiveCommentInfo(
									(RequestCommentAndLikeItem) tag, status,
									null);
						synchronized (AsyncTasks) {
							if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
								   new Object() {
										 public void addTasks()
										 {
											 AsyncTasks
												.add(new RequestObjectLikeInfoTask(data
														.getRequestLikeItem(), data, requestLikeInfo, app)
														.executeOnExecutor(threadPool,
																(Void) null));
										 }
									 }.addTasks();
							}
							else
								AsyncTasks
								.add(new RequestObjectLikeInfoTask(data
										.getRequestLikeItem(), data, requestLikeInfo, app)
										.execute());

						}

					}
				} catch (Exception ex2) {
					if (receiveNotify != null)
						receiveNotify.onReceiveCommentInfo(
								(RequestCommentAndLikeItem) tag, status, ex2);
				}

			} else {
				// On failure the like fetch is skipped, and the freed slot goes to the next queued
				// item.
				synchronized (AsyncTasks) {
					AsyncTasks.remove(current);
				}

				if (receiveNotify != null)
					receiveNotify.onReceiveCommentInfo(
							(RequestCommentAndLikeItem) tag, status, ex);
				requestObjects();
			}
		}
	};

	// Like task result. This is the last step for an item, so requestObjects is called to use the
	// freed slot.
	RequestObjectLikeInfoTask.IRequestFinished requestLikeInfo = new RequestObjectLikeInfoTask.IRequestFinished() {

		@Override
		public void onCallBack(AsyncTask<?, ?, ?> current,
				final fbRequestItem requestItem, final Object tag, int status,
				final boolean isLiked, Exception ex) {

			final RequestCommentAndLikeItem data = (RequestCommentAndLikeItem) tag;
			if (ex == null) {
				try {
					if (AsyncTasks != null) {
						synchronized (AsyncTasks) {
							AsyncTasks.remove(current);
						}
						if (Common.isDesignMode())
							Log.d("cmsp.fbphotos.common.fb.library",
									String.format(
											"%s:requestLikeInfo userId=%s, requestId=%s, is finished...",
											className, data.getUserId(),
											requestItem.getRequestId()));

						if (receiveNotify != null)
							receiveNotify.onReceiveLikeInfo(data, status,
									isLiked, null);
						requestObjects();

					}
				} catch (Exception ex2) {
					if (receiveNotify != null)
						receiveNotify.onReceiveLikeInfo(data, status, isLiked,
								ex2);
				}
			} else {
				synchronized (AsyncTasks) {
					AsyncTasks.remove(current);
				}

				if (receiveNotify != null)
					receiveNotify.onReceiveLikeInfo(data, status, isLiked, ex);
				requestObjects();
			}
		}

	};

	// For example, on API 11 and later with 12 items queued and nothing running, requestObjects
	// starts 10 comment tasks and leaves 2 queued.
	public RequestObjectCommentAndLike(CommonApplication app) {
		this.app = app;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
		{
			requestMaxConnect = 10;
		}
		else
			this.requestMaxConnect = 5;
	}

	// Called once per item for the comment step and, if that step succeeds, once for the like
	// step; ex is null on success.
	public interface IReceiveNotify {
		void onReceiveCommentInfo(RequestCommentAndLikeItem data, int status,
				Exception ex);

		void onReceiveLikeInfo(RequestCommentAndLikeItem data, int status,
				boolean isLiked, Exception ex);
	}

	// Moves items from the front of requestItems into comment tasks until the queue is empty, the
	// limit is reached, or pause is set.
	final void requestObjects() {
		// 已經停止,或是沒有其他的,就直接離開
		while (pause == false) {
			final RequestCommentAndLikeItem data;
			// The limit counts comment and like tasks together, since both are stored in
			// AsyncTasks.
			if (requestItems.size() != 0
					&& AsyncTasks.size() < requestMaxConnect) {
				data = requestItems.get(0);
			} else
				return;

			synchronized (AsyncTasks) {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
					  new Object() {
						  public void addTasks()
						  {
						
							AsyncTasks
							.add(new RequestObjectCommentInfoTask(data
									.getRequestCommentItem(), data, app,
									requestCommentInfo)
									.executeOnExecutor(threadPool,
											(Void) null));
						  }
					  }.addTasks();
				}
				else
				 AsyncTasks
						.add(new RequestObjectCommentInfoTask(data
								.getRequestCommentItem(), data, app,
								requestCommentInfo).execute());

			}

			// The item is removed only after its task is added, so AsyncTasks.size() rises before
			// the loop checks the limit again.
			requestItems.remove(0);
		}

	}

	/**
	 * 尋找是否已經包含這個requestItem的ID值
	 * 
	 * @param tasks
	 *            要搜尋的清單
	 * @param userId
	 *            使用者的ID值
	 * @param requestId
	 *            要判斷的ID值
	 * @return 找到的項目, 找不到時為null
	 */
	public static RequestCommentAndLikeItem findRequestIdById(
			List<RequestCommentAndLikeItem> tasks, String userId,
			String requestId) {
		// Matches on both userId and requestId; the same requestId under another user counts as a
		// different item.
		for (RequestCommentAndLikeItem item : tasks) {
			if (item.getUserId().equals(userId)
					&& item.getRequestId().equals(requestId))
				return item;
		}
		return null;
	}
}
