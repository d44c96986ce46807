/*
 * Drives the login screen: it shows saved accounts, opens a Facebook session, fetches the
 * signed-in account, and may load the friend list before opening FrmMain. onStart resets services
 * and task state, attaches listeners and calls startup, which cleans folders and logs in
 * automatically when a token is stored. requestAuthorization checks the environment, then opens a
 * session either through the login UI or from a saved token. AuthorizationPermissions reacts to
 * the opened session by calling loginFacebook, whose RequestAccountTask reports to
 * OnRequestAccount. That handler stores the account and then either starts RequestFriendsTask,
 * whose ReceiveFriends shows progress and calls startMain, or calls startMain directly.
 * loginToken, skipInitialize and the task fields are the state these nested callbacks share with
 * the activity.
 */
package cmsp.fbphotos;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.CommonActivity;
import cmsp.fbphotos.common.LogFile;
import cmsp.fbphotos.common.PhotoFileTool;
import cmsp.fbphotos.common.appSetting;
import cmsp.fbphotos.common.deviceTool;
import cmsp.fbphotos.common.exception.CreateDatabaseException;
import cmsp.fbphotos.common.exception.DatabaseException;
import cmsp.fbphotos.common.exception.FacebookOAuthException;
import cmsp.fbphotos.common.exception.FrmLoginException;
import cmsp.fbphotos.common.exception.UserCancelFacebookOAuthException;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.facebookTool;
import cmsp.fbphotos.common.fb.library.fbLibrary;
import cmsp.fbphotos.common.fb.model.FqlMeInfo;
import cmsp.fbphotos.common.fb.model.LoginUserInfo;
import cmsp.fbphotos.common.fb.model.fbConst;
import cmsp.fbphotos.common.fb.task.RequestAccountTask;
import cmsp.fbphotos.common.fb.task.RequestFriendsTask;
import cmsp.fbphotos.common.fileTool;
import cmsp.fbphotos.common.installTool;
import cmsp.fbphotos.common.networkTool;
import cmsp.fbphotos.common.view.AlertMessageDialog;
import cmsp.fbphotos.common.view.ConfirmDialog;
import cmsp.fbphotos.common.view.LoginUserView;
import cmsp.fbphotos.db.dbHelper;
import cmsp.fbphotos.service.CommonService;
import cmsp.fbphotos.service.SrvCheckPhotos;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.LoggingBehavior;
import com.facebook.Session;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.Settings;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The static nested callback classes below each keep a reference to this activity and read its
 * package-private views and fields directly, so those fields are left without the private
 * modifier.
 */
public class FrmLogin extends CommonActivity{
    // UI
    LinearLayout listLoginUsers;
    Button btnLogin;
    TextView txtStartupInfo;
    TextView txtInitializeInfo;
    TextView txtFacebookAuthorization;
    TextView txtHelp;
    Button btnSkip;

    private ImageButton btnHelp;
    private TextView txtVersion;
    /**
     * Kept so onStop can cancel the account request while it is still running; it is null until
     * loginFacebook has run once.
     */
    private RequestAccountTask requestAccount = null;
    /**
     * Assigned by OnRequestAccount only when friends must be initialized; onSkipClick calls
     * setSkip on it, and stays null-safe because it checks for null first.
     */
    RequestFriendsTask requestFriends = null;
    /**
     * Set only by the skip button; ReceiveFriends reads it to stop showing the skip button and to
     * avoid calling startMain a second time when the friend task finishes.
     */
    boolean skipInitialize = false;
    /**
     * Token for the no-UI login path, taken from a clicked saved user, the stored token, or the
     * stored token at startup; when the account request fails, OnRequestAccount uses it to find
     * and drop the matching saved user view.
     */
    String loginToken = null;
    // Override
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frm_login);

		try {
		    Log.d("cmsp.fbphotos.main", String.format("%s:onCreate session=%s", className, facebookTool.getSessionInfo()));
		    
		    // init view
            initViews();
            // set listener
            initDatas();
		} catch (Exception e) {
            // reLogin catches its own exceptions, so it can run here even if the views were not
            // all found before the failure.
            exceptionTool.ignoreException(App(), new FrmLoginException(e), null, false);
            reLogin();
		}
	}


    @Override
    protected void onRestart() {
        super.onRestart();
        try {
            // Android calls onStart after onRestart, so the buttons found again here receive their
            // click listeners there; re-inflating rebuilds the saved user list from settings
            // instead of adding to the old views.
            setContentView(R.layout.frm_login);
            // init view
            initViews();
            // set listener
            initDatas();
        } catch (Exception e) {
            exceptionTool.ignoreException(App(), new FrmLoginException(e), null, false);
        }
    }


    @Override
    protected void initViews() {
        txtVersion = (TextView) findViewById(R.id.frmlogin_txtversion);
        listLoginUsers = (LinearLayout) findViewById(R.id.lisLoginUsers);
        txtHelp = (TextView) findViewById(R.id.txtHelp);
        txtStartupInfo = (TextView) findViewById(R.id.txtStartupInfo);
        txtInitializeInfo = (TextView) findViewById(R.id.txtInitializeInfo);
        txtFacebookAuthorization = (TextView) findViewById(R.id.txtFacebookAuthorization);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnSkip = (Button) findViewById(R.id.btnSkip);
        btnHelp = (ImageButton) findViewById(R.id.frmlogin_btnhelp);
        // hide facebook authorization
        txtFacebookAuthorization.setVisibility(View.GONE);
    }

    @Override
    protected void initDatas() {
        // Builds the version label as name followed by code in parentheses, for example
        // versionName 2.1 with versionCode 15 gives "2.1(15)"; a null package info leaves the
        // label empty.
        PackageInfo packageInfo = Common.System.getPackageInfo(App(), PackageUtil.getPackageName());
        if(packageInfo != null){
            String versionName = String.format("%s(%s)", packageInfo.versionName, packageInfo.versionCode);
            txtVersion.setText(versionName);
        }else{
            txtVersion.setText("");
        }
        List<LoginUserInfo> loginUsers = appSetting.getFacebookLoginUsers();
        // A null or empty list adds no views, which later makes onLoginClick fall back to the
        // stored token.
        if (loginUsers == null || loginUsers.size() == 0) {
            if(App().printLog())//【測試】
                Log.d("cmsp.fbphotos.main", String.format("%s:login users is null or 0", className));
        } else {
            if(App().printLog())//【測試】
                Log.d("cmsp.fbphotos.main", String.format("%s:login users=%d", className, loginUsers.size()));
            // A scale-type setting of 0 gives FIT_CENTER, and any other value gives CENTER_CROP,
            // for every user picture.
            ScaleType scaleType = (userSetting.getPictureScaleType() == 0 ? ScaleType.FIT_CENTER : ScaleType.CENTER_CROP);
            // Adds one LoginUserView per saved user in list order, each with 5-pixel left and
            // right margins, and routes its clicks to onLoginUserClick.
            for (LoginUserInfo loginUserInfo : loginUsers) {
                LoginUserView loginUserView = new LoginUserView(App(), scaleType, loginUserInfo, onLoginUserClick);
                LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                param.leftMargin = 5;
                param.rightMargin = 5;
                loginUserView.setLayoutParams(param);
                listLoginUsers.addView(loginUserView);
            }
        }

    }

    private LoginUserView.IEvents onLoginUserClick = new LoginUserView.IEvents() {
		
		@Override
		public void onLoginClick(LoginUserView loginUserView) {
			// Logging in as a saved user reuses that user's token through the no-UI path of
			// requestAuthorization.
			loginToken = loginUserView.getUser().token;
			requestAuthorization(false);
		}
		
		@Override
		public void onDeleteClick(LoginUserView loginUserView) {
			try{
			    // The user is removed from settings before the view is removed, so if the settings
			    // call throws, the view stays and still matches what is stored.
			    appSetting.removeFacebookLoginUser(loginUserView.getUser().id);
				listLoginUsers.removeView(loginUserView);
			}catch(Exception e){
                exceptionTool.ignoreException(App(), new FrmLoginException(e), null, false);
			}
		}
	};
	


    private OnClickListener onLoginClick = new OnClickListener() {
		@Override
		public void onClick(View view) {
			try{
			    if(App().printLog())//【測試】
                    Log.d("cmsp.fbphotos.main", String.format("%s:onLoginButton session=%s", className, facebookTool.getSessionInfo()));
				// With no saved user views, the button tries the stored token through the no-UI
				// path; if that token is empty, requestAuthorization falls through to a new
				// session with default login behaviour.
				if(listLoginUsers.getChildCount()==0){
					loginToken = appSetting.getFacebookToken();
					requestAuthorization(false);
				}
				else{
					// When saved users exist, the button always opens the login UI with single
					// sign-on suppressed instead of reusing a token.
					requestAuthorization(true);
				}
			}catch(Exception e){
				reLogin();
                exceptionTool.ignoreException(App(), new FrmLoginException(e), null, false);
			}
		}
	};

    private OnClickListener onHelpClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Showing the help text hides the authorization hint, so at most one of the two is
            // visible at a time.
            if (txtHelp.getVisibility() == View.VISIBLE)
                txtHelp.setVisibility(View.GONE);
            else {
                txtFacebookAuthorization.setVisibility(View.GONE);
                txtHelp.setVisibility(View.VISIBLE);
            }
        }
    };

    private OnClickListener onSkipClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            try{
                // Skipping tells the running friend task to skip, sets the flag that
                // ReceiveFriends checks, and opens the main screen at once without waiting for the
                // task's callback.
                btnSkip.setVisibility(View.GONE);
                if(requestFriends != null){
                    requestFriends.setSkip();
                }
                skipInitialize = true;
                startMain();
            }catch(Exception e){
                exceptionTool.ignoreException(App(), new FrmLoginException(e), null, false);
            }
        }
    };

	/**
	 * Each callback object is created once per activity instance and holds this activity, so state
	 * kept inside them, such as ReceiveFriends' counters, lasts for the activity's lifetime.
	 */
	private StatusCallback authorizationPermissions = new AuthorizationPermissions(this);
	
	private OnKeyListener facebookKeyDown = new FacebookKeyDown(this);

    private RequestAccountTask.IRequestAccount onRequestAccount = new OnRequestAccount(this);
	
	RequestFriendsTask.IRequestFriends receiveFriends = new ReceiveFriends(this);
	
	@Override
	protected void onStart() {
		super.onStart();
		try{
            // Clears notifications and stops the photo-check service if it is running, then clears
            // its stored result, before any login starts.
            CommonService.clearNotification(App());
		    if(SrvCheckPhotos.IsStarted()){
                SrvCheckPhotos.actionStop(App(), FrmLogin.class);
		    }
		    SrvCheckPhotos.clearResult();
			// Task state is reset when the initialize-friends flag is already set, when there is
			// no database helper, or when it has zero friends; otherwise the flag is set. The null
			// check comes first so getFriendCount is never called on a missing helper.
			if(userSetting.isInitializeFriends() || Common.getDBHelper() == null || Common.getDBHelper().opUser().getFriendCount(null, null) == 0){
				App().stopAllTask();
				App().stopTaskCallback();
				App().resetVariable();
			}else{
				userSetting.setInitializeFriends(true);
			}
			App().refreshAsync();
			// event listener
			btnLogin.setOnClickListener(onLoginClick);
			// Listeners are attached on every start because onStop clears the login button's
			// listener.
			btnSkip.setOnClickListener(onSkipClick);
			btnHelp.setOnClickListener(onHelpClick);
			// startup may begin an automatic login, so it runs only after the listeners are in
			// place.
			startup();
		}catch(Exception e){
            exceptionTool.ignoreException(App(), new FrmLoginException(e), null, false);
		}
	}

	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
        // An unfinished account request is cancelled when the screen stops; only the login
        // button's listener is removed here.
        if(requestAccount != null && requestAccount.getStatus() != Status.FINISHED){
            requestAccount.cancel(true);
        }
		// event listener
        btnLogin.setOnClickListener(null);
   	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, with repeat count 0, asks for confirmation; the event is
		// consumed even if the dialog fails to show.
		if (keyCode == KeyEvent.KEYCODE_BACK  && event.getRepeatCount() == 0) {
			try{
		    	ConfirmDialog.newInstance(getResources().getString(R.string.hint_isLeaveAppQuestion), new ExitButtonOKClick(this), null).show(getSupportFragmentManager(), ConfirmDialog.TAG);
			}catch(Exception e){
	            exceptionTool.ignoreException(App(), new FrmLoginException(e), null, false);
			}
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
		// Holds the codes and intent text for the error report when handling the result fails.
		String error = null;
		try{
		    // Results are handled only when the intent is non-null, an active session exists and
		    // the request code is 1, the code set in requestAuthorization's open requests.
		    if(data != null){
        		if(App().printLog())//【測試】
                    Log.d("cmsp.fbphotos.main", String.format("%s:onActivityResult requestCode=%d,resultCode=%d,session=%s", className, requestCode, resultCode, facebookTool.getSessionInfo()));
		    	Session session = Session.getActiveSession();
		    	if(session != null){
		            if(requestCode == 1) {// request code given to Session.OpenRequest
		                // On cancel, the authorization hint is shown only when no saved users are
		                // listed, the login views are restored, and the callback is detached
		                // before the session is closed so the close does not reach
		                // AuthorizationPermissions.
		                if(resultCode == Activity.RESULT_CANCELED){
		                    if(listLoginUsers.getChildCount()==0) txtFacebookAuthorization.setVisibility(View.VISIBLE);
		                    setLoginViewsStatus();
	                        if(session != null){
	                            session.removeCallback(authorizationPermissions);
	                            session.closeAndClearTokenInformation();
	                        }
                            exceptionTool.ignoreException(App(), new UserCancelFacebookOAuthException(""), null, false);
		                }
		                else session.onActivityResult(this, requestCode, resultCode, data);
		            }
		    	}
		    }
		}catch(Exception e){
			try {
				reLogin();
				error = String.format("requestCode=%d,resultCode=%d,data=%s", requestCode, resultCode, (data!=null?data.toString():"is null"));
                exceptionTool.ignoreException(App(), new FrmLoginException(e), error, false);
			} catch (Exception e1) {
                exceptionTool.ignoreException(App(), new FrmLoginException(e1), error, false);
			}
		}
	}

	
	@Override
	protected void changeOrientation() {
	}
	
	/**
	 * Runs on every onStart; it cleans folders, sends logs, and logs in automatically when a token
	 * is stored.
	 */
	private void startup(){
		try {
			if(App().printLog())//【測試】
				Log.d("cmsp.fbphotos.main", String.format("%s:startup tokenIsEmpty=%s,session=%s", className, Boolean.toString(appSetting.FacebookTokenIsEmpty()), facebookTool.getSessionInfo()));
			// set viewes visible
	        setLoginViewsStatus();
	        // Only on an emulator, the log folder is emptied once it holds more than 10 files;
	        // listFiles may return null, which the next check handles.
	        if(deviceTool.isEmulator()){
	        	// remove log file
	        	File[] files = new File(fileTool.getLogFolder()).listFiles();
	        	if(files != null){
	        		if(files.length > 10){//自動清除LOG檔
						PhotoFileTool.removeFolderFile(App(), fileTool.getLogFolder(), null);
	        		}
	        	}
	        }
	        // 每次啟動APP將apk資料夾刪除
	        PhotoFileTool.removeFolderFile(App(), fileTool.getApkFolder(), null);
	        // clear the cached images once, when the stored cache tag differs
	        if(!appSetting.getClearCacheFilesTag().equals("1.2.2.0 modify user profile size from small to normal")){
	            // 刪除快取目錄的圖片
	            try {
    				// Clears the six icon and photo cache folders; if a deletion throws, the error
    				// is reported but the tag below is still stored, so the clearing is not
    				// retried on the next start.
    				PhotoFileTool.removeFolderFile(App(), fileTool.getProfileIconFolder(), null);
    				PhotoFileTool.removeFolderFile(App(), fileTool.getAlbumCoverIconFolder(), null);
    				PhotoFileTool.removeFolderFile(App(), fileTool.getPhotoIconFolder(), null);
    				PhotoFileTool.removeFolderFile(App(), fileTool.getPhotoSourceFolder(), null);
    				PhotoFileTool.removeFolderFile(App(), fileTool.getUserCommentsPhotoIconFolder(), null);	                
    				PhotoFileTool.removeFolderFile(App(), fileTool.getUserCommentsPhotoSourceFolder(), null);	                
                } catch (Exception e) {
                    exceptionTool.ignoreException(App(), new FrmLoginException(e), null, false);
                }
	            appSetting.setClearCacheFilesTag("1.2.2.0 modify user profile size from small to normal");
	        }
	        // Log upload runs before the automatic login, so it happens whether or not a token is
	        // stored.
	        LogFile.sendLogsToServer(App(), false);
	        // With a stored token the user is logged in without pressing the button; otherwise the
	        // screen waits for user input.
	        if(!appSetting.FacebookTokenIsEmpty()){//如果有 token，自動登入
				loginToken = appSetting.getFacebookToken();
				requestAuthorization(false);
			}
		} catch (Exception e) {
			reLogin();
            exceptionTool.ignoreException(App(), new FrmLoginException(e), null, false);
		}
	}
	
	/**
	 * userLoginUI true opens the Facebook login UI; false tries loginToken first. Every precheck
	 * failure shows an alert and calls reLogin, which restores the login views hidden just below.
	 */
	final void requestAuthorization(boolean userLoginUI) {
		try {
			if(App().printLog())//【測試】
				Log.d("cmsp.fbphotos.main", String.format("%s:requestAuthorization userLoginUI=%s,token=%s,session=%s", className, Boolean.toString(userLoginUI), (loginToken == null ? "null" : "<hidden>"), facebookTool.getSessionInfo()));
            // A null version skips the version check below, so the check applies only when a
            // version string is returned.
            String version = facebookTool.getFacebookVersion(App());
            // set view
            btnLogin.setVisibility(View.GONE);
            // Views switch to the startup message before the checks run, so reLogin is what brings
            // the login button back on any failure.
            txtStartupInfo.setVisibility(View.VISIBLE);
            txtFacebookAuthorization.setVisibility(View.GONE);
            listLoginUsers.setVisibility(View.GONE);
			// facebook version too low
			if(version!=null && installTool.comparVersion(version, "2.0") < 0){
				// Checks run in a fixed order: Facebook version below 2.0, external storage not
				// mounted, no network, then Facebook unreachable; the first failure returns.
				AlertMessageDialog.newInstance(String.format(getResources().getString(R.string.hint_facebook_version), version, "2.0"), null).show(getSupportFragmentManager(), AlertMessageDialog.TAG);
                reLogin();
				return;
			}
			// SD Card unmounted
            if(!(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))){
                AlertMessageDialog.newInstance(getResources().getString(R.string.hint_unInsertSdcard), null).show(getSupportFragmentManager(), AlertMessageDialog.TAG);
                reLogin();
                return;
            }
            // network unavailable
            if(!networkTool.isNetworkAvailable(App())){
                AlertMessageDialog.newInstance(getResources().getString(R.string.hint_networkDisconnect), null).show(getSupportFragmentManager(), AlertMessageDialog.TAG);
                reLogin();
                return;
            }
            // can't connect facebook.com
            if(!networkTool.canConnectFacebook(App())){
                AlertMessageDialog.newInstance(getResources().getString(R.string.hint_isTargetNetwork), null).show(getSupportFragmentManager(), AlertMessageDialog.TAG);
                reLogin();
                return;
            }
			// Keeps access tokens out of the Facebook SDK's log output before any session is
			// opened.
			Settings.removeLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
			// A fresh session becomes the active one; SUPPRESS_SSO skips single sign-on, and
			// request code 1 makes the result come back through onActivityResult.
			if(userLoginUI){
				Session session = new Session(App().getApplicationContext());
	            Session.setActiveSession(session);
	            session.openForRead(new Session.OpenRequest(this)
	                    .setPermissions(Arrays.asList(fbConst.Permissions.Base))
	                    .setCallback(authorizationPermissions)
	                    .setRequestCode(1)
	                    .setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO)
	                );
	    	}else{
	    		Session session = Session.getActiveSession();
	    		// The token path is taken when loginToken is non-empty and either there is no
	    		// active session or haveVideo returns false for its permissions; any other case
	    		// opens a new session.
	    		if(loginToken!=null && !loginToken.equals("") && (session==null || !fbLibrary.haveVideo(session.getPermissions()))){
	    			if(loginToken!=null && !loginToken.equals("")){
						// Builds a token from the saved string with no expiry or refresh dates and
						// the base permissions, then opens the active session without UI;
						// authorizationPermissions is called as its state changes.
						AccessToken token = AccessToken.createFromExistingAccessToken(loginToken, null, null, AccessTokenSource.FACEBOOK_APPLICATION_SERVICE, Arrays.asList(fbConst.Permissions.Base));
						Session.setActiveSession(Session.openActiveSessionWithAccessToken(App().getApplicationContext(), token, authorizationPermissions));
						
	    			}else{
	    				session = new Session(App().getApplicationContext());
	    				Session.setActiveSession(session);
	    				session.openForRead(new Session.OpenRequest(this)
	    					.setPermissions(Arrays.asList(fbConst.Permissions.Base))
	    					.setCallback(authorizationPermissions)
	    					.setRequestCode(1));
	    			}
	    		}else{
	        		// Unlike the login-UI path, this session keeps the default login behaviour, so
	        		// single sign-on is allowed.
	        		session = new Session(App().getApplicationContext());
	            	Session.setActiveSession(session);
	    			session.openForRead(new Session.OpenRequest(this)
	                    .setPermissions(Arrays.asList(fbConst.Permissions.Base))
	    				.setCallback(authorizationPermissions)
	    				.setRequestCode(1));
	    		}
	    	}
        } catch(Exception e){
			reLogin();
            exceptionTool.ignoreException(App(), new FrmLoginException(e), null, false);
		}
	}
	
	/**
	 * Facebook登入後同步使用者資訊
	 */
	final void loginFacebook(){
		// Called only from AuthorizationPermissions once the session is OPENED; the progress
		// dialog's key listener lets the back key dismiss it and return to the login screen.
		showMessageProgress(getString(R.string.message_process), facebookKeyDown);
		// A new task is created on every call; onRequestAccount receives the account, or an
		// exception, when it finishes.
		requestAccount = new RequestAccountTask(onRequestAccount, App());
		requestAccount.execute();
	}
	
	/**
	 * Clears the current user from settings and shows the login views; it catches its own
	 * exceptions, so callers can use it inside their catch blocks.
	 */
	final void reLogin(){
		try{
			if(App().printLog())//【測試】
				Log.d("cmsp.fbphotos.main", String.format("%s:reLogin session=%s", className, facebookTool.getSessionInfo()));
			appSetting.clearCurrentUser();
			setLoginViewsStatus();
		}catch(Exception e){
            exceptionTool.ignoreException(App(), new FrmLoginException(e), null, false);
		}
	}
	
	/**
	 * Leaves only the login button and the saved user list visible; txtFacebookAuthorization is
	 * not touched, so a hint shown before this call stays visible.
	 */
	private void setLoginViewsStatus(){
		txtHelp.setVisibility(View.GONE);
		txtStartupInfo.setVisibility(View.GONE);
		txtInitializeInfo.setVisibility(View.GONE);
		btnLogin.setVisibility(View.VISIBLE);
		btnSkip.setVisibility(View.GONE);
		listLoginUsers.setVisibility(View.VISIBLE);
	}

	/**
	 * 啟動次數的計算
	 */
	private void addStartupTimes(){
		// The date is an eight-digit year-month-day string, so the startup count grows at most
		// once per calendar day, except on an emulator, where it grows on every call.
		String dateString = (String) DateFormat.format("yyyyMMdd", Calendar.getInstance());
		if(!dateString.equals(userSetting.getLastStartupDate()) || deviceTool.isEmulator()){
    		userSetting.incrementStartupTimes();
        	userSetting.setLastStartupDate(dateString);
		}
	}
	
	final void startMain(){
		// 開始時計算APP開啟次數
		addStartupTimes();

        // When the stored help version is lower than the current versionCode, help is enabled
        // again and the code is stored; for example, stored 10 and current 12 gives 12, and an
        // equal value changes nothing.
        if(userSetting.getShowHelpVersion()<Common.System.getPackageInfo(App(), PackageUtil.getPackageName()).versionCode){//升級（版本不同則）
        	userSetting.setDontShowHelp(false);
            userSetting.setShowHelpVersion(Common.System.getPackageInfo(App(), PackageUtil.getPackageName()).versionCode);
        }

        // The login screen starts the main screen without finishing itself.
        Intent intent = new Intent(App().getBaseContext(), FrmMain.class);
		startActivity(intent);
	}

/**
 * Session status callback for both login paths; only the transition to OPENED continues the login.
 */
static class AuthorizationPermissions implements StatusCallback {

    AuthorizationPermissions(FrmLogin login) {
        this.frmLogin = login;
    }

    /**
     * With no exception and an opened session in state OPENED, the callback removes itself so
     * later state changes on the same session cannot start loginFacebook again. Other opened
     * states, such as a token update, are ignored.
     */
    public void call(Session session, SessionState sessionState, Exception exception) {
        try {
            String exceptionMessage;
            if (this.frmLogin.App().printLog()) {
                Log.d("cmsp.fbphotos.main", String.format("%s:authorizationCallback %s", this.frmLogin.className, facebookTool.getSessionInfo()));
                if (exception == null) {
                    exceptionMessage = "Exception is null";
                } else {
                    exceptionMessage = "Exception is " + exception.getClass().getSimpleName();
                }
                Log.d("cmsp.fbphotos.main", String.format("%s:authorizationCallback %s", this.frmLogin.className, exceptionMessage));
            }

            if (exception == null) {
                if (session.isOpened()) {
                    if (sessionState.equals(SessionState.OPENED)) {
                        session.removeCallback(this);

                        this.frmLogin.btnLogin.setVisibility(View.GONE);

                        this.frmLogin.loginFacebook();
                    }
                } else if (sessionState.equals(SessionState.CLOSED_LOGIN_FAILED)) {
                    // A closed session caused by a failed login returns to the login views; other
                    // non-opened states, such as opening, do nothing.
                    this.frmLogin.reLogin();
                }
            } else {
                // Any exception from the SDK detaches the callback, shows the authorization hint,
                // returns to the login views, and is reported as a user cancel.
                session.removeCallback(this);

                this.frmLogin.txtFacebookAuthorization.setVisibility(View.VISIBLE);
                this.frmLogin.reLogin();

                exceptionTool.ignoreException(this.frmLogin.App(), new UserCancelFacebookOAuthException(exception), null, false);
            }
        } catch (Exception ex) {

            // A failure while handling the callback also returns to the login views, and is
            // reported as an OAuth error.
            this.frmLogin.reLogin();

            exceptionTool.ignoreException(this.frmLogin.App(), new FacebookOAuthException(ex), null, false);
        }
    }

    final FrmLogin frmLogin;
}

/**
 * Key listener for the progress dialog shown by loginFacebook.
 */
static class FacebookKeyDown implements DialogInterface.OnKeyListener {

    FacebookKeyDown(FrmLogin login) {
        this.frmLogin = login;
    }

    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {

        boolean ret = false;
        // the back key closes the dialog and returns to the login screen
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
            try {
                // A first back press dismisses the dialog and restores the login views, returning
                // true to consume the key; other keys, or an exception here, return false.
                dialogInterface.dismiss();
                this.frmLogin.reLogin();

                ret = true;
            } catch (Exception e) {
            }
        }

        return ret;
    }

    final FrmLogin frmLogin;
}

/**
 * Handles the result of RequestAccountTask and decides whether the friend list loads first or
 * FrmMain opens at once.
 */
static class OnRequestAccount implements RequestAccountTask.IRequestAccount {

    OnRequestAccount(FrmLogin login) {
        this.frmLogin = login;
    }

    /**
     * Three outcomes: an account without error is stored and login continues, a null account
     * returns to the login views, and a task exception also drops the saved user that failed.
     * Database exceptions thrown inside are handled by the catch blocks below.
     */
    public void onCallBack(RequestAccountTask task, FqlMeInfo me, Exception taskEx) {


        LoginUserView user = null;
        try {
            if (taskEx == null) {
                if (me != null) {
                    if (this.frmLogin.App().printLog()) {
                        Log.d("cmsp.fbphotos.main", String.format("%s:onRequestAccount.onCallback user=%s(%s)", frmLogin.className, me.getId(), me.getName()));
                    }

                    Common.setLoginBehavior(SessionLoginBehavior.SSO_ONLY);

                    Common.setFacebookOAuthStatus(2);
                    // The account becomes the current user and is added to the saved list, and the
                    // active session's token is stored as the token used for automatic login at
                    // the next startup.
                    appSetting.setFacebookLoginUser(me);
                    appSetting.addFacebookLoginUser(me);
                    appSetting.setFacebookToken(Session.getActiveSession().getAccessToken());

                    // getFacebook is called for its effect only; its return value is not used
                    // before the account row is updated in the database.
                    Common.getFacebook();
                    Common.getDBHelper().opUser().Update(me);

                    LogFile.sendActiveLogToServer(frmLogin.App(), frmLogin.getDisplayMetrics());

                    if (frmLogin.App().printLog()) {
                        String sql = String.format("update User set %s=%d where %s=%s",
                            "Beloved", 2, "_Id", "100000000000001");
                        Common.getDBHelper().getdb().execSQL(sql);
                    }

                    // The progress dialog closes before the one-time migration and before the
                    // friend-loading decision.
                    frmLogin.closeMessageProgress();

                    // reset the stored video counts once; a failure here is only reported
                    String resetVideoCount = cmsp.fbphotos.userSetting.getResetVideoCountTag();
                    // Runs once: video counts are zeroed, then the tag is stored; if the update
                    // throws, the tag is not stored, so it is tried again on the next login.
                    if (!resetVideoCount.equals("1.1.3.15 reset user videoCount")) {
                        try {
                            Common.getDBHelper().getdb().execSQL("update User set VideoCount=0");
                            cmsp.fbphotos.userSetting.setResetVideoCountTag("1.1.3.15 reset user videoCount");
                        } catch (Exception ex) {
                            exceptionTool.ignoreException(frmLogin.App(), new FrmLoginException(ex), null, false);
                        }
                    }

                    String ShareFinishedTag = cmsp.fbphotos.userSetting.getResetShareFinishedTag();
                    if (frmLogin.App().printLog()) {
                        Log.d("cmsp.fbphotos.main", String.format("%s:onRequestAccount ResetShareFinishedTag=%s", frmLogin.className, ShareFinishedTag));
                    }

                    // A database with exactly one user forces the friend list to load, whatever
                    // the stored flag says.
                    if (Common.getDBHelper().opUser().getUserCount() == 1) {
                        cmsp.fbphotos.userSetting.setInitializeFriends(false);
                    }

                    if (!cmsp.fbphotos.userSetting.isInitializeFriends()) {

                        if (frmLogin.App().printLog()) {
                            Log.d("cmsp.fbphotos.main", String.format("%s:request Friends ...", frmLogin.className));
                        }

                        frmLogin.txtStartupInfo.setVisibility(View.GONE);
                        // The progress text starts at 0 friends with one dot; ReceiveFriends
                        // updates it for each batch.
                        String s = String.format(frmLogin.getResources().getString(R.string.txtInitializeFriends), 0, ".");
                        frmLogin.txtInitializeInfo.setText(s);
                        frmLogin.txtInitializeInfo.setVisibility(View.VISIBLE);

                        // load the friends list before starting the main screen
                        frmLogin.requestFriends = new RequestFriendsTask(frmLogin.receiveFriends, frmLogin.App());
                        // The method returns right after starting the friend task, so startMain is
                        // later called by ReceiveFriends or by the skip button.
                        frmLogin.requestFriends.execute();

                        return;
                    }

                    frmLogin.startMain();

                    return;
                } else {
                    if (frmLogin.App().printLog()) {
                        Log.d("cmsp.fbphotos.main", String.format("%s:onRequestAccount me is null", frmLogin.className));
                    }

                    // A null account with no exception returns to the login views before the
                    // dialog closes.
                    frmLogin.reLogin();
                    frmLogin.closeMessageProgress();

                    return;
                }
            } else {
                if (frmLogin.App().printLog()) {
                    Log.d("cmsp.fbphotos.main", String.format("%s:onRequestAccount taskEx=%s", frmLogin.className, taskEx.toString()));
                }

                // Finds the saved user view whose token is loginToken; if one is found, that user
                // is removed from settings and from the list.
                user = cmsp.fbphotos.common.view.PackageUtil.getIndexByToken(frmLogin.listLoginUsers, frmLogin.loginToken);
                if (user != null) {
                    appSetting.removeFacebookLoginUser(user.getUser().id);
                    frmLogin.listLoginUsers.removeView(user);
                }

                // The stored token is cleared, so the next startup does not log in automatically
                // with the token that just failed.
                appSetting.setFacebookToken(null);

                frmLogin.reLogin();
                frmLogin.closeMessageProgress();

                exceptionTool.ignoreException(frmLogin.App(), new FacebookOAuthException(taskEx), null, false);

                return;
            }
        } catch (CreateDatabaseException eDb) {
            try {
                // Database creation failure: after the alert, the database is deleted through the
                // helper, or by file using the account id when there is no helper.
                frmLogin.closeMessageProgress();

                (AlertMessageDialog.newInstance(frmLogin.getResources().getString(R.string.CreateDatabaseError), null)).show(frmLogin.getSupportFragmentManager(), AlertMessageDialog.TAG);

                if (Common.getDBHelper() != null) {
                    Common.getDBHelper().DeleteDB();
                } else {
                    dbHelper.DeleteDBFile(me.getId());
                }

                frmLogin.reLogin();

                exceptionTool.ignoreException(frmLogin.App(), new DatabaseException(eDb), null, false);

                return;
            } catch (Exception ex) {
                exceptionTool.ignoreException(frmLogin.App(), new FrmLoginException(ex), null, false);
            }
        } catch (SQLiteException eDb) {
            try {
                // A SQLite error gets the same deletion and recovery as a creation failure, with
                // its own message.
                frmLogin.closeMessageProgress();

                (AlertMessageDialog.newInstance(frmLogin.getResources().getString(R.string.SQLiteException), null)).show(frmLogin.getSupportFragmentManager(), AlertMessageDialog.TAG);

                if (Common.getDBHelper() != null) {
                    Common.getDBHelper().DeleteDB();
                } else {
                    dbHelper.DeleteDBFile(me.getId());
                }

                frmLogin.reLogin();

                exceptionTool.ignoreException(frmLogin.App(), new DatabaseException(eDb), null, false);

                return;
            } catch (Exception ex) {
                exceptionTool.ignoreException(frmLogin.App(), new FrmLoginException(ex), null, false);
            }
        } catch (Exception ex) {
            try {
                // Any other failure returns to the login views, closes the dialog and is reported;
                // a failure inside this handling is reported too.
                if (frmLogin.App().printLog()) {
                    Log.d("cmsp.fbphotos.main", String.format("%s:onRequestAccount ex=%s", frmLogin.className, ex.toString()));
                }

                frmLogin.reLogin();
                frmLogin.closeMessageProgress();

                exceptionTool.ignoreException(frmLogin.App(), new FrmLoginException(ex), null, false);
            } catch (Exception ex2) {
                exceptionTool.ignoreException(frmLogin.App(), new FrmLoginException(ex2), null, false);
            }
        }
    }

    final FrmLogin frmLogin;
}

/**
 * Receives friend batches from RequestFriendsTask and its final result; its counters belong to the
 * activity's single instance, so they are not reset between logins on the same screen.
 */
static class ReceiveFriends implements RequestFriendsTask.IRequestFriends {

    ReceiveFriends(FrmLogin login) {
        this.frmLogin = login;
        this.receiveTime = 0;
        this.count = 0;
        this.friends = 0;
    }

    /**
     * Called once per batch of friend ids; it updates the running total, the animated dots, and
     * the visibility of the skip button.
     */
    public void onReceiveFriends(List<String> friends) {
        try {
            if (this.frmLogin.App().printLog()) {
                Log.d("cmsp.fbphotos.main", String.format("%s:request Friends=%d", frmLogin.className, friends.size()));
            }

            // progress dots cycle from one to four
            this.count ++;
            // count is incremented before the dots are built: counts 1 to 5 give one to five dots,
            // and count is reset to 0 at 5, so the next batch shows one dot again.
            String s = "";
            for (int i = 0; i < this.count; i ++) {
                s = s + ".";
            }

            if (this.count == 5) this.count = 0;

            // The shown total is the sum of all batch sizes received so far, for example batches
            // of 100 and 40 show 140.
            this.friends  += friends.size();
            s = String.format(frmLogin.getResources().getString(R.string.txtInitializeFriends), this.friends, s);
            this.frmLogin.txtInitializeInfo.setText(s);

            this.receiveTime ++;
            // The skip button appears from the fourth batch onward, once receiveTime reaches 4,
            // unless the user has already skipped.
            if (this.receiveTime > 3 && !this.frmLogin.skipInitialize) {
                this.frmLogin.btnSkip.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            exceptionTool.ignoreException(this.frmLogin.App(), new FrmLoginException(ex), null, false);
        }
    }

    /**
     * On success the initialized flag is stored, so onStart and later logins skip the friend load;
     * a failure is only reported, and the screen keeps the initializing text.
     */
    public void onCallBack(Exception taskEx) {

        if (taskEx == null) {
            try {
                cmsp.fbphotos.userSetting.setInitializeFriends(true);

                // If the user skipped, the main screen was already started by the skip button, so
                // it is not started again.
                if (!this.frmLogin.skipInitialize)
                    this.frmLogin.startMain();
            } catch (Exception ex) {
                exceptionTool.ignoreException(this.frmLogin.App(), new FrmLoginException(ex), null, false);
            }
        } else {
            exceptionTool.ignoreException(this.frmLogin.App(), new FrmLoginException(taskEx), null, false);
        }
    }

    /**
     * Number of batches received; it drives when the skip button appears.
     */
    int receiveTime;
    /**
     * Drives the dot animation; it runs from 1 to 5 and then resets to 0.
     */
    int count;
    /**
     * Running total of friend ids received across all batches.
     */
    int friends;
    final FrmLogin frmLogin;

}

static class ExitButtonOKClick implements DialogInterface.OnClickListener {

    ExitButtonOKClick(FrmLogin login) {
        this.frmLogin = login;
    }

    /**
     * Confirms leaving the app: the dialog is dismissed and every active activity finished before
     * System.exit ends the whole process.
     */
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        this.frmLogin.App().finishAllActive();
        System.exit(0);
    }


    final FrmLogin frmLogin;


}
}
