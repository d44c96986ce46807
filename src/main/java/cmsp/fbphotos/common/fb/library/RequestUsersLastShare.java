/*
 * Queues user ids whose stored share refresh time differs from the app's startup time and runs one
 * RequestLastShare thread per user at minimum priority. Threads go to a five-thread pool, with at
 * most requestMaxConnect (3) in fbTasks at once. Threads report through RequestLastShareHandler,
 * which removes them from fbTasks, notifies IReceiveNotify and calls requestUsersLastShare again
 * to start the next queued users. IReceiveFinished fires when the queue and fbTasks are both
 * empty. Uncaught thread exceptions go to LastShareExceptionHandler.
 */
package cmsp.fbphotos.common.fb.library;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.CommonApplication;
import cmsp.fbphotos.common.exception.CreateDatabaseException;
import cmsp.fbphotos.common.exception.DebugRequestUsersLastShareException;
import cmsp.fbphotos.common.exception.UpgradeDatabaseException;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.thread.CustomThread;
import cmsp.fbphotos.common.thread.RequestLastShare;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 請求使用者最後分享的Post, 用內部thread, 使用request facebook功能
 */
public class RequestUsersLastShare
{
	public static final int MAX_REQUEST = 50;
	
	/**
	 * Static, so each new instance's constructor overwrites it; RequestLastShareHandler reads it
	 * for log text.
	 */
	static String className = null;
	private CommonApplication app = null;
	/**
	 * Running threads, locked on its own monitor when added here and when removed in
	 * RequestLastShareHandler.
	 */
	List<CustomThread> fbTasks = new ArrayList<CustomThread>();
	IReceiveNotify receiveShareNotify = null;
	IReceiveFinished finishedNotify = null;
	/**
	 * Pending ids in FIFO order; the handler checks its size to choose between refilling and
	 * reporting completion.
	 */
	List<String> requestUserSharedIds = null;

	private RequestLastShareHandler requestLastShare = null;
	private LastShareExceptionHandler errorHandler = null;
	
	private ExecutorService threadPool = Executors.newFixedThreadPool(5);
	private int requestMaxConnect = 3;
	private boolean pause = false;
	
	/**
	 * 請求使用者的最後分享
	 */
	public RequestUsersLastShare(CommonApplication app)
	{
		className = this.getClass().getSimpleName();
		this.app = app;
		requestUserSharedIds = new ArrayList<String>();
		// A Handler binds to the Looper of the constructing thread, so results are processed on
		// the thread that created this object.
		requestLastShare = new RequestLastShareHandler(this);
		errorHandler = new LastShareExceptionHandler(this, app);
	}
	
	public void setPause(boolean pause)
	{
		this.pause = pause;
		// Resuming restarts the queue, because results that arrived while paused started nothing.
		if (!this.pause)
			requestUsersLastShare();
	}
	
	public void setFinishedCallback(IReceiveFinished callback)
	{
		finishedNotify = callback;
	}
	
	public void setCallback(IReceiveNotify callback)
	{
		receiveShareNotify = callback;
	}
	
	/** 停止所有執行中的task */
	public void StopTasks()
	{
		try
		{
			// Only running threads are stopped; ids still in requestUserSharedIds stay queued.
			Common.System.removeAllThreads(fbTasks);
		}
		catch (Exception ex)
		{
			exceptionTool.ignoreException(app, new DebugRequestUsersLastShareException(ex), null, false);
		}
	}
	
	/**
	 * 新增要檢查最新分享的使用者<br>
	 * 使用者的分享刷新時間與App啟動時間相同時, 不需要再呼叫lastShare<br>
	 * @param userId
	 *            使用者id
	 * @return 是否成功加入使用者到lastShare執行列隊中(若回傳false, 表示不需要刷新(不需要呼叫lastShare))
	 * @throws UpgradeDatabaseException 
	 * @throws CreateDatabaseException 
	 */
	public boolean addCheckUser(String userId) throws CreateDatabaseException, UpgradeDatabaseException
	{
		boolean isRequest = false;
		// Users already refreshed since this app start are skipped. No duplicate check is made, so
		// adding a user twice before it runs queues it twice.
		if (Common.getDBHelper().opUser().getRow(userId).getShareRefreshTime() != app.getStartupTime())
		{
			requestUserSharedIds.add(userId);
			isRequest = true;
			requestUsersLastShare();
		}
		return isRequest;
	}
	
	/**
	 * 從requestUserShared pop出來, 開始給頻更新lastShare
	 */
	final void requestUsersLastShare()
	{
		// index stays 0: each pass reads and removes the head, so users start in the order they
		// were added.
		int index = 0;
		// 還有未執行的太多request或沒有要執行的user則停止
		while (!pause && ((requestUserSharedIds.size() != 0) && (fbTasks.size() < requestMaxConnect)))
		{
			// 取第一個userId
			String userId = requestUserSharedIds.get(0);
			synchronized (fbTasks)
			{
				RequestLastShare newTask = new RequestLastShare(userId, "RequestUsersLastShare", 0, requestLastShare, app);
				fbTasks.add(newTask);
				// 設定exception handler
				newTask.setUncaughtExceptionHandler(errorHandler);
				// Minimum priority keeps these network threads below the app's other threads.
				newTask.setPriority(Thread.MIN_PRIORITY);
				threadPool.execute(newTask);
			}
			requestUserSharedIds.remove(index);
		}
	}
	
	/** LastShare完成後的事件 */
	public interface IReceiveFinished
	{
		/**
		 * Receives null on normal completion, or the exception RequestLastShareHandler caught
		 * while processing a result.
		 */
		void onCallBack(Exception e);
	}
	
	/**
	 * 接收到lastShare的訊息通知
	 */
	public interface IReceiveNotify
	{
		/**
		 * e is null on success, and postId may be null.
		 */
		void onReceive(String userId, String postId, Exception e);
	}
	
}
