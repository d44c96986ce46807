/*
 * Runs one background check for new Facebook photos, videos and comments on the user's own photos,
 * and reports the outcome to `handler` as `CHECK_NEW_PHOTOS_FINISHED` or `CHECK_FAIL`. `run`
 * checks the network and Facebook session, then submits two request threads to a pool of five.
 * Their results arrive at `RequestLastUpdateTimeHandler` and
 * `RequestMyPhotosLastCommentTimeHandler`. When newer content is seen, the last-update handler
 * fills `requestUserIds` and calls `requestUsers`, which keeps at most five album or video tasks
 * in `fbTasks`. Result handlers remove finished tasks, add to the shared counters and re-enter
 * `requestUsers`. When the queue and task list are both empty, the counts are compared with
 * `lastNewPhotosResult`, a notification is posted if they changed, and the pool is shut down.
 */
package cmsp.fbphotos.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.CommonApplication;
import cmsp.fbphotos.common.R;
import cmsp.fbphotos.common.dateTool;
import cmsp.fbphotos.common.exception.CreateDatabaseException;
import cmsp.fbphotos.common.exception.GraphObjectNullPointerException;
import cmsp.fbphotos.common.exception.UpgradeDatabaseException;
import cmsp.fbphotos.common.fb.library.fbLibrary;
import cmsp.fbphotos.common.fb.model.fbSimpleUserInfo;
import cmsp.fbphotos.common.networkTool;
import cmsp.fbphotos.common.thread.CustomThread;
import cmsp.fbphotos.common.thread.RequestLastObjectUpdateTime;
import cmsp.fbphotos.common.thread.RequestMyPhotosLastCommentTime;
import cmsp.fbphotos.common.thread.RequestUserAlbums;
import cmsp.fbphotos.db.dbCountTimeInfo;
import cmsp.fbphotos.db.dbUser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 確認FB相片
 */
public class CheckPhotos extends CustomThread {
	
	/**
	 * Notification ids; the two kinds use different ids, so a comment notification does not
	 * replace a new-photos notification.
	 */
	public static final int NOTIFY_NEW_PHOTOS_ID = 0x01;
	
	public static final int NOTIFY_MY_PHOTOS_COMMENT_ID = 0x02;

	/**
	 * Message codes sent through `handler`; the message object is a `CheckNewPhotosResult` or null
	 * for finished, and an `Exception` for fail.
	 */
	public static final int CHECK_NEW_PHOTOS_FINISHED = 0x01;
	
	public static final int CHECK_FAIL = 0x02;	
	
	String className = null;

	CommonApplication app;
	
	/**
	 * Supplies the activity class that notifications open and whether the screen is on.
	 */
	private SrvCheckPhotos caller;
		
	Handler handler = null;
	
	/**
	 * Baseline from the previous check; it is never null after construction and is updated in
	 * place only when a notification is sent.
	 */
	CheckNewPhotosResult lastNewPhotosResult = null;
	
	/**
	 * Running totals that `RequestLastUpdateTimeHandler` seeds from the baseline and that result
	 * handlers then increase.
	 */
	int userCount;
	
	int photoCount;
	
	int videoCount;
	
	CheckPhotosExceptionHandler errorHandler = null;
	
	/**
	 * First error reported by an async request; once it is set, `requestUsers` starts no more
	 * requests and reports `CHECK_FAIL` after `fbTasks` drains.
	 */
	Exception asyncTaskEx = null;
	
	private String from;
	//FB工作管理
	List<Thread> fbTasks = null;
	
	/**
	 * Queue of user ids still to scan, ordered by LastPhotoDate descending; it stays null until
	 * the last-update handler fills it, so `requestUsers` must not run before that.
	 */
	List<String> requestUserIds = null;
	
	/**
	 * Ids of users whose album request returned at least one album.
	 */
	List<String> incomeUserIds;
	
	dbUser incomeFriend;
	
	private RequestMyPhotosLastCommentTimeHandler requestNewComment = null;	
	private RequestLastUpdateTimeHandler requestLastTime = null;	
	private RequestAlbumsHandler requestAlbums = null;
	RequestVideosHandler requestVideos = null;
	
	/**
	 * Caps both the pool size and the number of entries `requestUsers` allows in `fbTasks` at
	 * once.
	 */
	final private int requestMaxConnect = 5;
	//FB執行緒
	ExecutorService threadPool = Executors.newFixedThreadPool(requestMaxConnect);
	
	protected String getFrom() {
		return from;
	}
	
	public CheckPhotos(CommonApplication app, SrvCheckPhotos caller, Handler handler, CheckNewPhotosResult lastNewPhotosResult, String from) {
		incomeUserIds = new ArrayList<String>();
		className = this.getClass().getSimpleName();
		this.app = app;
		this.caller = caller;
		this.handler = handler;			
		errorHandler = new CheckPhotosExceptionHandler(this, this.app);	
		this.from = from;
		fbTasks =  new ArrayList<Thread>();
		requestNewComment = new RequestMyPhotosLastCommentTimeHandler(this);
		requestLastTime = new RequestLastUpdateTimeHandler(this);
		requestAlbums = new RequestAlbumsHandler(this);
		requestVideos = new RequestVideosHandler(this);
		
		this.lastNewPhotosResult = lastNewPhotosResult;
		// A null baseline becomes all zeros and a null friend, so the first check compares its
		// counts against 0.
		if(this.lastNewPhotosResult == null) this.lastNewPhotosResult = new CheckNewPhotosResult();
	}

	@Override
	public void run() {
		try {
			// With no network or no Facebook session, the check ends as finished with a null
			// result rather than as a failure.
			if (!networkTool.isNetworkAvailable(this.app) || Common.getFacebook() == null) {
				if (Common.isDesignMode())
		            Log.d("cmsp.fbphotos.service", String.format("%s:runService network is not connect ...", className));
				this.handler.sendMessage(this.handler.obtainMessage(CHECK_NEW_PHOTOS_FINISHED, null));
				return;
			}
		
			if(Common.isDesignMode()) {
				Log.d("cmsp.fbphotos.service", String.format("%s:runService check new object ...", className));
			}
			// Results of this request go to `requestLastTime`, which decides whether a per-user
			// scan is needed.
			RequestLastObjectUpdateTime requestLastObjectUpdateTimeThread = new RequestLastObjectUpdateTime("CheckPhotos", null, requestLastTime, this.app);
			requestLastObjectUpdateTimeThread.setUncaughtExceptionHandler(errorHandler);
		    requestLastObjectUpdateTimeThread.setPriority(Thread.MIN_PRIORITY);
		    threadPool.execute(requestLastObjectUpdateTimeThread);
		    
		    //第二種就是去算“我的相片”上面有沒有被其它人留言跟前次檢查比較變多，若有可以driect 通知
		    //發送通知
		    RequestMyPhotosLastCommentTime requestMyPhotosLastCommentTimeThread = new RequestMyPhotosLastCommentTime("CheckPhotos", null, requestNewComment, this.app);
		    requestMyPhotosLastCommentTimeThread.setUncaughtExceptionHandler(errorHandler);
		    requestMyPhotosLastCommentTimeThread.setPriority(Thread.MIN_PRIORITY);
		    threadPool.execute(requestMyPhotosLastCommentTimeThread);
	    }
	    catch (Exception ex){	    	
	    	// Any exception while scheduling is sent to the caller as `CHECK_FAIL` with the
	    	// exception as the message object.
	    	this.handler.sendMessage(this.handler.obtainMessage(CHECK_FAIL, ex));
	    }
	}
	
	/**
	 * Starts album requests from the head of `requestUserIds` until the queue is empty, five tasks
	 * are in flight, or an error is recorded. It is re-entered from result handlers after they
	 * remove finished tasks. It completes the check once the queue and `fbTasks` are both empty.
	 * For example, with 12 queued ids and no tasks, the first call starts 5 requests and leaves 7
	 * ids queued.
	 */
	final void requestUsers() throws CreateDatabaseException, UpgradeDatabaseException {
		
		while(requestUserIds.size() != 0 && this.fbTasks.size() < requestMaxConnect && this.asyncTaskEx == null) {
			String userId = requestUserIds.get(0);
			//取回相簿Count
			dbCountTimeInfo aCount = Common.getDBHelper().opAlbum().getAlbumCount(userId);
		    RequestUserAlbums requestUserAlbumsThread;

		    // The task is added to `fbTasks` before it is executed, under the same lock the
		    // handlers use to remove it, so a fast result always finds its entry.
		    synchronized(fbTasks) {
			    if(aCount != null) {
			    	requestUserAlbumsThread = new RequestUserAlbums(userId, dateTool.getUnixTimeFromCalendar(aCount.getLastCalendar()), "CheckPhotos", 0, requestAlbums, this.app);
				    
			    }
			    else {
			    	if(Common.isDesignMode()) {
			    		Log.d("cmsp.fbphotos.service", String.format("%s:requestUsers userId=%s, aCount is null ...", className, userId));
			    	}
			    	requestUserAlbumsThread = new RequestUserAlbums(userId, 0L, "CheckPhotos", 0, requestAlbums, this.app);
			    }
		    	fbTasks.add(requestUserAlbumsThread);
			    requestUserAlbumsThread.setUncaughtExceptionHandler(errorHandler);
			    requestUserAlbumsThread.setPriority(Thread.MIN_PRIORITY);
			    threadPool.execute(requestUserAlbumsThread);
		    }
		    // The id is removed only after its request is scheduled, so the head of the queue is
		    // always the next user to scan.
		    requestUserIds.remove(0);
		}
		if(this.asyncTaskEx == null) {
			// Success is reported only when nothing is queued and nothing is running; otherwise a
			// later handler call reaches this point again.
			if(requestUserIds.size() == 0 && this.fbTasks.size() == 0) {
				if(Common.isDesignMode()) {
					Log.d("cmsp.fbphotos.service", String.format("%s:finished user:new=%d,old=%d photo:new=%d,old=%d video:new=%d,old=%d", className,
							this.userCount, this.lastNewPhotosResult.userCount,
							this.photoCount, this.lastNewPhotosResult.photoCount,
							this.videoCount, this.lastNewPhotosResult.videoCount));
				}
				// Only photo or video totals trigger a notification; a change in `userCount` alone
				// does not. For example, baseline photoCount 10 and current 12 sends a
				// notification and moves the baseline to 12.
				if(this.photoCount != this.lastNewPhotosResult.photoCount || this.videoCount != this.lastNewPhotosResult.videoCount) {
					if(Common.isDesignMode()) {
						Log.d("cmsp.fbphotos.service", String.format("%s:send new photo notification ...", className));
					}
					this.sendNewPhotosNotify();
					this.lastNewPhotosResult.userCount = this.userCount;
					this.lastNewPhotosResult.photoCount = this.photoCount;
					this.lastNewPhotosResult.videoCount = this.videoCount;
					this.lastNewPhotosResult.incomeFriend = this.incomeFriend;
				}
			    // The baseline object is sent whether or not it changed; the same type is accepted
			    // by the constructor as `lastNewPhotosResult`.
			    this.handler.sendMessage(this.handler.obtainMessage(CHECK_NEW_PHOTOS_FINISHED, this.lastNewPhotosResult));
			    threadPool.shutdown();
			}
		}
		else {
			// On error, `CHECK_FAIL` waits until every running task has been removed, then is sent
			// with the recorded exception.
			if(this.fbTasks.size() == 0) {
				if(Common.isDesignMode()) {
	        		Log.d("cmsp.fbphotos.service", String.format("%s:fail error message=%s", className, this.asyncTaskEx.getMessage()));
	        	}					
	        	this.handler.sendMessage(this.handler.obtainMessage(CHECK_FAIL, this.asyncTaskEx));				
	        	threadPool.shutdown();
			}
		}
	}
	
	/**
	 * Builds the new-photos notification; the title names `incomeFriend` by first name, falling
	 * back to the full name when the first name is null or empty, and the message shows the user,
	 * photo and video totals.
	 */
	private void sendNewPhotosNotify() {
		NotificationManager mNotificationManager = (NotificationManager) this.app.getSystemService(Context.NOTIFICATION_SERVICE);
	      
        Intent notificationIntent = new Intent(this.app.getBaseContext(), this.caller.getStartup());
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this.app, 0, notificationIntent, 0);
        String title = String.format(this.app.getResources().getString(R.string.notify_new_photos_title), 
        			(this.incomeFriend.getFirstName() == null || this.incomeFriend.getFirstName().equals("")) ? 
        					this.incomeFriend.getName() : this.incomeFriend.getFirstName());
        String message = String.format(this.app.getResources().getString(R.string.notify_new_photos_message), this.userCount, this.photoCount, this.videoCount);
        
        Notification notification = new Notification();
		notification.icon = R.drawable.icon_photo;
		notification.tickerText = title;
		// When the screen is on, lights plus either sound or vibration are used, depending on the
		// sound setting; when the screen is off, only lights are used.
		if(this.caller.getScreenOn()) {
			if(CommonService.getNotificationSound()) {
				notification.defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND;
			}
			else {
				notification.defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;
			}
		}
		else {
			notification.defaults = Notification.DEFAULT_LIGHTS;
		}
		notification.setLatestEventInfo(this.app, title, message, contentIntent);
		mNotificationManager.notify(NOTIFY_NEW_PHOTOS_ID, notification);
	}

	/**
	 * Builds the notification for a new comment on the user's photos. The commenter's name comes
	 * from the local user table first, then from a Graph lookup, and finally falls back to the raw
	 * id. Database and Graph errors propagate to the caller.
	 */
	final void sendMyPhotosCommentNotify(String fromid, long time, String commentText) throws CreateDatabaseException, GraphObjectNullPointerException, UpgradeDatabaseException {
		NotificationManager mNotificationManager = (NotificationManager) this.app.getSystemService(Context.NOTIFICATION_SERVICE);
	      
        Intent notificationIntent = new Intent(this.app.getBaseContext(), this.caller.getStartup());
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this.app, 0, notificationIntent, 0);
        String titleFormat = this.app.getResources().getString(R.string.notify_my_photos_comment_title);
        
        dbUser cuser = Common.getDBHelper().opUser().getRow(fromid); 
        String title;
        if(cuser != null) {
        	title = String.format(titleFormat, (cuser.getFirstName() == null || cuser.getFirstName().equals("")) ? cuser.getName() : cuser.getFirstName());
        }
        else {
        	fbSimpleUserInfo user = fbLibrary.getSimpleUser(fromid);
        	if(user != null) {
        		title = String.format(titleFormat, user.name);
        	}
        	else {
        		title = String.format(titleFormat, fromid);
        	}
        }
        // The Unix time is shown as "MM/dd kk:mm", where kk is the 1–24 hour of day.
        String message = String.format(this.app.getResources().getString(R.string.notify_my_photos_comment_message), 
        		(String) DateFormat.format("MM/dd kk:mm", dateTool.getCalendarFromUnixTime(time)),
        		commentText);
        
        Notification notification = new Notification();
		notification.icon = R.drawable.icon_comment;
		notification.tickerText = title;
		if(this.caller.getScreenOn()) {
			if(CommonService.getNotificationSound()) {
				notification.defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND;
			}
			else {
				notification.defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;
			}
		}
		else {
			notification.defaults = Notification.DEFAULT_LIGHTS;
		}
		notification.setLatestEventInfo(this.app, title, message, contentIntent);
		mNotificationManager.notify(NOTIFY_MY_PHOTOS_COMMENT_ID, notification);
	}

	/**
	 * Inner, non-static class, so each instance needs an enclosing `CheckPhotos`; it holds the
	 * totals and friend that later checks compare against.
	 */
	public class CheckNewPhotosResult {
		
		int userCount;
		
		int photoCount;
		
		int videoCount;
		
		dbUser incomeFriend;
		
		protected CheckNewPhotosResult(int userCount, int photoCount, int videoCount, dbUser incomeFriend) {
			this.userCount = userCount;
			this.photoCount = photoCount;
			this.videoCount = videoCount;
			this.incomeFriend = incomeFriend;
		}
		
		protected CheckNewPhotosResult() {
			this.userCount = 0;
			this.photoCount = 0;
			this.videoCount = 0;
			this.incomeFriend = null;
		}
	}
}
