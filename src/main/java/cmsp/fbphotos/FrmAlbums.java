/*
 * An Android screen that shows one user's albums as a grid of cover tiles. The user's most recent
 * shared post and videos can appear as extra tiles in front of the albums. Rows come from the
 * local database into albumInfos, the same list the grid adapter reads, and a status marker item
 * is kept at its end. Three background fetchers (albums, videos, last share) report back through
 * callbacks set in setBackgroundTaskNotify, and their finished flags together with isEOF choose
 * that marker's status. Lifecycle order matters: onCreate/onRestart build views and data, onStart
 * attaches listeners and loads the first page, and onStop detaches everything and empties the
 * list.
 */
package cmsp.fbphotos;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import cmsp.fbphotos.adapter.AlbumCoverPhotoAdapter;
import cmsp.fbphotos.adapter.PackageUtil;
import cmsp.fbphotos.adapter.adAlbumInfo;
import cmsp.fbphotos.adapter.adAlbumShareInfo;
import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.ExceptionHandler.LoadImageExceptionHandler;
import cmsp.fbphotos.common.ExceptionHandler.RequestImageExceptionHandler;
import cmsp.fbphotos.common.ImageTool;
import cmsp.fbphotos.common.PhotoFileTool;
import cmsp.fbphotos.common.deviceTool;
import cmsp.fbphotos.common.exception.CreateDatabaseException;
import cmsp.fbphotos.common.exception.UpgradeDatabaseException;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.fb.library.AsyncUsers;
import cmsp.fbphotos.common.fb.library.AsyncUsersVideos;
import cmsp.fbphotos.common.fb.library.RequestUsersLastShare;
import cmsp.fbphotos.common.fileTool;
import cmsp.fbphotos.common.installTool;
import cmsp.fbphotos.common.thread.CustomThread;
import cmsp.fbphotos.common.view.ConfirmDialog;
import cmsp.fbphotos.common.view.IAdapter;
import cmsp.fbphotos.controller.DrawListImage;
import cmsp.fbphotos.controller.IDrawListImageSource;
import cmsp.fbphotos.controller.OnGridItemSelectedListener;
import cmsp.fbphotos.controller.OnGridScrollListener;
import cmsp.fbphotos.controller.RequestListImageHandler;
import cmsp.fbphotos.db.dbAlbum;
import cmsp.fbphotos.db.dbCountTimeInfo;
import cmsp.fbphotos.db.dbShare;
import cmsp.fbphotos.db.dbUser;
import cmsp.fbphotos.db.dbVideo;
import cmsp.fbphotos.db.opAlbum;
import cmsp.fbphotos.db.opVideo;
import cmsp.fbphotos.exception.FrmAlbumsException;
import cmsp.fbphotos.util.UiTool;
import cmsp.fbphotos.util.UnitTool;

import com.facebook.Session;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements IDrawListImageSource so the shared drawing, scroll and request helpers created in
 * attachEvents reach this screen's list, adapter, threads and EOF state through the getters below.
 */
public class FrmAlbums extends BaseActivity implements IDrawListImageSource {	
	AlbumCoverPhotoAdapter albumAdapter;
	GridView gView;
	private GridView gvMenu;
	//圖形資源必用整數ID陣列
	int[] menuImageIds = new int[] {
			R.drawable.menu_comment,
			R.drawable.menu_recommend
	};	
	/**
	 * Must line up index for index with menuImageIds, since a menu click maps its position through
	 * menuImageIds to pick the action.
	 */
	private int[] menuTextIds = new int[]{
		R.string.comment,
		R.string.recommend
	};
	private LinearLayout mainLayout = null;
	LinearLayout menuLayout = null;	
	dbUser dbuser = null;
	/**
	 * Image-loading threads still pending; they are cancelled through removeAllThreads before
	 * leaving for another screen and in releaseResource.
	 */
	List<CustomThread> imgTasks = new ArrayList<CustomThread>();	
	
	Runnable drawImage = null;	
	private RequestListImageHandler requestMessage = null;	
	/**
	 * Set from loadInfos: true once a database page returned fewer rows than were asked for.
	 */
	boolean isEOF = false;	
	/**
	 * Each flag is true when the matching background fetcher reported no work in progress for this
	 * user. Only all three together, plus isEOF, let the trailing marker take status 3.
	 */
	boolean requestAlbumFinished = false;
	boolean requestVideoFinished = false;
	boolean requestShareFinished = false;
	
	private setTitleInfo setTitleInfo = new setTitleInfo(this);
	/**
	 * Order kept by refreshAlbumInfos: optional share tile (id "1"), optional video tile (id "0"),
	 * albums by UpdatedTime descending, then at most one marker item whose status is not 1.
	 */
	List<adAlbumInfo> albumInfos = new ArrayList<adAlbumInfo>();
	/**
	 * True only while loadInfos holds the list's monitor.
	 */
	Boolean lockWhenloadInfos = false;
	/**
	 * Reset to false by initDatas; read and set by helpers through getInit/setInit.
	 */
	private boolean init = false;
	private OnGridItemSelectedListener onGridItemSelectedListener = null;	
	private OnGridScrollListener onGridScrollListener = null;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frm_albums);
        try{
        	initViews();
			initDatas();			
			// A negative stored album count shows the checking-albums progress message instead of
			// an empty grid.
			if(dbuser.getAlbumCount() < 0){
				showMessageProgress(getString(R.string.checkAlbums), null);
			}
			Calendar expireDate = Calendar.getInstance();
			expireDate.add(Calendar.DAY_OF_YEAR, -14); //取兩個星期前的日期
			// Prunes the album cover icon cache with the two-week cutoff computed above.
			PhotoFileTool.removeFolderFile(App(), fileTool.getAlbumCoverIconFolder(), expireDate.getTime());
			
			// The view count and recommend prompt are skipped for excluded ids and for the
			// logged-in user's own albums.
			if(!Common.getFacebook().isExculdeRecommendId(dbuser.getId()) && !dbuser.getId().equals(Common.getFacebook().getLoginUser().getId())){
				addViewTimes();
				if (dbuser.getHaveAndroid() && !dbuser.IsInstall() && !dbuser.IsRecommend()) {

					// Prompts on every fifth counted view (5, 10, 15 and so on, zero excluded), at
					// most once per calendar day. For example, with 10 views and a stored prompt
					// date of yesterday, the dialog opens and today's yyyyMMdd is saved, so
					// reopening the same day does not prompt again.
					if (dbuser.getViewTimes() != 0 && dbuser.getViewTimes() % 5 == 0) {
						String dateString = (String) DateFormat.format("yyyyMMdd", Calendar.getInstance());
						if (!dateString.equals(userSetting.getViewUserPromptDate())) {
							requestUserRecomment();
							userSetting.setViewUserPromptDate(dateString);
						}
					}
				}
				if (Common.isDesignMode()) {
					Log.d("cmsp.fbphotos.main", String.format("%s:user=%s,Android=%s,Install=%s,IsRecommend=%s,ViewTimes=%d,PromptDate=%s",
									className,
									dbuser.getName(),
									Boolean.toString(dbuser.getHaveAndroid()),
									Boolean.toString(dbuser.IsInstall()),
									Boolean.toString(dbuser.IsRecommend()),
									dbuser.getViewTimes(), userSetting.getViewUserPromptDate()));
				}
			}        
		
			if(Common.isDesignMode()){
				Log.d("cmsp.fbphotos.main", String.format("%s:getSelectAlbumId=%s,getSelectPhotoId=%s", className, userSetting.getSelectAlbumId(),
												userSetting.getSelectPhotoId()));
			}
			// Restores navigation when an album is still selected from before: the photo screen
			// when a photo id is set and the album has photos, otherwise the video or share
			// screen, whichever id is set. onPause clears the album id only when finishing, which
			// ends this restore.
			if(userSetting.getSelectAlbumId() != null){
				if(userSetting.getSelectPhotoId() != null){
					opAlbum opAlbum = Common.getDBHelper().opAlbum();
					dbAlbum albuminfo = opAlbum.getRow(userSetting.getSelectAlbumId());
					if(albuminfo != null  && albuminfo.getPhotoCount() > 0){
	        			final Intent intent = new Intent();
						intent.setClass(getBaseContext(), FrmAlbumPhotos.class);
						startActivity(intent);	
					}				
				}else{
					if(userSetting.getSelectVideoId() != null){
						final Intent intent = new Intent();
						intent.setClass(getBaseContext(), FrmUserVideos.class);
						startActivity(intent);											
					}else if(userSetting.getSelectSharePostId() != null){
						final Intent intent = new Intent();
						intent.setClass(getBaseContext(), FrmUserShares.class);
						startActivity(intent);											
					}
				}
			}			
        }catch(Exception e){
        	// Errors are reported and swallowed so the screen stays open, possibly only partly set
        	// up.
        	exceptionTool.ignoreException(App(), new FrmAlbumsException(e),null,false);
        }                
    }        
    
    @Override
	protected void onRestart() {
		super.onRestart();
        try{
        	// onStop emptied the list and dropped the listeners, so the layout and data are
        	// rebuilt here; onStart follows to reattach and reload.
        	setContentView(R.layout.frm_albums);
        	initViews();
			initDatas();
        }catch(Exception e){
        	exceptionTool.ignoreException(App(), new FrmAlbumsException(e),null,false);
        }		
	}
    
    @Override
	protected void initViews(){		
		mainLayout = (LinearLayout)findViewById(R.id.viewLayout);		
		gView = (GridView) findViewById(R.id.gvImages);	
		menuLayout = (LinearLayout)findViewById(R.id.mnFrmMenu);
		// The custom menu starts hidden; onKeyDown toggles it.
		menuLayout.setVisibility(View.GONE);
		gvMenu = (GridView)findViewById(R.id.gvMenu);
	}
	
	@Override
	protected void initDatas() throws CreateDatabaseException, UpgradeDatabaseException{
		isEOF = false;
		init = false;
		// Reloads the user row each time, so the selected user id must already be set in
		// userSetting.
		dbuser = Common.getDBHelper().opUser().getRow(userSetting.getSelectUserId());		
		gvMenu.setAdapter(UiTool.getMenuAdapter(App(), menuImageIds, menuTextIds));
				
		// The adapter wraps the same albumInfos instance, so list changes show in the grid after
		// notifyDataSetChanged. The last viewed album id is passed in so its tile can be
		// highlighted.
		albumAdapter = new AlbumCoverPhotoAdapter(albumInfos,gView, App())
						.setLastViewAlbumId(dbuser.getLastViewAlbumId());
		gView.setAdapter(albumAdapter);
		gView.setNumColumns(albumAdapter.getGridCols());	
	}
	
	private void attachEvents(){		
		// Helpers are created only when null; removeEvents nulls them, so each onStart after
		// onStop gets fresh instances. The item-selected and scroll listeners share the one
		// drawImage runnable.
		if(requestMessage == null){
			requestMessage = new RequestListImageHandler(this, requestListImageHandler);
		}		
		if(drawImage == null){
			drawImage = new DrawListImage(this, null, UnitTool.getProfileSize(getDisplayMetrics()));
		}		
		if(onGridItemSelectedListener == null)
			onGridItemSelectedListener = new OnGridItemSelectedListener(drawImage);
		
		if(onGridScrollListener == null){
			onGridScrollListener = new OnGridScrollListener(App(),this, drawImage, setTitleInfo, null);				
		}
		
		gView.setOnItemClickListener(new gridOnItemClickListener(this));	
		gView.setOnScrollListener(onGridScrollListener);		
		gvMenu.setOnItemClickListener(menuItemClickListener);		
		gView.setOnItemSelectedListener(onGridItemSelectedListener);
	}
	
	private void removeEvents(){
		gView.setOnItemClickListener(null);	
		gView.setOnScrollListener(null);		
		gvMenu.setOnItemClickListener(null);
		// Clearing these makes the next attachEvents build new helpers bound to the current views.
		requestMessage = null;
		drawImage = null;
		onGridItemSelectedListener = null;
		onGridScrollListener = null;
	}
    
    @Override
    public void onStart(){
    	super.onStart();
    	try{
	        attachEvents();
	        // With no albums stored, nothing is loaded, but the background callbacks are still
	        // registered below.
	        if(dbuser.getAlbumCount() > 0){
	        	isEOF = loadInfos(0, 25); //第一次做只讀出第一頁
	        	// Scrolls the grid to the last viewed album, and the title update is posted so it
	        	// runs after this callback returns.
	        	PackageUtil.moveToSelectedId(albumInfos,dbuser.getLastViewAlbumId(), gView);
	        	mainLayout.post(setTitleInfo);
	        }        
	        //設定背景執行緒通知事項
	        setBackgroundTaskNotify();
    	}catch(Exception e){
        	exceptionTool.ignoreException(App(), new FrmAlbumsException(e),null,false);
        }        
    }    
    
    @Override
	public void onPause(){
		super.onPause();		
		try{
			// A plain pause, such as opening a child screen, keeps the selection that onCreate
			// uses to reopen that screen.
			if(isFinishing()){
				userSetting.setSelectAlbumId(null);
			}
		}catch(Exception e){
        	exceptionTool.ignoreException(App(), new FrmAlbumsException(e),null,false);
        }
		
	}
    
    @Override
    public void onStop(){
    	super.onStop();
        try{
        	// Listeners are removed first so no new draw requests start while resources are being
        	// released.
        	removeEvents();
        	releaseResource();
        	setProgressBarIndeterminateVisibility(false);
        }catch(Exception e){
        	exceptionTool.ignoreException(App(), new FrmAlbumsException(e),null,false);
        }
    }
    
    private void releaseResource(){    	    	
    	// Pending posted runnables are removed before threads are stopped and images released, so
    	// none of them run against freed images. The adapter is notified after the clear so the
    	// grid stops indexing old items.
    	gView.removeCallbacks(drawImage);
        gView.removeCallbacks(notifyDataChangedAndDrawImage);
        mainLayout.removeCallbacks(setTitleInfo);
    	Common.System.removeAllThreads(imgTasks);
    	ImageTool.releaseImage(albumInfos); 
        albumInfos.clear();
        albumAdapter.notifyDataSetChanged();
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
        try{        	
        	// The same Calendar is moved back cumulatively, giving cutoffs of 7 days for photo
        	// sources, 14 for photo icons and 21 for shared photos.
        	Calendar expireDate = Calendar.getInstance();
        	expireDate.add(Calendar.DAY_OF_YEAR, -7);
        	PhotoFileTool.removeFolderFile(App(), fileTool.getPhotoSourceFolder(), expireDate.getTime());
        	expireDate.add(Calendar.DAY_OF_YEAR, -7); //取兩個星期前的日期        	
        	PhotoFileTool.removeFolderFile(App(), fileTool.getPhotoIconFolder(), expireDate.getTime());
        	expireDate.add(Calendar.DAY_OF_YEAR, -7);
        	PhotoFileTool.removeFolderFile(App(), fileTool.getSharePhotoFolder(), expireDate.getTime());
        	// Stops the application's background task callbacks, which this screen registers in
        	// setBackgroundTaskNotify.
        	App().stopTaskCallback();
        }catch(Exception e){
        	exceptionTool.ignoreException(App(), new FrmAlbumsException(e),null,false);
        }                
    }
    
    @Override
	protected void changeOrientation(){
		try{
			// Recomputes cell size and column count for the new orientation, then scrolls back to
			// the last viewed album.
			albumAdapter.setCellSize();
			gView.setNumColumns(albumAdapter.getGridCols());
			mainLayout.requestLayout();
			PackageUtil.moveToSelectedId(albumInfos,dbuser.getLastViewAlbumId(), gView);
		}catch(Exception e){
			exceptionTool.ignoreException(App(), new FrmAlbumsException(e),null,false);
		}	
	}
        
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {    			 
        // Only the first key event is handled; auto-repeats fall through. Back with the menu open
        // just closes the menu and is consumed. Otherwise, or if an error occurs, it goes to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK	        		
        		&& event.getRepeatCount() == 0) {
        	try{
        		if(menuLayout.getVisibility() == View.VISIBLE){
        			menuLayout.setVisibility(View.GONE);
        			return true;
        		}
        	}catch(Exception e){
        		exceptionTool.ignoreException(App(), new FrmAlbumsException(e),null,false);
        	}        	
        }else if(keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0){
        	// The menu key toggles the custom menu and is always consumed.
        	if(menuLayout.getVisibility() == View.VISIBLE){
        		menuLayout.setVisibility(View.GONE);
        	}else{
        		menuLayout.setVisibility(View.VISIBLE);
        	}
        	return true;
        }
        
        return super.onKeyDown(keyCode, event);
    }    
    
    /**
     * Event sink handed to RequestListImageHandler in attachEvents.
     */
    private final RequestListImageHandler.IEvents requestListImageHandler = new FrmAlbumsRequestListImageHandler(this);
    private void setBackgroundTaskNotify() throws CreateDatabaseException, UpgradeDatabaseException{
    	// Clears earlier callbacks before registering this screen's three receivers for the
    	// current user.
    	App().stopTaskCallback();
        App().getAsyncUsers().setNotifyCallback(null, receiveUserAlbumsNotify);
        requestAlbumFinished = !App().getAsyncUsers().checkUser(dbuser.getId(),true); //檢視是否還有背景執行緒在抓取資料
        App().getAsyncUsersVideos().setNotifyCallback(receiveUserVideosNotify);
        requestVideoFinished = !App().getAsyncUsersVideos().checkUser(dbuser.getId());
        App().getRequestUsersLastShare().setCallback(receiveUserLastShareNotify);
        requestShareFinished = !App().getRequestUsersLastShare().addCheckUser(dbuser.getId());
        
        // When the local data is already exhausted and no fetch is pending, the trailing marker is
        // switched to its end state right away.
        if(isEOF && requestFacebookFinished()){
			PackageUtil.changeProgressToEof(albumInfos, gView, notifyDataChanged);
		}
    }
    
    @Override
	public boolean loadInfos(int start, int limit) throws CreateDatabaseException, UpgradeDatabaseException{
    	// Rebuilt under the list's monitor so other code synchronizing on albumInfos never sees it
    	// between steps.
    	synchronized(albumInfos) {
    		lockWhenloadInfos = true;
    		if(albumInfos.size() != 0){
	    		// The old trailing marker (status not 1) is removed before refreshing, so new rows
	    		// land among real items and exactly one marker is re-added at the end.
	    		if(albumInfos.get(albumInfos.size() -1 ).getStatus() != 1){
	    			albumInfos.remove(albumInfos.size() -1 );
	    		}    		
			}
			boolean _isEOF = refreshAlbumInfos(start, limit);
			// An empty list gets no marker.
			if(albumInfos.size() != 0){
				adAlbumInfo progressInfo = null;
				// Status 3 only when this page reached the end and all three background fetches
				// are finished, otherwise status 2.
				if(_isEOF && requestAlbumFinished && requestVideoFinished && requestShareFinished)
					progressInfo = new adAlbumInfo(3);
				else
					progressInfo = new adAlbumInfo(2);
				albumInfos.add(progressInfo);
			}
			lockWhenloadInfos = false;
			return _isEOF;			
    	}
    }
    
    /**
     * Merges database rows into albumInfos without clearing it, so existing items keep their
     * identity and loaded images. headerCount counts the tiles at the front.
     */
    public boolean refreshAlbumInfos(int start, int limit) throws CreateDatabaseException, UpgradeDatabaseException{
    	boolean isEOF = true;
		opAlbum opAlbum = Common.getDBHelper().opAlbum();
		opVideo opVideo = Common.getDBHelper().opVideo();
		dbShare lastShareDB = Common.getDBHelper().opShare().getLastShare(dbuser.getId());
		int headerCount = 0;
		if(lastShareDB != null){
			String iconFullName = PhotoFileTool.getAlbumShareIconFullName(lastShareDB.getPostId());
			// The share tile uses id "1": it is updated in place when present, otherwise inserted
			// at index 0.
			int index = PackageUtil.getIndexById(albumInfos, "1");
			if(index != -1){
				((adAlbumShareInfo) albumInfos.get(index)).update(lastShareDB,iconFullName);
			}else{		
				adAlbumShareInfo shareInfo = new adAlbumShareInfo(lastShareDB, iconFullName);
				albumInfos.add(0, shareInfo);
			}
			headerCount += 1; 
		}		
		dbCountTimeInfo countTimeInfo = opVideo.getVideoCount(dbuser.getId());
		if(countTimeInfo != null && countTimeInfo.getCount() != 0){
			dbVideo video = opVideo.getLastVideo(dbuser.getId());			
			String iconFullName = PhotoFileTool.getAlbumVideoIconFullName(video.getId());
			// The video tile uses id "0": it goes to index 1 when a share tile was placed above,
			// otherwise to index 0.
			int index = PackageUtil.getIndexById(albumInfos, "0");
			if(index != -1){				
				albumInfos.get(index).update(video,iconFullName,countTimeInfo);
			}else{
				adAlbumInfo videoInfo = new adAlbumInfo(video, iconFullName, countTimeInfo, dbuser,App());
				if(headerCount == 1)
					albumInfos.add(1, videoInfo);
				else
					albumInfos.add(0, videoInfo);				
			}
			headerCount += 1; 
		}
		
		//limit為-1時讀取全部資料
		if(limit != -1 && (albumInfos.size() == 0 && dbuser.getLastViewAlbumId() != null)){
			String selectAlbumId = dbuser.getLastViewAlbumId();
			int position = opAlbum.getIdPosition(dbuser.getId(), 0L, "UpdatedTime desc", selectAlbumId);
			if(position != -1){
				int page = (int)Math.ceil((float)position/25);
				limit = page * 25;
			}			
			if(Common.isDesignMode()){
				Log.d("cmsp.fbphotos.main", String.format("%s:refreshAlbumInfos selectId=%s,pos=%d,limit=%d", className, selectAlbumId, position, limit));
			}
		}
		List<dbAlbum> cursor = opAlbum.getAlbums(dbuser.getId(),
							"UpdatedTime desc", start, limit);
		if(cursor != null){			
			// A load from the top puts each returned album at index headerCount in query order,
			// moving existing items there. With two header tiles, the first album goes to index 2,
			// the next to 3, and so on. Items not in this page stay after them.
			if(start == 0){				
				for(dbAlbum album:cursor){
					int index = PackageUtil.getIndexById(albumInfos,headerCount, album.getId());
					if(index == -1){
						String iconFullName = PhotoFileTool.getAlbumCoverIconFullName(album.getId());
						adAlbumInfo ai = new adAlbumInfo(album,iconFullName, App());
						albumInfos.add(headerCount, ai);
					}else{
						adAlbumInfo ai = albumInfos.get(index);
						ai.update(album);
						if(headerCount != index){
							albumInfos.remove(index);
							albumInfos.add(headerCount, ai);
						}
					}					
					headerCount += 1;
				}
			}else{
				// Later pages append new albums at the end and update known ones where they stand,
				// without moving them.
				for(dbAlbum album:cursor){
					int index = PackageUtil.getIndexById(albumInfos,album.getId());
					if(index == -1){
						String iconFullName = PhotoFileTool.getAlbumCoverIconFullName(album.getId());
						adAlbumInfo ai = new adAlbumInfo(album,iconFullName, App());
						albumInfos.add(ai);						
					}else{
						adAlbumInfo ai = albumInfos.get(index);
						ai.update(album);
					}
				}				
			}				
			// A short page means the database has no more rows. With no result list at all, the
			// method returns true.
			isEOF = cursor.size() < limit;
		}
		return isEOF;
    }
    
  
    /**
     * Posted to refresh the adapter; also handed to changeProgressToEof.
     */
    final Runnable notifyDataChanged = new FrmAlbumsNotifyDataChanged(this);
    
    /**
     * Removed from the grid's queue in releaseResource.
     */
    final Runnable notifyDataChangedAndDrawImage = new FrmAlbumsNotifyDataChangedAndDrawImage(this);
    
     //接收背景執行緒的通知訊息
     private final AsyncUsers.IReceiveUserNotify receiveUserAlbumsNotify = new FrmAlbumsReceiveUserAlbumsNotify(this);
 	
 	/**
 	 * Receivers registered with the background fetchers in setBackgroundTaskNotify.
 	 */
 	private final AsyncUsersVideos.IReceiveUserNotify receiveUserVideosNotify = new FrmAlbumsReceiveUserVideosNotify(this);
 	
 	private final RequestUsersLastShare.IReceiveNotify receiveUserLastShareNotify = new FrmAlbumsReceiveUserLastShareNotify(this);
 	
 	/**
 	 * Opens a Facebook feed dialog on the active session, posting from the logged-in user to this
 	 * user's feed. The name joins the app title and the album name string.
 	 * FrmAlbumsFeedRecommendComplete handles completion.
 	 */
 	final void feedRecommend(){
		Bundle parameters = new Bundle();
		WebDialog.FeedDialogBuilder builder = new WebDialog.FeedDialogBuilder(FrmAlbums.this, Session.getActiveSession(), parameters);
		builder.setFrom(Common.getFacebook().getLoginUser().getId()); //發出feed的user
		builder.setTo(dbuser.getId());
		builder.setName(new StringBuilder(getResources().getString(R.string.app_title)).append(getResources().getString(R.string.fmAlbum_Name)).toString());
		builder.setCaption(getResources().getString(R.string.fmAlbum_Description));
		builder.setDescription(getResources().getString(R.string.fmAlbum_Comment));
		builder.setLink(installTool.getBrowserUrl("cmsp.fbphotos.main"));
		builder.setPicture("http://support.photos.example/fbPhotos//images/app512x512.png");
		builder.setOnCompleteListener(new FrmAlbumsFeedRecommendComplete(this));
		
		WebDialog feedDialog = builder.build();
		feedDialog.show();
	}
 	
 	private final AdapterView.OnItemClickListener menuItemClickListener = new AdapterView.OnItemClickListener(){ //on menu item click
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Each click closes the menu first, then looks up the action by the clicked position's
			// drawable id.
			menuLayout.setVisibility(View.GONE); //menu關閉
			int selectedItemId = menuImageIds[position];			
			switch(selectedItemId){
				case R.drawable.menu_recommend:
					try{
						// Uses the same eligibility check as onCreate: not an excluded id and not
						// the logged-in user.
						if(!Common.getFacebook().isExculdeRecommendId(dbuser.getId()) && !dbuser.getId().equals(Common.getFacebook().getLoginUser().getId())){						
							feedRecommend();
						}
					}catch(Exception e){
						exceptionTool.ignoreException(App(), new FrmAlbumsException(e),null,false);
					}										
					break;
					
				case R.drawable.menu_comment:
					try{						
						// Background callbacks, pending drawing and image threads are stopped
						// before leaving. The commented user's id is stored for the next screen to
						// read.
						App().stopTaskCallback();
				    	gView.removeCallbacks(drawImage);
				    	Common.System.removeAllThreads(imgTasks);										
						userSetting.setSelectCommentUserId(dbuser.getId());
	        			final Intent intent = new Intent();
						intent.setClass(getBaseContext(), FrmUserCommentPhotos.class);						
						startActivity(intent);			
					}catch(Exception e){
						exceptionTool.ignoreException(App(), new FrmAlbumsException(e),null,false);
					}					         				
					break;				
			}
		}		
	};	
	
	/**
	 * Counts at most one view per calendar day by comparing today's yyyyMMdd with the stored last
	 * view date; on an emulator every call counts. For example, 4 views with yesterday's date
	 * stored writes today's date and 5.
	 */
	private void addViewTimes() throws CreateDatabaseException, UpgradeDatabaseException{
		if (dbuser.getHaveAndroid() && !dbuser.IsInstall() && !dbuser.IsRecommend()) {
			String dateString = (String) DateFormat.format("yyyyMMdd", Calendar.getInstance());
			if (!dateString.equals(dbuser.getViewLastDate())  || deviceTool.isEmulator()) { //emulator的狀況下一直增加															
				Common.getDBHelper().opUser().UpdateUserViewInfo(dbuser.getId(),dateString, dbuser.getViewTimes() + 1);								
			}
		}
	}
	
	/**
	 * Button handlers for the confirm dialog opened in requestUserRecomment.
	 */
	private final DialogInterface.OnClickListener onRecommend = new FrmAlbumsOnRecommend(this);
	
	private final DialogInterface.OnClickListener cancelRecommend = new FrmAlbumsCancelRecommend(this);
	
	private void requestUserRecomment() throws CreateDatabaseException, UpgradeDatabaseException{
		String sender = Common.getDBHelper().opUser().getMe().getName();
		String receiver = dbuser.getName();
		// The format gets the sender once and the receiver twice, matching the string resource's
		// three placeholders.
		String title = String.format(getResources().getString(R.string.requestRecommend), sender, receiver, receiver);
		ConfirmDialog.newInstance(title, onRecommend, cancelRecommend).show(getSupportFragmentManager(), ConfirmDialog.TAG);
	}
	
	/**
	 * Both are -1 until setTitleInfo first computes them.
	 */
	int pageItemCount = -1;
	int albumCount = -1; 
	
	@Override
	public RequestImageExceptionHandler getRequestImageExceptionHandler() {
		return App().getRequestImageExceptionHandler();
	}

	@Override
	public void pauseRequestFacebook() {
		App().pauseRequestFacebook();
	}

	@Override
	public void resumeRequestFacebook() {
		App().resumeRequestFacebook();
	}
	
	
	@Override
	public boolean getInit() {
		return this.init;
	}

	@Override
	public void setInit(boolean init) {
		this.init = init;
	}

	@Override
	public boolean getIsEOF() {
		return isEOF;
	}

	@Override
	public void setIsEOF(boolean isEOF) {
		this.isEOF = isEOF;	
	}

	/**
	 * True only when the album, video and share fetches have all finished for this user.
	 */
	@Override
	public boolean requestFacebookFinished() {
		return requestAlbumFinished && requestVideoFinished && requestShareFinished;
	}

	@Override
	public BaseActivity getActivity() {		
		return this;
	}

	@Override
	public AdapterView<?> getAdapterView() {		
		return gView;
	}

	@Override
	public List<CustomThread> getImageTasks() {
		return imgTasks;
	}

	/**
	 * Null between removeEvents and the next attachEvents.
	 */
	@Override
	public RequestListImageHandler getRequesListImageHandler() {		
		return requestMessage;
	}

	@Override
	public LoadImageExceptionHandler getLoadImageExceptionHandler() {
		return App().getLoadImageExceptionHandler();
	}

	@Override
	public List<adAlbumInfo> getDataInfos() {
		return albumInfos;
	}

	@Override
	public IAdapter getAdapter() {		
		return albumAdapter;
	}
	

/**
 * Static nested listener holding the activity reference explicitly rather than as an inner class.
 */
static class gridOnItemClickListener implements AdapterView.OnItemClickListener
{
	final FrmAlbums frmAlbums;
	
	gridOnItemClickListener(FrmAlbums frmAlbums) {this.frmAlbums=frmAlbums;}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,long id)
	{
		try
		{
			adAlbumInfo info=frmAlbums.albumInfos.get(position);
			String albumId=info.getId();
			// Only status 1 tiles with a non-empty id open a screen; marker items are ignored.
			if(info.getStatus()==1&&!albumId.equals(""))
			{
				frmAlbums.albumAdapter.setEnterIndex(position);
				frmAlbums.albumAdapter.setSelectedIndex( position);
				frmAlbums.App().stopTaskCallback();
				
				// Touch focus is turned off while the next screen starts and turned back on
				// afterwards.
				frmAlbums.gView.setFocusableInTouchMode(false);
	    		 
		    	// Saved in the database and on the in-memory user so onStart and changeOrientation
		    	// scroll back to this album.
		    	Common.getDBHelper().opUser().UpdateViewAlbumId(frmAlbums.dbuser.getId(),albumId);
		    	frmAlbums.dbuser.setLastViewAlbumId(albumId);
		    	
		    	// Pending drawing and image threads are cancelled before leaving.
		    	frmAlbums.gView.removeCallbacks(frmAlbums.drawImage);
		    	Common.System.removeAllThreads(frmAlbums.imgTasks);  //抹掉所有畫圖請求
		    	
		    	// The video and share tiles also clear the selected photo id, so onCreate's
		    	// restore does not route to the photo screen.
		    	if(info.getId().equals("0"))
		    	{
		    		userSetting.setSelectAlbumId(albumId);
		    		userSetting.setSelectPhotoId(null);
		    		frmAlbums.startActivity(new Intent(frmAlbums.getBaseContext(),FrmUserVideos.class));	  
		    	}
		    	else if(info.getId().equals("1"))
		    	{
		    		userSetting.setSelectAlbumId(albumId);
		    		userSetting.setSelectPhotoId(null);
		    		frmAlbums.startActivity(new Intent(frmAlbums.getBaseContext(),FrmUserShares.class));
		    	}
		    	else
		    	{
		    		userSetting.setSelectAlbumId(albumId);
			    	frmAlbums.startActivity(new Intent(frmAlbums.getBaseContext(),FrmAlbumPhotos.class));
		    	}
			    frmAlbums.gView.setFocusableInTouchMode(true);
			}
		}
		catch(Exception ex)
		{
			exceptionTool.ignoreException(frmAlbums.App(),new FrmAlbumsException(ex), null, false);
		}
	}
}

/**
 * Runnable that titles the window with the user's name, total tile count and page position in the
 * grid.
 */
static class setTitleInfo implements Runnable
{
	final FrmAlbums frmAlbums;
	
	setTitleInfo(FrmAlbums frmAlbums)
	{
		this.frmAlbums=frmAlbums;
	}
	
	public void run()
	{
		try
		{
			// Computed once from the visible range, rounded down to whole rows, with at least one
			// row. For example, positions 0 to 11 with 3 columns give floor(11/3)*3 = 9.
			if(frmAlbums.pageItemCount==-1||frmAlbums.pageItemCount==0)   //尚未計算每頁數量
			{
				frmAlbums.pageItemCount=frmAlbums.gView.getLastVisiblePosition()-frmAlbums.gView.getFirstVisiblePosition();
				/////每頁顯示數量需為列數*grid顯示行數
				frmAlbums.pageItemCount=Math.max((int)Math.floor((double)frmAlbums.pageItemCount/(double)frmAlbums.albumAdapter.getGridCols())*frmAlbums.albumAdapter.getGridCols(),frmAlbums.albumAdapter.getGridCols());
	  		    
	  		    // Counts all of the user's albums with an unlimited query, then adds the header
	  		    // tiles below.
	  		    List<dbAlbum> albums=Common.getDBHelper().opAlbum().getAlbums(frmAlbums.dbuser.getId(), null, 0, -1);
				frmAlbums.albumCount=albums.size();
				
				//相簿封面有補入視訊和share相簿，需另外補計數
				String firstId=frmAlbums.albumInfos.get(0).getId();
				// A share tile at index 0 adds one, and a video tile right after it adds another;
				// a video tile alone at index 0 adds one.
				if(firstId.equals("1"))
				{
					frmAlbums.albumCount+=1;	
					if(frmAlbums.albumInfos.size()>1&&frmAlbums.albumInfos.get(1).getId().equals("0"))
						frmAlbums.albumCount+=1;
				}
				else if(firstId.equals("0"))
				{
					frmAlbums.albumCount+=1;	
				}
			}
			
			//視窗標題
			String title;
			// Uses the first name when it is non-empty, otherwise the full name.
			if(frmAlbums.dbuser.getFirstName()!=null&&!frmAlbums.dbuser.getFirstName().equals(""))
				title=frmAlbums.dbuser.getFirstName();
			else
				title=frmAlbums.dbuser.getName();
			
			int vitemCount=frmAlbums.gView.getLastVisiblePosition()+1;   //從0開始加1即為目前資料筆數
			// For example, 20 tiles at 9 per page gives lastpage 2. Last visible position 8 gives
			// vitemCount 9 and page 1; at 20 or more visible it jumps to lastpage.
			int lastpage=(int)Math.floor((double)frmAlbums.albumCount/(double)frmAlbums.pageItemCount);  //取得最後一頁
			int currentpage=0;				
			if(vitemCount>=frmAlbums.albumCount) //到達最後一頁
				currentpage=lastpage;				
			else				
				currentpage=(int)Math.floor((double)vitemCount/(double)frmAlbums.pageItemCount);  //取得目前頁數
			// Page 0 is shown as page 1.
			if(currentpage==0)
				currentpage=1; 
			// The page suffix appears only for more than one page, as in "Name(20):1/2"; otherwise
			// the title is "Name(20)".
			if(lastpage>1)
				title=String.format("%s(%d):%d/%d", title,frmAlbums.albumCount,currentpage,lastpage);	 
			else
				title=String.format("%s(%d)", title,frmAlbums.albumCount);
			frmAlbums.getWindow().setTitle(title);	
		}
		catch(Exception ex)
		{
			exceptionTool.ignoreException(frmAlbums.App(),new FrmAlbumsException(ex), null, false);
		}
	}
}
}
