/*
 * Base Android Application that holds app-wide state for the Facebook photo client: a five-thread
 * pool, the list of live activities, a static foreground counter, the startup time, and request
 * helpers that are built lazily. onCreate sets the locale, the settings and service context, and
 * normalizes the install id. When AsyncUsers finishes, its callback starts the video fetch, queues
 * last-share requests and starts SrvCheckPhotos; the last-share callback then queues further
 * batches on a timer. The upgrade path runs checkNewVersion, then GetNewVersionFinished,
 * GetApkTask and receiveApk, which asks the user to install, with timed retries on failure. Errors
 * are handed to exceptionTool.ignoreException instead of being thrown.
 */
package cmsp.fbphotos.common;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;

import cmsp.fbphotos.common.ExceptionHandler.LoadImageExceptionHandler;
import cmsp.fbphotos.common.ExceptionHandler.RequestImageExceptionHandler;
import cmsp.fbphotos.common.exception.CommonApplicationException;
import cmsp.fbphotos.common.exception.UpgradePackageException;
import cmsp.fbphotos.common.fb.library.AsyncUsers;
import cmsp.fbphotos.common.fb.library.AsyncUsersVideos;
import cmsp.fbphotos.common.fb.library.RequestAlbumPhotos;
import cmsp.fbphotos.common.fb.library.RequestObjectCommentAndLike;
import cmsp.fbphotos.common.fb.library.RequestUserCommentPhotos;
import cmsp.fbphotos.common.fb.library.RequestUsersLastShare;
import cmsp.fbphotos.common.install.GetApkTask;
import cmsp.fbphotos.common.install.GetNewVersionTask;
import cmsp.fbphotos.common.view.AlertMessageDialog;
import cmsp.fbphotos.common.view.ConfirmDialog;
import cmsp.fbphotos.service.CommonService;
import cmsp.fbphotos.service.SrvCheckPhotos;

import java.io.File;
import java.security.cert.CertificateNotYetValidException;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Application class<br>
 * 直接繼承 android.app.Application 即可使用<br>
 */
public abstract class CommonApplication extends Application {
	private static final int retryCount = 5;
	private static final int retryTime = 30000;
	/**
	 * 取得執行緒集區(ThreadPool)<br>
	 * 預設為5個執行緒(Thread)
	 */
	private ExecutorService threadPool;
	/**
	 * 啟動是否完成取得User資訊
	 */
	private boolean completeAsyncUsers = false;
	/**
	 * 取得目前所有啟動的Activity(Activitys)
	 */
	private List<CommonActivity> activityList;
	/**
	 * 取得目前執行Activities的數量<br>
	 * 可知道App是否在前景 若執行中就代表前景 否則在後景
	 */
	private static Integer foregroundCount = 0;
	/**
	 * 啟動時間
	 */
	private long startupTime;
	/**
	 * Simple name of the runtime subclass, used as the prefix of the debug log lines and as the
	 * caller that onOkClick passes to installApk.
	 */
	protected final String className = getClass().getSimpleName();
	/**
	 * 批次非同步下載Facebook uses resource
	 */
	private AsyncUsers asyncUsers;
	private AsyncUsersVideos asyncUsersVideos;
	private RequestAlbumPhotos requestAlbumPhotos;
	private RequestUserCommentPhotos requestUserCommentPhotos;
	private RequestObjectCommentAndLike requestObjectCommentAndLike;
	private RequestUsersLastShare requestUsersLastShare;
	
	/**
	 * 是否使用測試訊息
	 * @see Common#isDesignMode() Common.isDesignMode
	 * @see deviceTool#isEmulator() deviceTool.isEmulator
	 * @see deviceTool#isDevelopDevice() deviceTool.isDevelopDevice
	 */
	public boolean printLog() {
		// True when any of three checks passes, tried in this order: design mode, emulator,
		// development device. Callers use it to gate debug logging, and requestLastShareFinished
		// also uses it to shorten the wait between batches.
		if(Common.isDesignMode()) {
			return true;
		}
		//是否為模擬器
		if(deviceTool.isEmulator()) {
			return true;
		}
		//是否為開發裝置
		if(deviceTool.isDevelopDevice(getApplicationContext())) {
			return true;
		}	
		return false;
	}	
	
	/**
	 * 設定執行緒集區(ThreadPool)
	 */
	public CommonApplication() {
		super();
		
		// The pool is built in the constructor so it exists before onCreate runs; resetVariable
		// later replaces it with a fresh five-thread pool.
		this.threadPool = Executors.newFixedThreadPool(5);
		
		activityList = new LinkedList<CommonActivity>();
		
		// All helpers and handlers start null and are built on first use by their getters, which
		// also attach the finished callbacks where there are any.
		asyncUsers = null;
		asyncUsersVideos = null;
		requestAlbumPhotos = null;
		requestUserCommentPhotos = null;
		requestObjectCommentAndLike = null;
		requestUsersLastShare = null;
		
		requestImageHandler = null;
		loadImageHandler = null;
	}

	/**
	 * 執行初始化設定
	 */
	@Override
	public void onCreate() {		
		super.onCreate();		
		
		// Every step runs inside one try, so a failure skips the remaining steps but is only
		// reported; onCreate itself never throws from here.
		try {
			//切換系統使用的語系
			Common.System.changeLocale(this);
			//設定SharedPreferences用的Context
			appSetting.setApplication(this);
			//設定Service用的Context
			CommonService.setApplication(this);			
			//取得啟動時間
			startupTime = System.currentTimeMillis();
			//註冊使用者唯一識別碼(本App使用)
			String strInstallId = appSetting.getInstallId();
			// Rule kept here: the stored install id has no dashes. On a first run a random UUID is
			// generated and its four dashes are stripped, leaving 32 hex characters. An older id
			// that still has dashes is rewritten without them, so "ab-cd" becomes "abcd".
			if(strInstallId == null) { //沒有
				appSetting.setInstallId(UUID.randomUUID().toString().replace("-", ""));
			}
			else { //有 判斷是否含有-
				if(strInstallId.contains("-")) {
					appSetting.setInstallId(strInstallId.replace("-", ""));
				}
			}			
			
			Log.d("cmsp.fbphotos.common", "SDK_INT=" + Build.VERSION.SDK_INT);
		
            // StrictMode exists from API level 9. The policy applies to the calling main thread
            // and flags disk reads, disk writes and network use there, but penaltyLog only logs
            // them and does not stop the app.
            if (Build.VERSION.SDK_INT >= 9) {
                    StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                            .detectDiskReads()
                            .detectDiskWrites()
                            .detectNetwork()   // or .detectAll() for all detectable problems
                            .penaltyLog()
                            .build());
            }			
		}
		catch(Exception ex) {
			exceptionTool.ignoreException(this, new CommonApplicationException(ex), null, false);
		}		
	}
	
	/**
	 * 取得執行緒集區(ThreadPool)<br>
	 */
	public ExecutorService getThreadPool() {
		return threadPool;
	}
	
	/**
	 * 設定啟動的時間
	 *@param startupTime 時間
	 */
	public void setStartupTime(long startupTime) {
		this.startupTime = startupTime;
	}
	
	/**
	 * 取得啟動的時間
	 */
	public long getStartupTime() {
		return startupTime;
	}
	
	/**
	 * 設定是否完成取得User的資訊
	 * @param status false=未完成 true=完成
	 */
	public void setCompleteAsyncUsers(boolean status) {
		this.completeAsyncUsers = status;
	}
	
	/**
	 * 取得Service停止使否完成取得User的資訊
	 * @return false=未完成 true=完成
	 */
	public boolean getCompleteAsyncUsers() {
		return completeAsyncUsers;
	}
	/**
	 * 重新開始取得User資訊並重設啟動時間
	 */
	public void refreshAsync() {
		// Clears the completion flag and resets the startup time, which asyncUserFinished and
		// requestLastShareFinished pass to getMustRequestLastShareUsers.
		completeAsyncUsers = false;
		startupTime = System.currentTimeMillis();
	}
	
	/**
	 * 取得目前所有Activity的數量
	 */
	public int getForegroundCount() {
		return foregroundCount;
	}
	
	/**
	 * The counter is static, so it is shared by the whole process. The upgrade retry timers only
	 * act while getForegroundCount returns a non-zero value.
	 */
	public static void addForegroundCount() {
		synchronized(foregroundCount) {
			foregroundCount++;
		}
	}
	
	public static void removeForegroundCount() {
		synchronized(foregroundCount) {
			foregroundCount--;
		}
	}
	
	/**
	 * 加入執行的Activity
	 * @param newActive 新的Activity
	 */
	protected void addActivity(CommonActivity newActive)	{
		// Order matters: getCurrentActivity treats the entry added last as the current activity.
		activityList.add(newActive);
	}
	
	/**
	 * 移除執行的Activity
	 * @param remActive 要移除的Activity
	 */
	protected void removeActivity(CommonActivity remActive)	{
		activityList.remove(remActive);
	}
	
	/**
	 * 取得所有的Activity
	 */
	public List<CommonActivity> getActivitys() {
		return activityList;
	}
	
	/**
	 * 取得目前的Activity(最後一個Activity)
	 */
	public CommonActivity getCurrentActivity()	{
		// Returns the last entry in the list, or null when the list is empty. The retry timers and
		// dialog code check for null before using the result.
		if(getActivitys().size() != 0){
			return getActivitys().get(getActivitys().size()-1);
		}
		return null;
	}
	
	/**
	 * 查看目前的執行的Activity List
	 */
	public String getActivityList() {
		// Builds a comma-separated list of simple class names. For example, MainActivity and
		// PhotoActivity give "MainActivity,PhotoActivity," and the trailing comma is then cut off.
		// An empty list yields an empty string.
		String listActivitys = "";
		for(Activity acts : getActivitys()) {
			listActivitys += acts.getClass().getSimpleName() + ",";			
		}
		//刪除最後的,
		if(listActivitys.length() != 0) {
			listActivitys = listActivitys.substring(0, listActivitys.length()-1);
		}	
		return listActivitys;
	}
	
	/**
	 * 關閉所有執行的Activity
	 */
	public void finishAllActive() {
		try {
			Activity act;
			// Finishes each listed activity that is not already finishing. Any exception ends the
			// loop early and is only reported.
			for(int i=0; i<activityList.size(); i++) {
				act = activityList.get(i);
				if(!act.isFinishing()) {
					act.finish();
				}
			}
		}
		catch(Exception e) {
			exceptionTool.ignoreException(this, new CommonApplicationException(e), null, false);
		}
	}
	
	/**
	 * Finished callback that getAsyncUsers attaches to AsyncUsers. It uses two separate try
	 * blocks, so a failure while starting the video fetch or queueing users still lets the
	 * service-start step run.
	 */
	private AsyncUsers.IReceiveFinished asyncUserFinished = new AsyncUsers.IReceiveFinished() {
		/**
		 * 一開始下載Facebook所有資訊
		 * @param ex 捕捉到的Exception錯誤
		 */
		public void onCallBack(Exception ex) {
			try {				
				//沒有任何錯誤
				if(ex == null) {
					//設定完成取得User的BasicInfo、UsersPhoto、UsersBanner成功 可以做接下來動作
					setCompleteAsyncUsers(true);
					//Async User Videos
					if(printLog()) {
						Log.d("cmsp.fbphotos.common", String.format("%s:request users videos", CommonApplication.this.className));
					}
					// The video fetch starts only after the user fetch succeeds. Then up to 50
					// users whose last share must be requested, relative to the startup time, are
					// handed one by one to RequestUsersLastShare.
					getAsyncUsersVideos().startAsync();
					//request all users when open apk
					List<String> mustRequestUsers = Common.getDBHelper().opUser().getMustRequestLastShareUsers(getStartupTime(), 50);
					for(String userId : mustRequestUsers) {
						getRequestUsersLastShare().addCheckUser(userId);
					}
					if(printLog()) {
						Log.d("cmsp.fbphotos.common", String.format("%s:request user last shares=%d", CommonApplication.this.className, mustRequestUsers.size()));
					}
				}
				else {
					// A failed fetch is reported only when the OAuth status is not 1 and a
					// Facebook token is stored; otherwise the error is dropped.
					if(Common.getFacebookOAuthStatus() != 1) {
						//token不是空的 就是有錯誤
						if(!appSetting.FacebookTokenIsEmpty()) {						
							//其他的錯誤依然傳出去
							exceptionTool.ignoreException(CommonApplication.this, new CommonApplicationException(ex), null, false);
						}
					}
				}
			}
			catch(Exception e) {
				exceptionTool.ignoreException(CommonApplication.this, new CommonApplicationException(e), null, false);
			}
			
			try {				
				// Runs whether or not the fetch failed. Under the same OAuth-status and token
				// conditions, it starts SrvCheckPhotos with the subclass's startup class, but only
				// if the service is not already started.
				if(Common.getFacebookOAuthStatus() != 1) {
					if(!appSetting.FacebookTokenIsEmpty()) {
						//Start Service
						if(!SrvCheckPhotos.IsStarted()) {
							SrvCheckPhotos.actionStart(CommonApplication.this, getStartupClass());
						}
						if(printLog()) {
							Log.d("cmsp.fbphotos.common", String.format("%s:service is started=%s ...", CommonApplication.this.className, Boolean.toString(SrvCheckPhotos.IsStarted())));
						}
					}
				}
			}
			catch(Exception e) {
				exceptionTool.ignoreException(CommonApplication.this, new CommonApplicationException(e), null, false);
			}
		}
	};
	
	/**
	 * Finished callback of AsyncUsersVideos. It only logs and reports a non-null error, and
	 * nothing else is chained after the video fetch.
	 */
	private AsyncUsersVideos.IReceiveFinished asyncUserVideosFinished = new AsyncUsersVideos.IReceiveFinished() {
		public void onCallBack(Exception ex) {
			try {
				if(printLog()) {
					Log.d("cmsp.fbphotos.common", String.format("%s:request users videos finished", CommonApplication.this.className));
				}
				if(ex != null) {
					exceptionTool.ignoreException(CommonApplication.this, new CommonApplicationException(ex), null, false);
				}
			}
			catch(Exception e) {
				exceptionTool.ignoreException(CommonApplication.this, new CommonApplicationException(e), null, false);
			}
		}
	};
	
	/**
	 * Finished callback of RequestUsersLastShare that keeps last-share requests going in timed
	 * batches. After each finished batch it looks up the next 50 users and, if there are any,
	 * queues them after a delay.
	 */
	private RequestUsersLastShare.IReceiveFinished requestLastShareFinished = new RequestUsersLastShare.IReceiveFinished() {
		// True while a delayed batch is pending, so further callbacks during the wait do not
		// schedule extra timers. The timer task resets it after queueing the users.
		Boolean waitNextRequest;
		
		private long WAIT_SECOND;
		{
			waitNextRequest = false;
			// The default wait is 10 × 60 × 1000 = 600000 ms. Once printLog is true it is lowered
			// to 3 × 60 × 1000 = 180000 ms and stays at that value for later batches.
			WAIT_SECOND = 10 * 60 * 1000;
		}

		public void onCallBack(Exception ex) {
			try {				
				if(ex == null) {
					if(printLog()) {
						Log.d("cmsp.fbphotos.common", String.format("%s:request user last shares finished", CommonApplication.this.className));
					}					
					//多少秒後才繼續下一次
					if(printLog()) {
						WAIT_SECOND = 3 * 60 * 1000;
					}					
					//查詢下一批可以請求的使用者
					final List<String> mustRequestUsers = Common.getDBHelper().opUser().getMustRequestLastShareUsers(CommonApplication.this.getStartupTime(), 50);
					if(mustRequestUsers.size() != 0) {
						synchronized(waitNextRequest) {
							if(!waitNextRequest) {
								waitNextRequest = true;
								// A new Timer is created for each pending batch, and its task runs
								// on that timer's own thread after WAIT_SECOND ms.
								new Timer().schedule(new TimerTask() {
									@Override
									public void run() {
										try {
											for(String userId : mustRequestUsers) {
												CommonApplication.this.getRequestUsersLastShare().addCheckUser(userId);
											}
											waitNextRequest = false;
										}
										catch(Exception e) {
											exceptionTool.ignoreException(CommonApplication.this, new CommonApplicationException(e), null, false);												
										}
									}
								}, WAIT_SECOND);
							}
						}
					}
				}
				else {
					// A failed batch is reported, and this call schedules no further batch.
					exceptionTool.ignoreException(CommonApplication.this, new CommonApplicationException(ex), null, false);
				}
			}
			catch(Exception e) {
				exceptionTool.ignoreException(CommonApplication.this, new CommonApplicationException(e), null, false);
			}
		}
	};
	/**
	 * 取得批次非同步下載使用者的BasicInfo、UserPhotos、UserBanner
	 */
	public AsyncUsers getAsyncUsers() {
		// Built once on the first call, with this Application as context, and wired to
		// asyncUserFinished; later calls return the same instance.
		if(asyncUsers == null) {
			//設定Context
			asyncUsers = new AsyncUsers(this);
			if(printLog()) {
				String strCallBack = asyncUserFinished != null ? "callback" : "is null";
				Log.d("cmsp.fbphotos.common", String.format("%s:getAsyncUsers asyncUserFinished=%s", className, strCallBack));
			}
			asyncUsers.setFinishedCallback(this.asyncUserFinished);
		}
		return asyncUsers;
	}
	/**
	 * The remaining getters follow the same lazy rule. Only AsyncUsersVideos and
	 * RequestUsersLastShare get a finished callback; the album and comment helpers are built
	 * without one.
	 */
	public AsyncUsersVideos getAsyncUsersVideos() {
		if(asyncUsersVideos == null) {
			asyncUsersVideos = new AsyncUsersVideos(this);
			asyncUsersVideos.setFinishedCallback(asyncUserVideosFinished);
		}
		return asyncUsersVideos;
	}
	public RequestAlbumPhotos getRequestAlbumPhotos() {
		if(requestAlbumPhotos == null) {
			requestAlbumPhotos = new RequestAlbumPhotos(this);
		}
		return requestAlbumPhotos;
	}	
	public RequestUserCommentPhotos getRequestUserCommentPhotos() {
		if(requestUserCommentPhotos == null) {
			requestUserCommentPhotos = new RequestUserCommentPhotos(this);
		}
		return requestUserCommentPhotos;
	}	
	public RequestObjectCommentAndLike getRequestObjectCommentAndLike() {
		if(requestObjectCommentAndLike == null) {
			requestObjectCommentAndLike = new RequestObjectCommentAndLike(this);
		}
		return requestObjectCommentAndLike;
	}
	public RequestUsersLastShare getRequestUsersLastShare() {
		if(requestUsersLastShare == null) {
			requestUsersLastShare= new RequestUsersLastShare(this);
			requestUsersLastShare.setFinishedCallback(requestLastShareFinished);
		}
		return requestUsersLastShare;
	}
	/**
	 * Subclasses supply the activity class that SrvCheckPhotos is started with, plus their own
	 * selection reset and info bundle.
	 */
	public abstract Class<?> getStartupClass();
	public abstract void removeSelectIds();
	public abstract Bundle getInfo();
	
	//request image handle exception
	private RequestImageExceptionHandler requestImageHandler = null;
	/**
	 * Handlers for image request and image load exceptions, each built once on first use with this
	 * Application.
	 */
	public RequestImageExceptionHandler getRequestImageExceptionHandler() {
		if(requestImageHandler == null) {
			requestImageHandler= new RequestImageExceptionHandler(this);			
		}
		return requestImageHandler;
	}	
	
	private LoadImageExceptionHandler loadImageHandler = null;
	public LoadImageExceptionHandler getLoadImageExceptionHandler() {
		if(loadImageHandler == null) {
			loadImageHandler = new LoadImageExceptionHandler(this);			
		}
		return loadImageHandler;
	}
	
	/**
	 * Pauses the user, video, comment-photo, comment-and-like and last-share helpers. Because it
	 * goes through the getters, any helper that does not exist yet is created first.
	 */
	public void pauseRequestFacebook() {
		try {
			getAsyncUsers().setPause(true);
			getAsyncUsersVideos().setPause(true);
			getRequestUserCommentPhotos().setPause(true);
			getRequestObjectCommentAndLike().setPause(true);
			getRequestUsersLastShare().setPause(true);
		}
		catch(Exception e) {
			exceptionTool.ignoreException(this, new CommonApplicationException(e), null, false);				
		}
	}
	
	public void resumeRequestFacebook() {
		try {
			// The helpers resume only when the OAuth status is not 1; otherwise they stay paused.
			if(Common.getFacebookOAuthStatus() != 1) {
				getAsyncUsers().setPause(false);
				getAsyncUsersVideos().setPause(false);
				getRequestUserCommentPhotos().setPause(false);
				getRequestObjectCommentAndLike().setPause(false);
				getRequestUsersLastShare().setPause(false);
			}
		}
		catch(Exception e) {
			exceptionTool.ignoreException(this, new CommonApplicationException(e), null, false);				
		}		
	}
	
	/**
	 * Lets the version check run again, gives the app a fresh five-thread pool and marks the user
	 * fetch as incomplete. The activity list, the helpers and the retry counters are kept.
	 */
	public void resetVariable() {
		try {
			checkVersioned = false;
			this.threadPool = Executors.newFixedThreadPool(5);
			this.completeAsyncUsers = false;
		}
		catch(Exception e) {
			exceptionTool.ignoreException(this, new CommonApplicationException(e), null, false);				
		}
	}
	
	/**
	 * Stops the tasks of all six helpers, creating any missing one first. If one call throws, the
	 * remaining helpers are skipped and the error is only reported.
	 */
	public void stopAllTask() {
		try {
			//stop all request task
			getAsyncUsers().stopTasks();
			getAsyncUsersVideos().stopTasks();
			getRequestAlbumPhotos().StopTasks();
			getRequestUserCommentPhotos().StopTasks();
			getRequestObjectCommentAndLike().StopTasks();
			getRequestUsersLastShare().StopTasks();
		}
		catch(Exception e) {
			exceptionTool.ignoreException(this, new CommonApplicationException(e), null, false);				
		}		
	}
	
	/**
	 * Passes null to each helper's callback setter; AsyncUsers takes two arguments here. If one
	 * call throws, the helpers after it keep their callbacks.
	 */
	public void stopTaskCallback() {
		try {
			getAsyncUsers().setNotifyCallback(null, null);
			getAsyncUsersVideos().setNotifyCallback(null);
			getRequestAlbumPhotos().setCallback(null);
			getRequestUserCommentPhotos().setCallback(null);
			getRequestObjectCommentAndLike().setCallback(null);
			getRequestUsersLastShare().setCallback(null);
		}
		catch(Exception e) {
			exceptionTool.ignoreException(this, new CommonApplicationException(e), null, false);				
		}		
	}
	
	/**
	 * Set when a version check is started and cleared by resetVariable. getCheckVersioned lets
	 * callers avoid starting a second check.
	 */
	private boolean checkVersioned = false;
	public boolean getCheckVersioned() {
		return checkVersioned;
	}
	
	/**
	 * Failure counters for the version check and the APK download. Each failure adds one and
	 * lengthens the next retry delay, and every fifth failure is reported. resetVariable does not
	 * reset them.
	 */
	Long checkNewVersionTimes = 0l;
	Long downloadApkTimes = 0l;
	public void checkNewVersion(String versionFileName, Activity a) {
		// The flag is set before the task is posted. The task goes through runOnUiThread because
		// an AsyncTask has to be started on the UI thread.
		checkVersioned = true;
		a.runOnUiThread(new CheckNewVersion(this, versionFileName));
	}
	
	/**
	 * One shared callback instance serves every GetNewVersionTask, including retries, so packInfo
	 * and receiveApk live in a single object.
	 */
	GetNewVersionTask.ICheckNewVersionTask getNewVersionFinished = new GetNewVersionFinished(this);
	
	public Uri getInstallApkFile(VersionInfo versionInfo) {
		// The APK path is apkFolder/packageName.versionName.apk; for example, package "a.b" with
		// version "1.2" gives "a.b.1.2.apk". A missing or zero-length file yields null, which
		// retryLoadApk treats as not yet downloaded.
		File apk = new File(fileTool.getApkFolder() + "/" + versionInfo.packageName + "." + versionInfo.versionName + ".apk");
		return (apk.exists() && apk.length() > 0) ? Uri.fromFile(apk) : null;
	}
	
	public void installApk(Uri apk, String caller) {
		try {
			// Opens the system installer for the APK. FLAG_ACTIVITY_NEW_TASK is needed because
			// startActivity is called on the Application, not on an Activity.
			Intent installIntent = new Intent(Intent.ACTION_VIEW);
			installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			installIntent.setDataAndType(apk, "application/vnd.android.package-archive");
			startActivity(installIntent);
		}
		catch(Exception e) {
			exceptionTool.ignoreException(this, new CommonApplicationException(e), caller, false);
			// Fallback after the installer fails: the current activity opens the store link for
			// this app's package. A second failure is also only reported.
			try {
				//PlayStore Link
				getCurrentActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(installTool.getInstallUri(this, getPackageName()))));
			}
			catch(Exception ex) {
				exceptionTool.ignoreException(this, new CommonApplicationException(ex), caller, false);
			}
		}
	}

/**
 * Handles the result of a version check and drives the APK download and the install prompt. It
 * keeps packInfo from the check so that receiveApk can show the installed version later.
 */
static class GetNewVersionFinished implements GetNewVersionTask.ICheckNewVersionTask {

	final CommonApplication app;
	PackageInfo packInfo = null;

	GetNewVersionFinished(final CommonApplication app) {
		this.app = app;
	}

	public void onCallBack(final AsyncTask<?, ?, ?> task, final String output, final VersionInfo versionInfo, final Exception taskEx) {
		try {
			if (taskEx == null) {
				if (versionInfo != null) {
					// packInfo describes the installed package named in the version info. It is
					// read before the comparison and kept for the confirm message.
					packInfo = Common.System.getPackageInfo(app, versionInfo.packageName);
					if (app.printLog()) {
						Log.d("cmsp.fbphotos.common", String.format("%s:package code=%d name=%s,version code=%d name=%s skip=%s",
								app.className, packInfo.versionCode, packInfo.versionName,
								versionInfo.versionCode, versionInfo.versionName,
							    versionInfo.skipVersions));
					}
					// The download starts only when the remote versionCode is higher than the
					// installed one and the installed versionName is not to be skipped. For
					// example, remote 12 over installed 11 downloads, while 11 over 11 does
					// nothing.
					if (versionInfo != null && versionInfo.versionCode > packInfo.versionCode && (!versionInfo.mustSkip(packInfo.versionName))) {	
						final GetApkTask getApkTask = new GetApkTask(versionInfo, receiveApk);
						getApkTask.execute(new Void[0]);
					}
				} else {					
					// No version info and no error is treated as a failure. The counter goes up, a
					// retry is scheduled 30 s × counter later, and at counts 5, 10, 15 and so on
					// an UpgradePackageException is reported.
					synchronized (app.checkNewVersionTimes) {
						app.checkNewVersionTimes++;
						retryLoadVersionInfo(output);
						if ((app.checkNewVersionTimes % 5) == 0) {
							final UpgradePackageException ex = new UpgradePackageException("checkNewVersionTimes=" + String.valueOf(app.checkNewVersionTimes));
							final CommonApplicationException appEx = new CommonApplicationException(ex);
							exceptionTool.ignoreException(app, appEx, null, false);
						}
					}
				}
			} else if (taskEx instanceof CertificateNotYetValidException) {
				if (app.getCurrentActivity() != null) {
					AlertMessageDialog.newInstance(app.getResources().getString(R.string.dialog_message_SystemDateError), null).
					show(app.getCurrentActivity().getSupportFragmentManager(), AlertMessageDialog.TAG);
	
				}
			} else {
				// Any other task error follows the same retry rule and the same every-fifth
				// report, with the error attached as the cause.
				synchronized (app.checkNewVersionTimes) {
					app.checkNewVersionTimes++;
					retryLoadVersionInfo(output);
					if ((app.checkNewVersionTimes % 5) == 0) {
						final UpgradePackageException ex = new UpgradePackageException("checkNewVersionTimes=" + String.valueOf(app.checkNewVersionTimes), taskEx);
						final CommonApplicationException appEx = new CommonApplicationException(ex);
						exceptionTool.ignoreException(app, appEx, null, false);
					}			
				}
			}
		} catch (final Exception ex) {
			final CommonApplicationException appEx = new CommonApplicationException(ex);
			exceptionTool.ignoreException(app, appEx, null, false);		
		}
	}



    /**
     * Callback of GetApkTask. It keeps versionInfo and the downloaded Uri in fields so that the
     * retry timer and onOkClick can use them after this call returns.
     */
    GetApkTask.IGetApkTask receiveApk = new GetApkTask.IGetApkTask() {
   	    Uri installUri = null;
   	    VersionInfo versionInfo = null;

	    public void onCallBack(final AsyncTask<?, ?, ?>  task, final VersionInfo versionInfo, final Uri installUri, final Exception taskEx) {
		    try {
		    	// Stored before anything else so that retryLoadApk can rebuild the download for
		    	// the same version.
		    	this.versionInfo = versionInfo;
		    	if (app.printLog()) {
		    		final String uriString = installUri == null ? "is null" : installUri.getPath();
		    		final String taskExClass = taskEx == null ? "is null" : taskEx.getClass().getSimpleName();
			        Log.d("cmsp.fbphotos.common", String.format("%s:receiveApk uri=%s,taskEx=%s", app.className, uriString, taskExClass));
		    	}
			    if (taskEx == null) {				
                    if (installUri != null) {
					    this.installUri = installUri;
					    // The message is the new-version text, a blank line, lines for the current
					    // and new versions, and then the release notes. The _tw notes are used
					    // when the default locale's language is Chinese, the _en notes otherwise.
					    String confirmReinstallMessage = app.getResources().getString(R.string.dialog_message_NewVersion);
					    confirmReinstallMessage = confirmReinstallMessage + "\n\n";
					    confirmReinstallMessage = confirmReinstallMessage + String.format(app.getResources().getString(R.string.currentVersion), packInfo.versionName) + "\n";
					    confirmReinstallMessage = confirmReinstallMessage + String.format(app.getResources().getString(R.string.newVersion), this.versionInfo.versionName) + "\n";
					    if (Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage())) {
					    	confirmReinstallMessage = confirmReinstallMessage + this.versionInfo.versionMessage_tw;
					    } else {
						    confirmReinstallMessage = confirmReinstallMessage + this.versionInfo.versionMessage_en;					    	
					    }

					    // With no current activity the prompt is skipped, and no retry is
					    // scheduled for that case.
					    if (app.getCurrentActivity() != null) {
					        ConfirmDialog.newInstance(confirmReinstallMessage, onOkClick, onCancelClick).show(app.getCurrentActivity().getSupportFragmentManager(), ConfirmDialog.TAG);
					    }
                    } else {
				        // The task finished without an error but returned no file. This counts as
				        // a failed download: it is retried after 30 s × downloadApkTimes and
				        // reported every fifth time.
				        synchronized (app.downloadApkTimes) {
					        app.downloadApkTimes++;
					        retryLoadApk();
					        if ((app.downloadApkTimes % 5) == 0) {
							    final UpgradePackageException ex = new UpgradePackageException("downloadApkTimes=" + String.valueOf(app.downloadApkTimes));
							    final CommonApplicationException appEx = new CommonApplicationException(ex);
							    exceptionTool.ignoreException(app, appEx, null, false);
					        }				    	
				        }
                    }

			    } else {
			    	synchronized (app.downloadApkTimes) {
				    	app.downloadApkTimes++;
				    	retryLoadApk();
				        if ((app.downloadApkTimes % 5) == 0) {
							final UpgradePackageException ex = new UpgradePackageException("downloadApkTimes=" + String.valueOf(app.downloadApkTimes), taskEx);
							final CommonApplicationException appEx = new CommonApplicationException(ex);
							exceptionTool.ignoreException(app, appEx, null, false);
				        }				    	
			    	}
			    }
		    } catch (final Exception ex) {
				final CommonApplicationException appEx = new CommonApplicationException(ex);
				exceptionTool.ignoreException(app, appEx, null, false);		
		    }
	    }

	    private void retryLoadApk() {
	    	final Timer timer = new Timer();
		    // The delay grows linearly: the first failure waits 30000 ms and the third waits 90000
		    // ms.
		    final long delay = 1000 * 30 * app.downloadApkTimes;
		    timer.schedule(new TimerTask() {

				public void run() {
					try {
                         // If an earlier attempt left a usable file, it is reused by calling
                         // onCallBack directly, which shows the prompt. Otherwise a new download
                         // starts only while the app has a foreground activity; if it has none,
                         // nothing more is scheduled.
                         final Uri localFile = app.getInstallApkFile(versionInfo);
                         if (localFile != null) {
                         	onCallBack(null, versionInfo, localFile, null);
                         } else if (app.getForegroundCount() != 0 && app.getCurrentActivity() != null) {
                             final GetApkTask getApkTask = new GetApkTask(versionInfo, receiveApk);
						     getApkTask.execute((Void[])null);
                         }
					} catch (final Exception ex) {
						final CommonApplicationException appEx = new CommonApplicationException(ex);
						exceptionTool.ignoreException(app, appEx, null, false);		
					}
				}
			}, delay);
	    }
    
        // OK installs the Uri kept by the last successful onCallBack, with className as the caller
        // for error reports; Cancel only closes the dialog.
        private DialogInterface.OnClickListener onOkClick = new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int whichButton) {
        		dialog.dismiss();
        		app.installApk(installUri, app.className);
        	}
        };   
    
        private DialogInterface.OnClickListener onCancelClick = new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int whichButton) {
        		dialog.dismiss();
        	}
        };
    };

	/**
	 * Schedules a new check 30 s × checkNewVersionTimes later and passes the failed task's output
	 * as the version file name. It runs only while the app has a foreground activity; otherwise
	 * this chain of retries ends.
	 */
	private void retryLoadVersionInfo(final String output) {
		final Timer timer = new Timer();
		final long delay = 1000 * 30 * app.checkNewVersionTimes;
		timer.schedule(new TimerTask() {

			public void run() {
				try {
					if (app.getForegroundCount() != 0 && app.getCurrentActivity() != null) {
			    		app.checkNewVersion(output, app.getCurrentActivity());
			    	}
				} catch (final Exception ex) {
					final CommonApplicationException appEx = new CommonApplicationException(ex);
					exceptionTool.ignoreException(app, appEx, null, false);		
				}
			}
		}, delay);
	}

}

/**
 * Runnable that checkNewVersion posts to the UI thread. It starts a GetNewVersionTask for the file
 * name with the application's shared getNewVersionFinished, and reports any failure to start.
 */
static class CheckNewVersion implements Runnable {

	final CommonApplication app;
	private final String versionFileName;

    CheckNewVersion(CommonApplication app, String versionFileName) {
    	this.app = app;
    	this.versionFileName = versionFileName;
    }

	public void run() {
		try {
			final GetNewVersionTask checkTask = new GetNewVersionTask(versionFileName, app.getNewVersionFinished);
			checkTask.execute(new Void[0]);
		} catch (final Exception ex) {
			final CommonApplicationException appEx = new CommonApplicationException(ex);
			exceptionTool.ignoreException(app, appEx, null, false);		
		}
    }
}
}
