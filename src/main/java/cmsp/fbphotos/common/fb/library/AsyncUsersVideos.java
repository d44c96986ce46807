/*
 * Fetches each user's videos in the background and reports when every fetch has finished.
 * startAsync loads a queue of user ids from the database, and requestUsersVideos submits
 * RequestUserVideos threads to a five-thread pool while fewer than requestMaxConnect are tracked
 * in fbTasks. requestVideosHandler receives each result as a Message, updates the user tables,
 * notifies the listener and schedules more. Once the queue and fbTasks are both empty it calls
 * finishedNotify with null, while a failed fetch or a handler exception is passed to
 * finishedNotify instead.
 */
package cmsp.fbphotos.common.fb.library;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.CommonApplication;
import cmsp.fbphotos.common.ExceptionHandler.SubThreadExceptionHandler;
import cmsp.fbphotos.common.dbTool;
import cmsp.fbphotos.common.exception.CreateDatabaseException;
import cmsp.fbphotos.common.exception.DebugAsyncUsersVideosException;
import cmsp.fbphotos.common.exception.UpgradeDatabaseException;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.thread.CustomThread;
import cmsp.fbphotos.common.thread.RequestUserVideos;
import cmsp.fbphotos.db.UpdateInfo;
import cmsp.fbphotos.db.dbUser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 非同步方式取得使用者影片
 *
 */
public class AsyncUsersVideos
{	
	public interface IReceiveFinished 
	{	
		/**
		 * 
		 * @param result : null 表正常結束, 有例外處理結束
		 */
		public abstract void onCallBack(Exception result);
	}

	public interface IReceiveUserNotify 
	{	
		public abstract void onCallBack(String userId, List<UpdateInfo> remoteUpdateInfo);
	}

    /**
     * Used only as a log prefix; static so the static handler can read it.
     */
    static String className = null;
	private CommonApplication app = null;
	List<String> requestUserIds = null;
	/**
	 * Tasks in flight; its size limits scheduling in requestUsersVideos, and the handler removes
	 * each task when its result arrives.
	 */
	List<CustomThread> fbTasks = null;
	/**
	 * With requestMaxConnect at 10, tasks beyond five wait in the executor queue while still
	 * counted in fbTasks.
	 */
	private ExecutorService threadPool = Executors.newFixedThreadPool(5);
	private requestVideosHandler requestVideos = null;
	private exceptionHandler errorHandler = null;
	IReceiveUserNotify receiveUserNotify = null;
	IReceiveFinished finishedNotify = null;
	
	/**
	 * startAsync sets this to 10 when the must-request query is empty, otherwise to 3.
	 */
	private int requestMaxConnect = 3;
	private boolean pause = false;
	
	public AsyncUsersVideos(CommonApplication app)
	{
        className = getClass().getSimpleName();
        
		this.app = app;
		requestUserIds = new ArrayList<String>();
		fbTasks = new ArrayList<CustomThread>();
		// Built on the constructing thread, so results are handled on that thread's Looper; it
		// holds this object only weakly.
		requestVideos = new requestVideosHandler(this);
		errorHandler = new exceptionHandler(this, app);
	}
	
	/**
	 * 設定暫停
	 */
	public void setPause(boolean w) throws CreateDatabaseException, UpgradeDatabaseException
	{
		this.pause = w;
		// Clearing pause resumes scheduling at once; pausing leaves submitted tasks running.
		if(this.pause == false)
		{
			this.requestUsersVideos();
		}
	}
	
	/**
	 * 設定結束時通知的方法
	 */
	public void setFinishedCallback(IReceiveFinished listener)
	{
		this.finishedNotify = listener;
	}
	
	/**
	 * 設定使用者的通知方法
	 * 若設定NULL, 不會有任何通知
	 */
	public void setNotifyCallback(IReceiveUserNotify listener)
	{
		this.receiveUserNotify = listener;
	}
	
	public void stopTasks()
	{
		// 丟棄回傳的結果
        try {
            // Errors are only logged, so stopTasks never throws.
            Common.System.removeAllThreads(this.fbTasks);        	
        } catch (Exception ex) {
        	exceptionTool.ignoreException(this.app, new DebugAsyncUsersVideosException(ex), null,false);
		}
	}
	
	public void startAsync() throws CreateDatabaseException, UpgradeDatabaseException
	{
		
		// 沒有資料表示目前為第一次取資料或是尚未取得好友清單, 設定為最大可連線數量
		this.requestUserIds = Common.getDBHelper().opUser().getUserIdWhenMustRequestVideo();
		
		// An empty must-request list falls back to every user id ordered by LastPhotoDate
		// descending, with the higher limit.
		if(this.requestUserIds.size() == 0)
		{			
			// 加快第一次抓取的速度
			this.requestMaxConnect = 10;
			this.requestUserIds = Common.getDBHelper().opUser().getAllUserIds("LastPhotoDate desc");
		}
		else
		{
			// 有資料, 這邊設定不要超出最大可連線數量
			this.requestMaxConnect = 3;
			
			if(this.receiveUserNotify != null)
			{
				// Users whose videos were already fetched are reported with an empty list; unlike
				// the album path, no refresh time is written here.
				List<String> userIds = Common.getDBHelper().opUser().getUserIdWhenAleadyRequestVideo();
				if(userIds.size() != 0)
				{
					// 這邊通知已經取得影片的使用者
					for(String s : userIds)
					{
						this.receiveUserNotify.onCallBack(s, new ArrayList<UpdateInfo>());
					}
				}

			}
		}

		// Submits the first batch; the handler schedules the rest.
		this.requestUsersVideos();
	}
	
	/**
	 * 同步使用者清單
	 * @param userId : 使用者id
	 * @return : 這個使用者是否在需要更新的清單中
	 */
	public boolean checkUser(String userId) throws CreateDatabaseException, UpgradeDatabaseException
	{
		boolean result = false;
		
		// 如果訊息中有此位使用者,表示她的資料更新了,立即開始更新
		int index = this.requestUserIds.indexOf(userId);
		// Only a queued user is fetched: it is taken out of the queue and submitted at once
		// without checking pause or requestMaxConnect, while an unqueued id returns false and
		// starts nothing.
		if(index != -1)
		{
			this.requestUserIds.remove(userId);

			synchronized(this.requestUserIds)
			{	
				// 有這個使用者, 立即取影片
				dbUser u = Common.getDBHelper().opUser().getRow(userId);
				// A negative stored video count is passed as 0, so -1 becomes 0 and 5 stays 5.
				int count = (u.getVideoCount() < 0 ? 0 : u.getVideoCount());
				RequestUserVideos t = new RequestUserVideos(userId, count, "AsyncUsersVideos", 0,
						this.requestVideos, this.app);
				this.fbTasks.add(t);
				t.setUncaughtExceptionHandler(this.errorHandler);
				t.setPriority(Thread.MIN_PRIORITY);
	            this.threadPool.execute(t);
			}
			
			result = true;
		}	
		
	
		return result;		
	}

	/**
	 * 輪詢方式取得使用者影片
	 * @throws UpgradeDatabaseException 
	 * @throws CreateDatabaseException 
	 */
	final void requestUsersVideos() throws CreateDatabaseException, UpgradeDatabaseException
	{
		// 輪詢每個使用者的影片
		while((this.pause == false) && (this.requestUserIds.size() != 0) && (fbTasks.size() < this.requestMaxConnect))
		{
			// The head id is removed only after its task has been submitted.
			String userId = this.requestUserIds.get(0);
			
			synchronized(this.fbTasks)
			{
				dbUser u = Common.getDBHelper().opUser().getRow(userId);
				// Same clamp as in checkUser: negative counts become 0.
				int count = (u.getVideoCount() < 0 ? 0 : u.getVideoCount()); 
				RequestUserVideos t = new RequestUserVideos(userId, count, "AsyncUsersVideos", 0,
						this.requestVideos, this.app);
				this.fbTasks.add(t);
				t.setUncaughtExceptionHandler(this.errorHandler);
				t.setPriority(Thread.MIN_PRIORITY);
	            this.threadPool.execute(t);
			}
			this.requestUserIds.remove(0);
		}
	}

	/**
	 * 處理video request的回傳結果
	 *
	 */
	static class requestVideosHandler extends Handler
	{
		WeakReference<AsyncUsersVideos> main = null;
		
		requestVideosHandler(AsyncUsersVideos main)
		{
			this.main = new WeakReference<AsyncUsersVideos>(main);
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			RequestUserVideos.Result r = null;
			try
			{
				if ((this.main != null) && (this.main.get() != null))
				{
		            if(this.main.get().fbTasks == null)
		            {
		                return;
		            }
		            
		            r = (RequestUserVideos.Result)msg.obj;
		            synchronized(this.main.get().fbTasks)
		            {
		                // Removing the task frees its slot before requestUsersVideos runs below.
		                this.main.get().fbTasks.remove(r.getSource()); 
		            }
					
					switch(msg.what)
					{
					case 0:
						if(Common.isDesignMode())
						{
							Log.d(PackageUtil.TagName, String.format("%s:" + "request user:%s videos=%d",
									AsyncUsersVideos.className, r.getUserId(), r.getVideos().size()));
						}

						
						// 如果影片數量是0，沒有更新照片數量
						if(r.getVideos().size() != 0)
						{
							dbTool.updateUserAlbumAndPhotoInfo(r.getUserId(), true);
						}
						else
						{
							dbUser du = Common.getDBHelper().opUser().getRow(r.getUserId());
							if(du.getPhotoCount() < 0)
							{
								// 修復使用者資料表
								dbTool.updateUserAlbumAndPhotoInfo(r.getUserId(), true);
							}
						}
						
						
						if(this.main.get().receiveUserNotify != null)
						{
							// The fetched video list is passed as that user's update info.
							this.main.get().receiveUserNotify.onCallBack(r.getUserId(), r.getVideos());
						}
	                    
						// 還有使用者時繼續取得, 否則檢查是否都沒有工作了
						if(this.main.get().requestUserIds.size() != 0)
						{
							// Example: with a limit of 3 and four queued ids, three start; the
							// first success submits the fourth, and the success that leaves both
							// the queue and fbTasks empty calls finishedNotify with null.
							this.main.get().requestUsersVideos();
						}
						else
						{
							if (this.main.get().fbTasks.size() == 0)
		                    {
								if(Common.isDesignMode())
								{
									String s = "callback is null";
									if(this.main.get().finishedNotify != null)
									{
										s = "callback";
									}
									Log.d(PackageUtil.TagName, String.format("%s:"
											+ "reuest user videos finished, finishedNotify=%s",
											AsyncUsersVideos.className, s));
								}
								
		                        if(this.main.get().finishedNotify != null)
		                        {
		                            this.main.get().finishedNotify.onCallBack(null);
		                        }
		                    }
						}
						
						break;
					// A failed fetch passes the task's exception to finishedNotify unwrapped and
					// schedules nothing more.
					case 2:
						if ((this.main != null) && (this.main.get() != null))
						{
							if(this.main.get().finishedNotify != null)
							{
								this.main.get().finishedNotify.onCallBack(r.getException());
							}
						}
						else
						{
							exceptionTool.ignoreException(null, new DebugAsyncUsersVideosException("$main is null$", r.getException()), null,false);
						}
						break;
					}
				}
				else
				{
					// The owner has been garbage collected, so the result is dropped and only
					// logged.
					exceptionTool.ignoreException(null, new DebugAsyncUsersVideosException("$main is null$"), null, false);
				}
				
			}
			catch (Exception ex)
			{
				// 例外狀況
				if ((this.main != null) && (this.main.get() != null))
				{
					if(this.main.get().finishedNotify != null)
					{
						// Exceptions raised while handling, such as database errors, also end the
						// run through finishedNotify.
						this.main.get().finishedNotify.onCallBack(ex);
					}
				}
				else
				{
					exceptionTool.ignoreException(null, new DebugAsyncUsersVideosException("$main is null$"), null,false);
				}
			}
		}
	}

	/**
	 * 取得video資訊async task exception handler
	 *
	 */
	class exceptionHandler extends SubThreadExceptionHandler
	{
		final AsyncUsersVideos main;
		
		public exceptionHandler(AsyncUsersVideos main, CommonApplication app)
	    {
	    	super(app);
	        this.main = main;
	    }
	}
}
