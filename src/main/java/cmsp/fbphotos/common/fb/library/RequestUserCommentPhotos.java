/*
 * Queues users with their friend ids and splits those ids into RequestPhotoUserCommentTask batches
 * of up to five. At most requestMaxConnect tasks are kept in AsyncTasks: 10 on API 11 and above, 5
 * below. addCheckUsers and setPause(false) start the pump requestUserComments. Each task's
 * callback removes that task and calls the pump again, so queued friends drain as slots free up.
 * Photo ids stream to onReceiveComments. onCallBack fires with an exception on a failed task, or
 * with null once neither the queue nor a running task holds the user, after that user's
 * request-comments flag in the database is cleared.
 */
package cmsp.fbphotos.common.fb.library;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.CommonApplication;
import cmsp.fbphotos.common.exception.DebugRequestUserCommentPhotosException;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.fb.task.UserComments.RequestPhotoUserCommentTask;
import cmsp.fbphotos.common.fb.task.UserComments.RequestPhotoUserCommentTask.IRequestPhotoUserComment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 請求使用者的comment photo<br>
 */
public class RequestUserCommentPhotos
{
	final String className = getClass().getSimpleName();
	
	/**
	 * Running tasks; its size is the connection count compared with requestMaxConnect, and it is
	 * locked whenever tasks are added or removed.
	 */
	List<AsyncTask<?, ?, ?>> AsyncTasks = new ArrayList<AsyncTask<?, ?, ?>>();
	/**
	 * Pending users in FIFO order. The head item's friend list is consumed as batches launch, and
	 * the item is dropped once that list is empty.
	 */
	private List<UserItem> requestUserIds = new ArrayList<UserItem>();
	
	/**
	 * Used only on API 11 and above, so at most five tasks run at once there, even though up to
	 * ten may sit in AsyncTasks.
	 */
	ExecutorService threadPool = Executors.newFixedThreadPool(5);
	
	// 接收user comments的callback, 只要有comments就會觸發
	IReceiveNotify receiveUserCommentsNotify = null;

	private int requestMaxConnect = 5;
	private boolean pause = false;
	private CommonApplication app = null;
	public RequestUserCommentPhotos(CommonApplication app)
	{
		this.app = app;
		if(Build.VERSION.SDK_INT >= 11)
			requestMaxConnect = 10;
		else
			requestMaxConnect = 5;
	}
	
	public void setPause(boolean pause)
	{
		this.pause = pause;
		// Resuming restarts the pump, because callbacks that arrived while paused started nothing.
		if (!this.pause)
		{
			requestUserComments();
		}
	}
	/** 停止所有執行中的task */
	public void StopTasks()
	{
		try
		{
			// The pending queue is cleared as well, so a later callback calling
			// requestUserComments finds nothing to start.
			Common.System.removeAllTasks(AsyncTasks);
			requestUserIds.clear();
		}
		catch (Exception ex)
		{
			exceptionTool.ignoreException(app, new DebugRequestUserCommentPhotosException(ex), null, false);
		}
	}

	public void setCallback(IReceiveNotify callback)
	{
		receiveUserCommentsNotify = callback;
	}

	/**
	 * 新增要檢查的comment photo user
	 * 
	 * @param userId
	 *            userId
	 * @param friendIds
	 *            friendIds
	 */
	public void addCheckUsers(String userId, List<String> friendIds)
	{
		synchronized (requestUserIds)
		{
			int index = findUserItemsIndexById(userId);
			// A user already in the queue is ignored, including its new friend ids; a user whose
			// entry was already consumed is queued again. The friend list is copied into a new
			// ArrayList.
			if (index == -1)
			{ // 不在列表內, 新增
				requestUserIds.add(new UserItem(userId, new ArrayList<String>(friendIds)));
			}
		}

		// 立刻執行
		if (requestUserIds.size() != 0)
		{
			requestUserComments();
		}
	}

	/**
	 * 從requestUserIds pop出來, 開始給頻更新comment
	 */
	final void requestUserComments()
	{
		// 還有未執行的太多request或沒有要執行的user則停止
		while (!pause && ((requestUserIds.size() != 0) && (AsyncTasks.size() < requestMaxConnect)))
		{
			// 取第一個userItem
			synchronized (requestUserIds)
			{
				// Each pass takes the head user and launches as many batches as free slots allow.
				// With 12 friends and 10 free slots, the ids go out as 5, 5 and a final 2, and the
				// user is removed. If slots run out first, the item stays at the head holding its
				// remaining friends.
				UserItem item = requestUserIds.get(0);
				List<String> checkFriendIds = new ArrayList<String>();

				// 挑出friendId, 取5個來跑
				while ((item.friendIds.size() != 0) && (AsyncTasks.size() < requestMaxConnect))
				{
					checkFriendIds.add(item.friendIds.get(0));
					// Ids collect until there are five, then go out as one task; each id is
					// removed from the item only after it has been added to the batch.
					if (checkFriendIds.size() == 5)
					{
						synchronized (AsyncTasks)
						{
							// executeOnExecutor exists only from API 11; older versions fall back
							// to execute().
							if (Build.VERSION.SDK_INT >= 11)
								AsyncTasks.add(new RequestPhotoUserCommentTask(item.userId, checkFriendIds, new RequestPhotoUserCommentCallback()).executeOnExecutor(threadPool, (Void) null));
							else
								AsyncTasks.add(new RequestPhotoUserCommentTask(item.userId, checkFriendIds, new RequestPhotoUserCommentCallback()).execute());
						}
						checkFriendIds.clear();
					}
					// 從pool中移掉
					item.friendIds.remove(0);
				}
				// Fewer than five leftover ids form one final smaller batch, provided a slot is
				// still free.
				if ((checkFriendIds.size() != 0) && (AsyncTasks.size() < requestMaxConnect))
				{
					synchronized (AsyncTasks)
					{
						if (Build.VERSION.SDK_INT >= 11)
							AsyncTasks.add(new RequestPhotoUserCommentTask(item.userId, checkFriendIds, new RequestPhotoUserCommentCallback()).executeOnExecutor(threadPool, (Void) null));
						else
							AsyncTasks.add(new RequestPhotoUserCommentTask(item.userId, checkFriendIds, new RequestPhotoUserCommentCallback()).execute());
					}
				}
				// 沒item了, 從pool中移掉
				if (item.friendIds.size() == 0)
					requestUserIds.remove(0);
			}
		}
	}

	/**
	 * 使用userId, 到requestUserIds查看有沒有存在
	 * 
	 * @param userId
	 *            userId
	 * @return userId在requestUserIds中的index, 若為-1則不存在
	 */
	public int findUserItemsIndexById(String userId)
	{
		synchronized (requestUserIds)
		{
			// Linear scan that returns the first matching index, or -1.
			for (int i = 0; i < requestUserIds.size(); i++)
			{
				if (requestUserIds.get(i).userId.equals(userId))
				{
					return i;
				}
			}
			return -1;
		}
	}

	/**
	 * 判別是否有這userId的請求
	 * 
	 * @param userId
	 *            userId
	 * @return userId在AsyncTasks中有執行task則為true
	 */
	final boolean requestUserCommtnsTaskContains(String userId)
	{
		// A user counts as finished only when this scan and findUserItemsIndexById both find
		// nothing for them.
		for (AsyncTask<?, ?, ?> task : AsyncTasks)
		{
			if (task instanceof RequestPhotoUserCommentTask)
			{
				if (((RequestPhotoUserCommentTask) task).getUserId().equals(userId))
				{
					return true;
				}
			}
		}
		return false;
	}
	

	/**
	 * 請求comment photo的回調
	 */
	class RequestPhotoUserCommentCallback implements IRequestPhotoUserComment
	{
		@Override
		public void onProgress(String userId, String photoUserId, List<String> photoIds)
		{
			// If the listener throws, it is called again with the same photo ids plus that
			// exception.
			try
			{
				// 提供給每個photo, comment出來時的使用者
				if (receiveUserCommentsNotify != null)
					receiveUserCommentsNotify.onReceiveComments(userId, photoUserId, photoIds, null);

				if (Common.isDesignMode())
					Log.d("cmsp.fbphotos.common.fb.library", String.format("%s:requestMyCommentPhotos:%s,photoUserId=%s,photos=%d", className, userId, photoUserId, photoIds.size()));
			}
			catch (Exception ex)
			{
				if (receiveUserCommentsNotify != null)
					receiveUserCommentsNotify.onReceiveComments(userId, photoUserId, photoIds, ex);
			}
		}

		@Override
		public void onCallBack(AsyncTask<?, ?, ?> source, String userId, Exception e)
		{
			// On success the task is removed by its index in AsyncTasks, the user is checked for
			// completion, and the pump is called again to fill the freed slot.
			if (e == null)
			{
				try
				{
					// 回報給使用者結束狀況
					if (AsyncTasks != null)
					{
						synchronized (AsyncTasks)
						{
							int index = AsyncTasks.indexOf(source);
							AsyncTasks.set(index, null);
							AsyncTasks.remove(index);
						}

						// 沒這使用者的request, 加的request也結束了
						if ((findUserItemsIndexById(userId) == -1) && !requestUserCommtnsTaskContains(userId))
						{
							// Reached only after the user's last batch, with no queued friends and
							// no running task, so the database flag is cleared and onCallBack
							// reports null for the whole request.
							if(Common.isDesignMode())
								Log.d("cmsp.fbphotos.common.fb.library", String.format("%s:requestMyCommentPhotosTask:%s is finished...", className, userId));
							Common.getDBHelper().opUser().UpdateUserRequestMyCommentsFlag(userId, false);
							
							if (receiveUserCommentsNotify != null)
								receiveUserCommentsNotify.onCallBack(userId, null);
						}
						// 每次有結束都往下丟
						requestUserComments();
					}
				}
				catch (Exception ex)
				{
					if (receiveUserCommentsNotify != null)
						receiveUserCommentsNotify.onCallBack(userId, ex);
				}
			}
			else
			{
				// On failure the task is removed and the error is reported, but the user's
				// database flag is left as it is.
				synchronized (AsyncTasks)
				{
					AsyncTasks.remove(source);
				}
				if (receiveUserCommentsNotify != null)
					receiveUserCommentsNotify.onCallBack(userId, e);
				requestUserComments();
			}
		}

	}

	/**
	 * 接收使用者的comment的通知
	 */
	public interface IReceiveNotify
	{
		/**
		 * 若使用者有對好友的照片有留言, 會觸發此事件 <BR>
		 * photoUserId表示照片所屬的使用者id, <br>
		 * 若userId與photoUserId相等, 表示是自己的照片<br>
		 * 若userId與photoUserId不等, 表示是好友的照片, photoUserId表示是哪個好友的照片<br>
		 * 
		 * @param userId
		 *            目前comment的使用者id(請注意, 不是照片所屬的使用者id)
		 * @param photoUserId
		 *            擁有照片的使用者id
		 * @param photoIds
		 *            comment到的photoIds
		 * @param ex
		 *            執行發生的例外, 為null表示沒有發生例外
		 */
		void onReceiveComments(String userId, String photoUserId, List<String> photoIds, Exception ex);
		
		/**
		 * 使用者的請求整批結束後, 或發生例外時呼叫<br>
		 * 
		 * @param userId
		 *            目前comment的使用者id(請注意, 不是照片所屬的使用者id)
		 * @param ex
		 *            執行發生的例外, 為null表示沒有發生例外
		 */
		void onCallBack(String userId, Exception ex);
	}
}
