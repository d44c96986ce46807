/*
 * Runs the settings screen. It shows user, album and photo counts from the local database, the
 * picture-scale and notification-sound options, and, when logging is enabled, the database size,
 * the cache size and device details. Each destructive button first opens a ConfirmDialog, and the
 * real work happens in that dialog's OK handler: resetting all data, removing permissions or
 * emptying cache folders. The static nested listeners keep a reference back to the activity and
 * call its package-visible helpers, which run SQL through the shared database helper. initDatas
 * must run before showPhotoInfo, because it sets the op helpers that showPhotoInfo reads.
 */
package cmsp.fbphotos;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.PhotoFileTool;
import cmsp.fbphotos.common.appSetting;
import cmsp.fbphotos.common.dbTool;
import cmsp.fbphotos.common.deviceTool;
import cmsp.fbphotos.common.exception.CreateDatabaseException;
import cmsp.fbphotos.common.exception.UpgradeDatabaseException;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.fb.library.fbLibrary;
import cmsp.fbphotos.common.fb.model.FqlCommentInfo;
import cmsp.fbphotos.common.fb.model.FqlLikeInfo;
import cmsp.fbphotos.common.fb.task.CommentAndLike.RequestObjectCommentsTask;
import cmsp.fbphotos.common.fb.task.CommentAndLike.RequestObjectLikesTask;
import cmsp.fbphotos.common.fileTool;
import cmsp.fbphotos.common.view.AlertMessageDialog;
import cmsp.fbphotos.common.view.ConfirmDialog;
import cmsp.fbphotos.db.dbAlbum;
import cmsp.fbphotos.db.dbPhoto;
import cmsp.fbphotos.db.dbPhotoUserComment;
import cmsp.fbphotos.db.dbUtil;
import cmsp.fbphotos.db.opAlbum;
import cmsp.fbphotos.db.opPhoto;
import cmsp.fbphotos.db.opUser;
import cmsp.fbphotos.exception.FrmSetupException;
import cmsp.fbphotos.service.CommonService;
import cmsp.fbphotos.service.SrvCheckPhotos;

import com.facebook.Session;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class FrmSetup extends BaseActivity {

	private LinearLayout debugInfo;
	private RadioGroup grpPicScale;
	private CheckBox chkNotifySound;
	private Button btnReset;
	/**
	 * Package-visible and assigned by initViews; ShowCacheSize writes the computed cache size into
	 * this button's label.
	 */
	Button btnClearCache;
	private Button btnDebug;
	private Button btnTest;
	private Button btnRemovePermissions;
	
	private TextView txtAppVersion;
	private TextView txtDbVersion;
	private TextView txtFriendCount;
	private TextView txtAlbumCount;
	private TextView txtLoadAlbumCount;
	private TextView txtLoadPhotoCount;
	private TextView txtSystem;
	private TextView txtMemory;
	private TextView txtLastCheckTime;
	
	/**
	 * Stays null until initDatas runs, and initDatas also uses it as its "already loaded" flag, so
	 * the three op fields are fetched together only once.
	 */
	private opUser opUser = null;
	private opAlbum opAlbum;
	private opPhoto opPhoto;
	
	/**
	 * Order matters: views are looked up, then the database helpers are fetched, then listeners
	 * are attached, then counts are filled. The radio group's listener is attached after initViews
	 * has set the checked button, so the initial selection does not write the setting back. Any
	 * exception is passed to exceptionTool and the screen stays open.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.frm_setup);
    	try {
    		// 圖片大小圖片儲存狀態
    		initViews();
        	initDatas();
			grpPicScale.setOnCheckedChangeListener(new PicScaleCheckedChange(this));
			
			btnReset.setOnClickListener(btnReset_ClickListener);
			btnClearCache.setOnClickListener(btnClearCache_ClickListener);
			btnTest.setOnClickListener(btnTest_ClickListener);
			btnDebug.setOnClickListener(btnDebug_ClickListener);
			btnRemovePermissions.setOnClickListener(btnRemovePermissions_ClickListener);
			chkNotifySound.setOnCheckedChangeListener(onCheckNotificationSound);
			PackageInfo mPackageInfo = Common.System.getPackageInfo(App(), PackageUtil.getPackageName());
			txtAppVersion.setText(String.format("(%d) %s", mPackageInfo.versionCode, mPackageInfo.versionName));
			txtDbVersion.setText(Integer.toString(Common.getDBHelper().getdb().getVersion()));
			
			showPhotoInfo();
			// When printLog is false, the debug panel is hidden and the database size, cache size
			// and device details are never computed.
			if(App().printLog()) {
				debugInfo.setVisibility(View.VISIBLE);
				
				showDbInfo();
				getCacheSize();
				showDebugInfo();
			}
			else {
				debugInfo.setVisibility(View.GONE);
			}
    	}
    	catch(Exception ex) {
    		exceptionTool.ignoreException(App(), new FrmSetupException(ex), null, false);
    	}
    }
    
    /**
     * Inflates the layout again, which replaces every view, so initViews must look all of them up
     * before any listener is attached. initDatas keeps the op helpers it already has because
     * opUser is non-null.
     */
    @Override
    protected void onRestart() {
    	super.onRestart();
		try {
			setContentView(R.layout.frm_setup);
			initViews();
			initDatas();
			grpPicScale.setOnCheckedChangeListener(new PicScaleCheckedChange(this));
			btnReset.setOnClickListener(btnReset_ClickListener);
			btnClearCache.setOnClickListener(btnClearCache_ClickListener);
			btnTest.setOnClickListener(btnTest_ClickListener);
			btnDebug.setOnClickListener(btnDebug_ClickListener);
			btnRemovePermissions.setOnClickListener(btnRemovePermissions_ClickListener);
			chkNotifySound.setOnCheckedChangeListener(onCheckNotificationSound);
		}
		catch(Exception ex) {
			exceptionTool.ignoreException(App(), new FrmSetupException(ex), null, false);
		}
    }
    
	/**
	 * Maps the stored picture scale type to a radio button: 0 selects zoom-to-fit, and any other
	 * value selects the big-picture option. clearCheck runs first so exactly one button ends up
	 * checked.
	 */
	@Override
	protected void initViews() {
		debugInfo = (LinearLayout)findViewById(R.id.debugInfo);
		grpPicScale = (RadioGroup) findViewById(R.id.grpPicScale);
		grpPicScale.clearCheck();
		if(userSetting.getPictureScaleType() == 0) 
			grpPicScale.check(R.id.radioButtonZoomToFit);
		else
			grpPicScale.check(R.id.rdoBigPic);
		chkNotifySound = (CheckBox) findViewById(R.id.chkNotifySound);
		chkNotifySound.setChecked(CommonService.getNotificationSound());
		btnReset = (Button) findViewById(R.id.btnReset);
		btnClearCache = (Button) findViewById(R.id.btnClearCache);
		btnDebug = (Button) findViewById(R.id.btnDebug);
		btnRemovePermissions = (Button) findViewById(R.id.btnRemovePermissions);
		btnTest = (Button) findViewById(R.id.btnTest);
		txtAppVersion = (TextView) findViewById(R.id.txtAppVersion);
		txtDbVersion = (TextView) findViewById(R.id.txtDbVersion);
		txtFriendCount = (TextView) findViewById(R.id.txtFriendCount);
		txtAlbumCount = (TextView) findViewById(R.id.txtAlbumCount);
		txtLoadAlbumCount = (TextView) findViewById(R.id.txtLoadAlbumCount);
		txtLoadPhotoCount = (TextView) findViewById(R.id.txtLoadPhotoCount);
		txtSystem = (TextView) findViewById(R.id.txtSystem);
		txtMemory = (TextView) findViewById(R.id.txtMemory);
		this.txtLastCheckTime = (TextView) findViewById(R.id.txtLastCheckTime);
	}

	/**
	 * The three op helpers come from the same database helper and are fetched together, so a
	 * non-null opUser means the other two are set as well. This can throw the database create or
	 * upgrade exceptions.
	 */
	@Override
	protected void initDatas() throws CreateDatabaseException, UpgradeDatabaseException {
		if(opUser == null) {
			this.opUser = Common.getDBHelper().opUser();
			this.opAlbum = Common.getDBHelper().opAlbum();
			this.opPhoto = Common.getDBHelper().opPhoto();
		}
	}

	@Override
	protected void changeOrientation() {
	}
	
	/**
	 * Writes each toggle straight to CommonService, with no confirmation step.
	 */
	private CompoundButton.OnCheckedChangeListener onCheckNotificationSound = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton arg0, boolean value) {
            CommonService.setNotificationSound(value);
        } 
    };
    
    /**
     * The outer click only shows the confirmation. The inner onOkClick does the full reset after
     * the user presses OK.
     */
    private View.OnClickListener btnReset_ClickListener = new View.OnClickListener() {
    	DialogInterface.OnClickListener onOkClick = new DialogInterface.OnClickListener() {
	     	 @Override
	    	 public void onClick(DialogInterface v, int which) {
	     		 // Steps in order: the database is closed and deleted, then the service, user and
	     		 // app settings are cleared. In design mode only, permissions are also removed and
	     		 // the session token is cleared. Then the whole application folder is deleted, all
	     		 // activities are finished, and the process ends. deleteDatabase and removeFolder
	     		 // catch their own errors, so a failure in one of them does not stop the later
	     		 // steps.
	     		 try {
	     			 v.dismiss();
	    			 // 刪除所有資料與檔案
	    			 Common.System.ToastMessage(getBaseContext() , getResources().getString(R.string.Message), Toast.LENGTH_LONG);
	    			 deleteDatabase();
	    			 CommonService.reset();
	    			 userSetting.reset();
	    			 appSetting.resetAll();
	    			 if(Common.isDesignMode()) {
	    				 fbLibrary.removePermissions();
		    			 Session.getActiveSession().closeAndClearTokenInformation();
	    			 }
	    			 removeFolder(new File(fileTool.getApplicationFolder()));
	    			 App().finishAllActive();
	    			 // Ends the process, so no code after this line runs, and the catch below only
	    			 // covers failures in the steps before it.
	    			 System.exit(0);
	     		 }
	     		 catch(Exception ex) {
	     			 exceptionTool.ignoreException(App(), new FrmSetupException(ex), null, false);
	     		 }
	    	 }
		};
		
    	 @Override
    	 public void onClick(View v) {
    		 try {
    			 ConfirmDialog newPass = ConfirmDialog.newInstance(getResources().getString(R.string.reset_confirm_message), onOkClick, null);
        		 newPass.show(getSupportFragmentManager(), ConfirmDialog.TAG);
    		 }
             catch(Exception ex) {
                 exceptionTool.ignoreException(App(), new FrmSetupException(ex), null, false);
             }
    	 }
    };
    
    /**
     * Unlike reset, this handler keeps the database and files. It only drops permissions, the
     * session and the stored record of the current login.
     */
    private View.OnClickListener btnRemovePermissions_ClickListener = new View.OnClickListener() {
    	android.content.DialogInterface.OnClickListener onOkClick = new android.content.DialogInterface.OnClickListener() {
	     	 @Override
	    	 public void onClick(DialogInterface v, int which) {
	     		 try {
	     			 v.dismiss();
	    			 Common.System.ToastMessage(getBaseContext() , getResources().getString(R.string.Message), Toast.LENGTH_LONG);
	    			 // The login user's id is read first, before permissions and the session are
	    			 // cleared, so the same id can then be removed from the stored login list.
	    			 final String userId = Common.getFacebook().getLoginUser().getId();
	    			 fbLibrary.removePermissions();
	    			 Session.getActiveSession().closeAndClearTokenInformation();
	    			 appSetting.clearCurrentUser();
	    			 appSetting.removeFacebookLoginUser(userId);
	    			 App().finishAllActive();
	    			 System.exit(0);
	     		 }
	     		 catch(Exception ex) {
	     			 exceptionTool.ignoreException(App(), new FrmSetupException(ex), null, false);
	     		 }
	    	 }
		};
    	 
    	@Override
    	public void onClick(View v) {
    		try {
   			 ConfirmDialog newPass = ConfirmDialog.newInstance("remove Facebook premissions?", onOkClick, null);
   			 newPass.show(getSupportFragmentManager(), ConfirmDialog.TAG);
   		 }
            catch(Exception ex) {
                exceptionTool.ignoreException(App(), new FrmSetupException(ex), null, false);
            }
    	}
    };

    /**
     * After OK, clearCache runs on the calling thread. The button's size label is not recalculated
     * here.
     */
    private View.OnClickListener btnClearCache_ClickListener = new View.OnClickListener() {
    	DialogInterface.OnClickListener onOkClick = new DialogInterface.OnClickListener() {
	     	 @Override
	    	 public void onClick(DialogInterface v, final int which) {
	     		 try {
	     			 v.dismiss();
	     			Common.System.ToastMessage(getBaseContext() , getResources().getString(R.string.Clearing), Toast.LENGTH_LONG);
	     			clearCache();
	     		 }
	     		 catch(Exception ex) {
	     			 exceptionTool.ignoreException(App(), new FrmSetupException(ex), null, false);
	     		 }
	    	 }
		};
		
    	 @Override
    	 public void onClick(View v) {
    		 try {
    			 ConfirmDialog newPass = ConfirmDialog.newInstance(
    					 getResources().getString(R.string.clear_cache_message), onOkClick, null);
    			 newPass.show(getSupportFragmentManager(), ConfirmDialog.TAG);
    		 }
             catch(Exception ex) {
                 exceptionTool.ignoreException(App(), new FrmSetupException(ex), null, false);
             }
    	 }
    };
    
    private View.OnClickListener btnDebug_ClickListener = new BtnDebugClickListener(this);
    
    private View.OnClickListener btnTest_ClickListener = new BtnTestClickListener(this);
	
	/**
	 * Numbers use the "#,###,###" grouping pattern, so 1234567 is shown as 1,234,567. The friend
	 * figure is the user count minus one: with 11 user rows it shows 10.
	 */
	private void showPhotoInfo() {
		NumberFormat numberFormat = new DecimalFormat("#,###,###");
		int albumCount = opAlbum.getFullCount(null);
		int loadAlbumCount = opPhoto.getAlbumCount();
		txtFriendCount.setText(numberFormat.format(opUser.getUserCount() - 1));
		txtAlbumCount.setText(numberFormat.format(albumCount));
		txtLoadAlbumCount.setText(numberFormat.format(loadAlbumCount));
		txtLoadPhotoCount.setText(numberFormat.format(opPhoto.getPhotoCount()));
	}
	
	/**
	 * The size comes from dbUtil for the login user's id. Sizes above 1024 are divided by 1024
	 * using integer division, so 5000 bytes is shown as 4Kb. Exactly 1024 stays in bytes and is
	 * shown as 1,024bytes.
	 */
	private void showDbInfo() {
		String text = getResources().getString(R.string.btnReset);
		long size = dbUtil.getDatabaseSize(Common.getFacebook().getLoginUser().getId());

		NumberFormat numberFormat = new DecimalFormat("#,###,###");
		if(size > 1024) {
			text = text + "\n(" + numberFormat.format(size / 1024) + "Kb)";
		}
		else {
			text = text + "\n(" + numberFormat.format(size) + "bytes)";
		}
		btnReset.setText(text);
	}
	
	/**
	 * The connection is closed before the file is deleted. Any error is reported and swallowed, so
	 * the caller always continues.
	 */
	final void deleteDatabase() {
		try {
			 Common.getDBHelper().closeDB();
			 Common.getDBHelper().DeleteDB();
		}
		catch(Exception ex) {
			exceptionTool.ignoreException(App(), new FrmSetupException(ex), null, false);
		}
	}
	
	/**
	 * Works depth-first: each subfolder is emptied recursively, then its plain files are deleted,
	 * and only then the folder itself, because a directory must be empty for File.delete to remove
	 * it. If listFiles returns null, the loop throws, the catch reports the error, and that folder
	 * is left in place.
	 */
	final void removeFolder(File folder) {
		try {
			File[] files = folder.listFiles();
			for(File file : files) {
				if(file.isDirectory())
					removeFolder(file);
				else
					file.delete();
			}
			folder.delete();
		}
		catch(Exception ex) {
			exceptionTool.ignoreException(App(), new FrmSetupException(ex), null, false);
		}
	}
	
	/**
	 * Each folder is cleared in its own try block, so a failure on one path is reported and the
	 * remaining folders are still cleared.
	 */
	final void clearCache() {
		String[] paths = new String[] {
				fileTool.getProfileIconFolder(),
				fileTool.getUserCommentsPhotoIconFolder(),
				fileTool.getUserCommentsPhotoSourceFolder(),
				fileTool.getAlbumCoverIconFolder(),
				fileTool.getPhotoIconFolder(),
				fileTool.getPhotoSourceFolder(),
				fileTool.getSharePhotoFolder(),
				fileTool.getLogFolder()
		};
		for(String folder : paths) {
			try {
				PhotoFileTool.removeFolderFile(App(), folder, null);
			}
			catch(Exception ex) {
				exceptionTool.ignoreException(App(), new FrmSetupException(ex), null, false);
			}
		}
	}
	
	/**
	 * runOnUiThread runs the action immediately when it is called on the UI thread, as it is from
	 * onCreate, so the label is set before onCreate returns.
	 */
	private void getCacheSize() {
		runOnUiThread(new ShowCacheSize(this));
	}
	
	/**
	 * Builds one multi-line text block for txtSystem. The dpi values are truncated to int. The
	 * screenLayout mask leaves only the size class: 1 small, 2 normal, 3 large, 4 xlarge. In the
	 * time pattern, kk is the hour from 1 to 24, so midnight shows as 24.
	 */
	private void showDebugInfo() {
		SimpleDateFormat sdft = new SimpleDateFormat("yyyy/MM/dd kk:mm:ss.SSS", Locale.US);
		String data = String.format("Login User=%s(%s)", Common.getFacebook().getLoginUser().getId(), Common.getFacebook().getLoginUser().getName());
		data += "\ndevice size(dpi):" + (int)this.getDisplayMetrics().xdpi + "x" + (int)this.getDisplayMetrics().ydpi;
		data += "\ndevice size(px):" + this.getDisplayMetrics().widthPixels + "x" + this.getDisplayMetrics().heightPixels;
		data += "\ndensity:" + this.getDisplayMetrics().density;
		data += "\ndensityDpi:" + this.getDisplayMetrics().densityDpi;
		data += "\nscaledDensity:" + this.getDisplayMetrics().scaledDensity;
		data += "\nscreenLayoutSize:" + (this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
		data += "\nLastStartupDate:" + userSetting.getLastStartupDate();
		data += "\nStartupTimes:" + userSetting.getStartupTimes();
		data += "\nActivity List:" + App().getActivityList();
		txtSystem.setText(data);
		
		data = deviceTool.getMemoryInfo();
		txtMemory.setText(data);
		txtLastCheckTime.setText(sdft.format(CommonService.getLastCheckTime()));
	}
	
	/**
	 * For each user id, that user's Photo rows are deleted, then their Album rows, then the User
	 * row. Each statement runs separately, so an exception part-way leaves the earlier deletes
	 * done and propagates to the caller. An empty array does nothing.
	 */
	final void removeFriends(String[] users) throws CreateDatabaseException, UpgradeDatabaseException {
		for(String userId : users) {
			String[] selectArgs = new String[] { userId };
			Common.getDBHelper().getdb().execSQL("delete from Photo where UserId=?", selectArgs);
			Common.getDBHelper().getdb().execSQL("delete from Album where UserId=?", selectArgs);
			Common.getDBHelper().getdb().execSQL("delete from User where _Id=?", selectArgs);
		}
	}
	
	/**
	 * Photos of the album are deleted before the album row itself. An empty array does nothing.
	 */
	final void removeAlbums(String[] albums) throws CreateDatabaseException, UpgradeDatabaseException {
		for(String albumId : albums) {
			String[] selectArgs = new String[] { albumId };
			Common.getDBHelper().getdb().execSQL("delete from Photo where AlbumId=?", selectArgs);
			Common.getDBHelper().getdb().execSQL("delete from Album where _Id=?", selectArgs);
		}
	}
	
	/**
	 * Deletes every Photo row whose UpdatedTime is greater than the given value, so it removes
	 * rows newer than mintime, not older ones.
	 */
	final void removePhotos(long mintime) throws CreateDatabaseException, UpgradeDatabaseException {
		String[] selectArgs = new String[] { Long.toString(mintime) };
		Common.getDBHelper().getdb().execSQL("delete from Photo where UpdatedTime>?", selectArgs);
	}
	
	/**
	 * Same pattern as removePhotos, applied to the CreatedTime column of the Video table.
	 */
	final void removeVideos(long mintime) throws CreateDatabaseException, UpgradeDatabaseException {
		String[] selectArgs = new String[] { Long.toString(mintime) };
		Common.getDBHelper().getdb().execSQL("delete from Video where CreatedTime>?", selectArgs);
	}
	
	/**
	 * The placeholders bind in array order: UpdatedTime is reduced by changeCount and PhotoCount
	 * is reduced by a fixed 5, only for albums whose UpdatedTime is greater than mintime.
	 */
	final void updateAlbums(long mintime, long changeCount) throws CreateDatabaseException, UpgradeDatabaseException {
		String[] selectArgs = new String[] {
				Long.toString(changeCount), 
				"5",
				Long.toString(mintime)
		};
		Common.getDBHelper().getdb().execSQL("update Album set UpdatedTime=UpdatedTime-?,PhotoCount=PhotoCount-? where UpdatedTime>?", selectArgs);
	}
	
	/**
	 * Photos that are not found are skipped. For each one that exists, its current values are
	 * copied, both counters are set to 0, and the row is written back by _Id.
	 */
	final void updatePhotoCommentAndLike() throws CreateDatabaseException, UpgradeDatabaseException {
		String[] photos = new String[] { "463945096958771", "294117084022444" };
		for(String photoId : photos) {
			dbPhoto photo = Common.getDBHelper().opPhoto().getRow(photoId);
			if(photo != null) {
				ContentValues values = photo.getUpdateValues();
				values.put("CommentCount", 0);
				values.put("likeCount", 0);
				Common.getDBHelper().getdb().update("Photo", values, "_Id=?", new String[] { photoId });
			}
		}
	}
	
	/**
	 * First deletes every comment whose commenter differs from the fixed user. It then flags every
	 * other user with MustRequestMyComments=1, and finally removes that user's own comments on the
	 * two listed photos.
	 */
	final void removeUserCommentPhotos() throws CreateDatabaseException, UpgradeDatabaseException {
		final String userId = "100000298554178";
		Common.getDBHelper().getdb().execSQL("delete from PhotoComment where CommentUserId<>?", new String[] { userId });
		Common.getDBHelper().getdb().execSQL("update User set MustRequestMyComments=1 where _Id<>?", new String[] { userId });
		
		String[] photoId = new String[] { "475484562469719", "294115290689290"};
		for(String id : photoId) {
			Common.getDBHelper().getdb().execSQL("delete from PhotoComment where CommentUserId=? and PhotoId=?", new String[] { userId, id });
		}
	}
	
	// 以既有相簿為範本, 建立Id為0的"移除的相簿"
	final void createNotExistAlbum() throws CreateDatabaseException, UpgradeDatabaseException {
		// Needs the template album to exist. The check for an existing "0" row makes repeated runs
		// insert only once.
		dbAlbum album = Common.getDBHelper().opAlbum().getRow("177993575552117");
		if(album != null && Common.getDBHelper().opAlbum().getRow("0") == null) {
			ContentValues values = album.getUpdateValues();
			values.put("_Id", "0");
			values.put("Name", "移除的相簿");
			Common.getDBHelper().getdb().insert("Album", null, values);
		}
	}
	
	// 以既有照片與留言為範本, 建立"移除的照片"及其留言
	final void createNotExistPhoto() throws CreateDatabaseException, UpgradeDatabaseException {
		// Copies the template's values, then replaces the id, the name and both source fields
		// before inserting into Photo.
		dbPhoto photo = Common.getDBHelper().opPhoto().getRow("407115872641694");
		if(photo != null && Common.getDBHelper().opPhoto().getRow("0") == null) {
			ContentValues values = photo.getUpdateValues();
			values.put("_Id", "123");
			values.put("Name", "移除的照片");
			values.put("PictureSource", "https://fbcdn-sphotos-g-a.akamaihd.net/hphotos-ak-ash3/xxx.jpg");
			values.put("IconSource", "https://fbcdn-photos-a.akamaihd.net/hphotos-ak-ash3/xxx.jpg");
			Common.getDBHelper().getdb().insert("Photo", null, values);
		}
		// The comment is copied only when the template comment exists and no comment for PhotoId
		// "0" is stored yet. Only the PhotoId column is changed before the insert.
		dbPhotoUserComment comment = Common.getDBHelper().opPhotoUserComment().getRow("100000298554178", "294117084022444");
		if(comment != null && Common.getDBHelper().opPhotoUserComment().getRow("100000298554178", "0") == null) {
			ContentValues values = comment.getUpdateValues();
			values.put("PhotoId", "0");
			Common.getDBHelper().getdb().insert("PhotoComment", null, values);
		}
	}
	
	/**
	 * Runs the two dbTool updates for every user id returned by opUser, one user at a time, using
	 * the rows as they stand at call time.
	 */
	final void refreshAsyncDb() throws CreateDatabaseException, UpgradeDatabaseException {
		List<String> userIds = opUser.getAllUserIds(null);
        for(String userId : userIds) {
    		dbTool.updateUserAlbumAndPhotoInfo(userId, false);
    		dbTool.updateUserShareInfo(userId, false);
        }
	}

/**
 * A package-level listener holding the activity reference. Each click runs a fixed series of edits
 * on settings and the database and then closes the screen.
 */
static class BtnDebugClickListener implements View.OnClickListener 
{   
    final FrmSetup frmSetup;
                
                BtnDebugClickListener(FrmSetup setup) {
        frmSetup = setup; }

      @Override
      public void onClick(View v) 
      {
          try{
          
            // Outside design mode both arrays stay empty, so removeFriends and removeAlbums change
            // nothing.
            String[] aryRemoveFriendIds = new String[]{};
            String[] aryRemoveAlbumIds = new String[]{};
            
            if (Common.isDesignMode()){
                aryRemoveFriendIds = new String[]{"100000000000001"};
                aryRemoveAlbumIds = new String[]{"100000000000002"};
            }
                
            // The calendar is moved back in two steps: createdBefore is now minus 5 days, and
            // oldVideoCreated is a further 6 months earlier than that.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_YEAR, -5);
            long createdBefore = calendar.getTimeInMillis();
            calendar.add(Calendar.MONTH,-6);
            long oldVideoCreated = calendar.getTimeInMillis();
            
            userSetting.setAlreadyInitialize(true);              
            userSetting.setViewUserPromptDate("");
            CommonService.setLastMyPhotosCommentTime(1);
            
            frmSetup.removeFriends(aryRemoveFriendIds);
            frmSetup.removeAlbums(aryRemoveAlbumIds);            
            frmSetup.removePhotos(createdBefore);
            frmSetup.removeVideos(oldVideoCreated);
            // interval of five days in milliseconds
            frmSetup.updateAlbums(createdBefore,432000000L);
            // The template-based inserts run after the deletes and counter updates above, and
            // refreshAsyncDb runs after every database edit, so it works on the changed rows.
            frmSetup.updatePhotoCommentAndLike();
            
            //update cache####
            frmSetup.createNotExistAlbum();
            frmSetup.removeUserCommentPhotos();
            frmSetup.createNotExistPhoto();
            frmSetup.refreshAsyncDb();
            CommonService.clearNotification(frmSetup.App());
            SrvCheckPhotos.clearResult();
            
            // Runs only if every step above succeeded. Any exception skips the remaining steps and
            // leaves the screen open.
            frmSetup.finish();
          }catch(Exception ex){
              exceptionTool.ignoreException(frmSetup.App(), new FrmSetupException(ex), null, false);
          }           
      }
  }

/**
 * Both lists are created once per listener, and the callbacks only ever add to them, so the counts
 * shown after a later click include results from earlier clicks.
 */
static class BtnTestClickListener implements View.OnClickListener 
{    
    final FrmSetup frmSetup;
    List<FqlCommentInfo> allComments;
    List<FqlLikeInfo> allLikes;
    
         BtnTestClickListener(FrmSetup setup) {
                frmSetup = setup;
         allComments = new ArrayList();
         allLikes = new ArrayList();
        }

    @Override
    public void onClick(View view) {
            // Starts the comment and like requests for the same object id. They run as separate
            // tasks, and each reports back through its own callback class.
            new RequestObjectCommentsTask(new requestComments(),"100000000000003",1, frmSetup.App()).execute();
            new RequestObjectLikesTask(new requestLikes(),"100000000000003",1, frmSetup.App()).execute();    
    }

    class requestComments implements RequestObjectCommentsTask.IRequestComments {

        requestComments() {
            super();
        }

         /**
          * Can be called more than once per request. Each batch is appended to allComments and its
          * size is logged.
          */
         @Override
            public void onProgress(String objectId,List<FqlCommentInfo> comments) {    
             allComments.addAll(comments);
                Log.d("cmsp.fbphotos.main",String.format ("%s:onProgress objectId=%s,comments=%d",frmSetup.className,objectId,comments.size()));    
            }    
         /**
          * With no exception, a dialog shows the accumulated comment total. Otherwise the error is
          * reported, and any failure while showing the dialog is also reported.
          */
         @Override
         public void onCallBack(AsyncTask<?, ?, ?> task, String objectId, Exception ex) {    
             try{
             if (ex==null){   
                 AlertMessageDialog.newInstance(String.format ("objectId=%s\ncommtnts=%d",objectId,allComments.size()), null).show(frmSetup.getSupportFragmentManager(),AlertMessageDialog.TAG);
             }else{
                 exceptionTool.ignoreException(frmSetup.App(), new FrmSetupException(ex), null, false);    
             }
             }catch(Exception sysex){    
                 exceptionTool.ignoreException(frmSetup.App(), new FrmSetupException(sysex), null, false);
             }
        }
    }

    class requestLikes implements RequestObjectLikesTask.IRequestLikes {

         requestLikes() {
         super();
        }

         /**
          * Appends each batch of likes to allLikes and logs that batch's size.
          */
         @Override
              public void onProgress(String objectId,List<FqlLikeInfo> likes) {    
          allLikes.addAll(likes);
          Log.d("cmsp.fbphotos.main",String.format ("%s:onProgress objectId=%s,likes=%d",frmSetup.className,objectId,likes.size()));    
         }    
      /**
       * Mirrors the comment callback, but shows the accumulated like total instead.
       */
      @Override
       public void onCallBack(AsyncTask<?, ?, ?> task, String objectId, Exception ex) {    
       try{
       if (ex==null){   
           AlertMessageDialog.newInstance(String.format ("objectId=%s\nlikes=%d",objectId,allLikes.size()), null).show(frmSetup.getSupportFragmentManager(),AlertMessageDialog.TAG);
       }else{
           exceptionTool.ignoreException(frmSetup.App(), new FrmSetupException(ex), null, false);    
       }
       }catch(Exception sysex){    
           exceptionTool.ignoreException(frmSetup.App(), new FrmSetupException(sysex), null, false);    
       }
      }
    }
}

static class PicScaleCheckedChange implements RadioGroup.OnCheckedChangeListener
{    
    final FrmSetup frmSetup;
        PicScaleCheckedChange(FrmSetup setup) {
                frmSetup = setup;
        }

      /**
       * Reads the group's current selection instead of checkedId. Any state other than
       * zoom-to-fit, including no selection, stores 1.
       */
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId)
      {
        if(group.getCheckedRadioButtonId() == R.id.radioButtonZoomToFit)
            userSetting.setPictureScaleType(0);
        else
            userSetting.setPictureScaleType(1);
      }
}

static class ShowCacheSize implements Runnable 
{
    final FrmSetup frmSetup;

                ShowCacheSize(FrmSetup setup) {
                frmSetup = setup;
        }

      /**
       * Sizes only the direct entries of each folder. A missing folder gives a null listFiles and
       * is skipped. The total uses the same Kb/bytes rule as showDbInfo, so 2048 bytes shows as
       * 2Kb.
       */
      @Override
      public void run()
      {
          try{
            // sum the size of all files in the cache folders
            long totalSize = 0;        
            String[] aryCacheFolder = new String[] {fileTool.getProfileIconFolder(),fileTool.getAlbumCoverIconFolder()
                    ,fileTool.getPhotoIconFolder(),fileTool.getPhotoSourceFolder(),fileTool.getPhotoIconFolder(),fileTool.getSharePhotoFolder()
                    ,fileTool.getUserCommentsPhotoIconFolder(),fileTool.getUserCommentsPhotoSourceFolder(),fileTool.getLogFolder()};
            for (String strFolder:aryCacheFolder){
                File[] files = new File(strFolder).listFiles();
                if (files == null)
                    continue;
                for(File f:files )
                     totalSize += f.length();
              }
            
            String strClearCache =  frmSetup.getResources().getString(R.string.frm_btn_clearcache);
            
            NumberFormat formatter = new DecimalFormat("#,###,###");
            if(totalSize > 1024)
                strClearCache = strClearCache + "\n("+ formatter.format(totalSize/1024)+ "Kb)";
            else
                strClearCache = strClearCache + "\n("+ formatter.format(totalSize)+ "bytes)";
          frmSetup.btnClearCache.setText(strClearCache);
          }catch(Exception ex){
              exceptionTool.ignoreException(frmSetup.App(), new FrmSetupException(ex), null, false);
          }
      }
}
}
