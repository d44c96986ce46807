/*
 * Fetches each known user's albums in the background, then the friend list, and repeats until no
 * new friends appear. startAsync loads a queue of user ids from the database, and
 * requestUsersAlbums drains it into RequestUserAlbums threads run on a five-thread pool while
 * fewer than requestMaxConnect are tracked in fbTasks. Each result comes back as a Message to
 * requestAlbumsHandler, which updates the user tables, notifies the listener, drops the finished
 * task and schedules more. When both the queue and fbTasks are empty it runs RequestFriendsTask,
 * and requestFriends then either ends the run through finishedNotify or restarts startAsync.
 */
package cmsp.fbphotos.common.fb.library;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.CommonApplication;
import cmsp.fbphotos.common.ExceptionHandler.SubThreadExceptionHandler;
import cmsp.fbphotos.common.dateTool;
import cmsp.fbphotos.common.dbTool;
import cmsp.fbphotos.common.exception.AsyncUsersException;
import cmsp.fbphotos.common.exception.CreateDatabaseException;
import cmsp.fbphotos.common.exception.DebugAsyncUsersException;
import cmsp.fbphotos.common.exception.UpgradeDatabaseException;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.fb.task.RequestFriendsTask;
import cmsp.fbphotos.common.thread.CustomThread;
import cmsp.fbphotos.common.thread.RequestUserAlbums;
import cmsp.fbphotos.db.UpdateInfo;
import cmsp.fbphotos.db.dbCountTimeInfo;
import cmsp.fbphotos.db.dbUser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 非同步方式取得user資料
 *
 */
public class AsyncUsers
{
	public interface IReceiveFriendsNotify
	{
		public void onCallBack(List<String> newFriendIds);
	}
	
	public interface IReceiveFinished
	{
		public void onCallBack(Exception result);
	}
	
	public interface IReceiveUserNotify
	{
		public void onCallBack(String userId, List<UpdateInfo> remoteUpdateInfo);
	}

    /**
     * Set from getSimpleName in the constructor and used only as a log prefix; it is static so the
     * static handler can read it.
     */
    static String className = null;
	CommonApplication app = null;
	List<String> requestUserIds = null;
	/**
	 * Tasks whose results the handler has not yet taken; its size is what requestUsersAlbums
	 * compares with requestMaxConnect, so each entry holds one slot until the handler removes it.
	 */
	List<CustomThread> fbTasks = null;
	/**
	 * Only five workers, so when requestMaxConnect is 10 up to five submitted tasks wait in the
	 * executor queue while still counted in fbTasks.
	 */
	private ExecutorService threadPool = Executors.newFixedThreadPool(5);
	private requestAlbumsHandler requestAlbums = null;
	private exceptionHandler errorHandler = null;
	requestFriends requestFriendsTask = null;
	IReceiveFriendsNotify receiveFriendsNotify = null;
	IReceiveUserNotify receiveUserNotify = null;
	IReceiveFinished finishedNotify = null;
	
	/**
	 * startAsync sets this to 10 when the must-request query returns nothing, otherwise to 3.
	 */
	private int requestMaxConnect = 3;
	/**
	 * While true, requestUsersAlbums submits nothing new, but tasks already running still deliver
	 * their results to the handler.
	 */
	private boolean pause = false;
	
	public AsyncUsers(CommonApplication app)
	{
        className = getClass().getSimpleName();
        
		this.app = app;
		requestUserIds = new ArrayList<String>();
		fbTasks = new ArrayList<CustomThread>();
		// Built on the constructing thread with Handler's no-argument constructor, so results are
		// handled on that thread's Looper; the handler holds this object only weakly.
		requestAlbums = new requestAlbumsHandler(this);
		requestFriendsTask = new requestFriends(this);
		errorHandler = new exceptionHandler(this, app);
	}
	
	/**
	 * 設定暫停, 會停在執行緒執行回傳值之前, 所以可能在回傳值會繼續呼叫. 
	 */
	public void setPause(boolean w) throws CreateDatabaseException, UpgradeDatabaseException
	{
		this.pause = w;
		// Clearing the flag restarts scheduling at once; setting it does not cancel tasks already
		// in fbTasks.
		if(pause == false)
		{
			requestUsersAlbums();
		}
	}
	
	public void stopTasks()
	{
		// 丟棄回傳的結果
        try {
            // Any exception here is only logged through ignoreException, so stopTasks never
            // throws.
            Common.System.removeAllThreads(this.fbTasks);        	
        } catch (Exception ex) {
        	exceptionTool.ignoreException(this.app, new DebugAsyncUsersException(ex), null,false);
		}
	}
	
	public void startAsync() throws CreateDatabaseException, UpgradeDatabaseException
	{
		
		// 沒有資料表示目前為第一次取資料或是尚未取得好友清單, 設定為最大可連線數量
		this.requestUserIds = Common.getDBHelper().opUser().getUserIdWhenMustRequestAlbum();
		
		// An empty must-request list falls back to every user id ordered by LastPhotoDate
		// descending, with the larger connection limit.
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
				// Users whose albums were already fetched get their refresh time set to the app's
				// startup time and an empty update list, so the listener hears about them without
				// a network request.
				List<String> userIds = Common.getDBHelper().opUser().getUserIdWhenAleadyRequestAlbum();
				if(userIds.size() != 0)
				{
					// 這邊通知已經取得相簿的使用者
					for(String s : userIds)
					{
						// 更新使用者上次更新時間
						Common.getDBHelper().opUser().UpdateRefreshTime(s, this.app.getStartupTime());
						this.receiveUserNotify.onCallBack(s, new ArrayList<UpdateInfo>());
					}
				}

			}
		}
			
		// Submits the first batch; later batches are scheduled from requestAlbumsHandler as each
		// result arrives.
		this.requestUsersAlbums();
	}
	
	/**
	 * 設定結束時通知的方法
	 */
	public void setFinishedCallback(IReceiveFinished listener)
	{
		this.finishedNotify = listener;
		
		if(app.printLog())
		{
			String s = "is null";
			if(this.finishedNotify != null)
			{
				s = "callback";
			}
			Log.d(PackageUtil.TagName, String.format("%s:setFinishedCallback finishedNotify=%s", className, s));
		}
	}
	
	/**
	 * 設定好友和使用者的通知方法
	 * 若設定NULL, 不會有任何通知
	 */
	public void setNotifyCallback(IReceiveFriendsNotify listener, IReceiveUserNotify receiveOne)
	{
		this.receiveFriendsNotify = listener;
		this.receiveUserNotify = receiveOne;
		
		if(app.printLog())
		{
			String s = "is null";
			if(this.finishedNotify != null)
			{
				s = "callback";
			}
			Log.d(PackageUtil.TagName, String.format("%s:setNotifyCallback finishedNotify=%s", className, s));
		}
	}
	
	/**
	 * 同步使用者清單，如果要立即更新，直接開始下載，否則移到清單最前面。
	 * @param userId : 使用者id
	 * @param updateRightNow: 是否立即更新, true:立即更新, false:移到清單最前面
	 * @return : 這個使用者是否在需要更新的清單中
	 */
	public boolean checkUser(String userId, boolean updateRightNow)
	{
		boolean result = false;
		synchronized(requestUserIds)
		{			
			// 如果訊息中有此位使用者,表示她的資料更新了,把他移動到第一個開始更新
			int index = this.requestUserIds.indexOf(userId);
		
			// The immediate path submits a task whether or not the user was queued, without
			// checking pause or requestMaxConnect, and passes 0 where requestUsersAlbums passes
			// the last album time or -1.
			if(updateRightNow)
			{
				if(index != -1)
				{
					this.requestUserIds.remove(userId);
				}
				RequestUserAlbums t = new RequestUserAlbums(userId, 0, "AsyncUsers", 0, 
						this.requestAlbums, this.app);
				this.fbTasks.add(t);
				t.setUncaughtExceptionHandler(this.errorHandler);
				// 插隊
				t.setPriority(Thread.MAX_PRIORITY);
				this.threadPool.execute(t);	
				
				result = true;
			}
			else
			{
				// 這個用來確認資料有更新, 有更新移到前面, 這邊不是直接下載.
				if(index != -1)
				{
					// Moving an existing id to index 0 makes it the next one requestUsersAlbums
					// takes; an id not in the queue is left alone and false is returned.
					this.requestUserIds.remove(index);
					this.requestUserIds.add(0, userId);
					result = true;
				}	
			}
		}

		return result;		
	}

	/**
	 * 處理album request的回傳結果
	 *
	 */
	static class requestAlbumsHandler extends Handler
	{
		WeakReference<AsyncUsers> main = null;
		
		requestAlbumsHandler(AsyncUsers main)
		{
			this.main = new WeakReference<AsyncUsers>(main);
		}
		
		public void handleMessage(Message msg)
		{
			try
			{

				if ((this.main != null) && (this.main.get() != null))
				{
					RequestUserAlbums.Result r = null;
		            if(main.get().fbTasks == null)
		            {
		                return;
		            }
		            r = (RequestUserAlbums.Result)msg.obj;
		            synchronized(main.get().fbTasks)
		            {
		                // Removing the finished task first frees its slot, so the
		                // requestUsersAlbums call below can submit another.
		                main.get().fbTasks.remove(r.getSource());
		            }
					
					switch(msg.what)
					{
					case 0: // 取相簿成功

						if(Common.isDesignMode())
						{
							String s = "is null";
							if(main.get().receiveUserNotify != null)
							{
								s = "callback";
							}
							String s2 = "is null";
							if(main.get().finishedNotify != null)
							{
								s2 = "callback";
							}
							Log.d(PackageUtil.TagName, String.format("%s:" + "request user:%s,albums=%d,receiveUserNotify=%s,finishedNotify=%s",
									AsyncUsers.className, r.getUserId(), r.getAlbums().size(), s, s2));
						}
						
						// 如果相簿數量是0，沒有更新照片數量
						if(r.getAlbums().size() != 0)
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
						
						// 更新使用者上次更新時間
						Common.getDBHelper().opUser().UpdateRefreshTime(r.getUserId(), main.get().app.getStartupTime());
						
						if(main.get().receiveUserNotify != null)
						{
							main.get().receiveUserNotify.onCallBack(r.getUserId(), r.getAlbums());
						}
						
						// Example: with a limit of 3 and five queued ids, three tasks start; each
						// success frees a slot and submits the next, until the queue is empty and
						// the result that leaves fbTasks empty starts the friends request.
						if(main.get().requestUserIds.size() != 0)
						{
							main.get().requestUsersAlbums();
						}
						else
						{
							// 沒有其他要求, fbTasks也沒有任何其他工作
		                    if (main.get().fbTasks.size() == 0)
		                    {
		                		// 取得所有的使用者id, 若有不存在的使用者, 新增之
		        				// 取得使用者好友, 再來就是user的結束通知
								main.get().requestFriendsTask.newFriendIds.clear();
								// The same requestFriends object is reused for every run, which is
								// why its ids were cleared just above; its onCallBack decides
								// whether the run ends or restarts.
								new RequestFriendsTask(main.get().requestFriendsTask, main.get().app).execute();
		                    }
						}
						
						break;
					// A failed fetch ends the run by reporting the task's exception wrapped in
					// AsyncUsersException; nothing more is scheduled from here.
					case 2: // 取相簿失敗, 連線不正常
						if ((this.main != null) && (this.main.get() != null))
						{
							if(main.get().finishedNotify != null)
							{
								main.get().finishedNotify.onCallBack(new AsyncUsersException("", r.getException()));
							}
						}
						else
						{
							exceptionTool.ignoreException(null, new DebugAsyncUsersException("$main is null$"), null,false);
						}
						break;
					}
				}
				else
				{
					// Reached when the AsyncUsers object has been garbage collected; the result is
					// dropped and only logged.
					exceptionTool.ignoreException(null, new DebugAsyncUsersException("$main is null$"), null,false);
				}
				
			}
			catch (Exception ex)
			{
				// 例外狀況
				if ((this.main != null) && (this.main.get() != null))
				{
					if(main.get().finishedNotify != null)
					{
						main.get().finishedNotify.onCallBack(new AsyncUsersException("", ex));
					}
				}
				else
				{
					exceptionTool.ignoreException(null, new DebugAsyncUsersException("$main is null$"), null,false);
				}
			}
		}
	}
	
	/**
	 * 取得相簿async task exception handler
	 *
	 */
	class exceptionHandler extends SubThreadExceptionHandler
	{
		final AsyncUsers main;
		
		public exceptionHandler(AsyncUsers main, CommonApplication app)
	    {
	    	super(app);
	        this.main = main;
	    }
	}
	
	/**
	 * 輪詢取得相簿
	 * @throws UpgradeDatabaseException 
	 * @throws CreateDatabaseException 
	 */
	final void requestUsersAlbums() throws CreateDatabaseException, UpgradeDatabaseException
	{
		
		// 輪詢每個使用者的相簿
		while((this.pause == false) && (this.requestUserIds.size() != 0) && (this.fbTasks.size() < this.requestMaxConnect))
		{
			// The head of the queue is read here and removed only after its task is submitted.
			String userId = this.requestUserIds.get(0);
			dbCountTimeInfo c = Common.getDBHelper().opAlbum().getAlbumCount(userId);
			synchronized(this.fbTasks)
			{
				RequestUserAlbums t = null;
				// When the album table has a count row for the user, its last calendar is passed
				// as a Unix time; otherwise -1 is passed.
				if(c != null)
				{
					t = new RequestUserAlbums(userId, dateTool.getUnixTimeFromCalendar(c.getLastCalendar()), "AsyncUsers", 0, 
							this.requestAlbums, this.app);
				}
				else
				{
					if(Common.isDesignMode())
					{
						Log.d(PackageUtil.TagName, String.format("%s:requestUsers userId=%s, aCount is null ",className,userId));
					}
					t = new RequestUserAlbums(userId, -1, "AsyncUsers", 0, 
							this.requestAlbums, this.app);
				}
				this.fbTasks.add(t);
				t.setUncaughtExceptionHandler(this.errorHandler);
				t.setPriority(Thread.MIN_PRIORITY);
                threadPool.execute(t); 
			}
			this.requestUserIds.remove(0);
		}
	}
	
	/**
	 * Receives RequestFriendsTask callbacks: onReceiveFriends appends ids to newFriendIds, and
	 * onCallBack then ends or restarts the run.
	 */
	class requestFriends implements RequestFriendsTask.IRequestFriends
	{
		List<String> newFriendIds = null;
		
		final AsyncUsers main;
		
		requestFriends(AsyncUsers main)
		{
			this.main = main;
			this.newFriendIds = new ArrayList<String>();
		}
		
		
		
		@Override
		public void onReceiveFriends(List<String> userId)
		{
			// 新增另外的使用者
			if(userId.size() != 0)
			{
				this.newFriendIds.addAll(userId);
			}
		}

		@Override
		public void onCallBack(Exception e)
		{
			// 整個使用者下載過程結束 , 有可能是DB也有可能是FB
			if(e == null)
			{
				try
				{
					if(Common.isDesignMode())
					{
						String s = "is null";
						if(this.main.receiveFriendsNotify != null)
						{
							s = "callback";
						}
						String s2 = "is null";
						if(this.main.finishedNotify != null)
						{
							s2 = "callback";
						}
						Log.d(PackageUtil.TagName, String.format("%s:" + "new friends=%d,receiveFriendsNotify=%s,finishedNotify=%s",
								AsyncUsers.className, this.newFriendIds.size(), s, s2));
					}
					
					
					if(this.main.receiveFriendsNotify != null)
					{
						// The listener gets the same list object that is cleared below when it is
						// non-empty, so it must copy the ids if it keeps them.
						this.main.receiveFriendsNotify.onCallBack(this.newFriendIds);
					}
					
					if(this.newFriendIds.size() == 0)
					{
						// 沒有新朋友
						if(this.main.finishedNotify != null)
						{
							this.main.finishedNotify.onCallBack(null);
						}
					}
					else
					{
						this.newFriendIds.clear();
						// New friends trigger a full restart: startAsync reloads the queue from
						// the database, and the cycle repeats until a friends request adds none.
						this.main.startAsync();			
					}
					
				}
				catch (Exception ex)
				{
					if(this.main.finishedNotify != null)
					{
						this.main.finishedNotify.onCallBack(ex);
					}
				}
			}
			else
			{
				if(this.main.finishedNotify != null)
				{
					this.main.finishedNotify.onCallBack(e);
				}
			}
		}

	}
}
