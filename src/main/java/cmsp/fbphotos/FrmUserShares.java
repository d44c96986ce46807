/*
 * Shows one user's shared posts in a grid, filling the shared shareInfos list from the local
 * database and starting background tasks that fetch recent and older shares. onCreate and
 * onRestart bind the views and the adapter. onStart starts the recent-shares task, attaches
 * listeners, loads the first 25 rows and scrolls to the last viewed post; onStop cancels the
 * tasks, detaches listeners and empties the list. The task callbacks reload shareInfos from the
 * database and repaint the grid, and scrolling to the bottom asks for the next page only when no
 * fetch is running. Nested static classes keep a reference to the activity and use its
 * package-private fields to handle item taps, scrolling, image requests and comment or like
 * results.
 */
package cmsp.fbphotos;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import cmsp.fbphotos.adapter.PackageUtil;
import cmsp.fbphotos.adapter.UserSharesAdapter;
import cmsp.fbphotos.adapter.adShareInfo;
import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.ExceptionHandler.LoadImageExceptionHandler;
import cmsp.fbphotos.common.ExceptionHandler.RequestImageExceptionHandler;
import cmsp.fbphotos.common.ImageTool;
import cmsp.fbphotos.common.appSetting;
import cmsp.fbphotos.common.exception.CreateDatabaseException;
import cmsp.fbphotos.common.exception.UpgradeDatabaseException;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.fb.library.PostLike;
import cmsp.fbphotos.common.fb.library.RequestFeed;
import cmsp.fbphotos.common.fb.library.fbLibrary;
import cmsp.fbphotos.common.fb.model.RequestCommentAndLikeItem;
import cmsp.fbphotos.common.fb.task.Share.RequestUserNextSharesTask;
import cmsp.fbphotos.common.fb.task.Share.RequestUserRecentSharesTask;
import cmsp.fbphotos.common.thread.CustomThread;
import cmsp.fbphotos.common.view.CustomLinearLayout;
import cmsp.fbphotos.common.view.IAdapter;
import cmsp.fbphotos.common.view.IListImageInfo;
import cmsp.fbphotos.controller.DrawListImage;
import cmsp.fbphotos.controller.IActivityRefreshCommentInfo;
import cmsp.fbphotos.controller.IActivityRefreshLikeInfo;
import cmsp.fbphotos.controller.IDrawListImageSource;
import cmsp.fbphotos.controller.IPopupComment;
import cmsp.fbphotos.controller.IPopupLike;
import cmsp.fbphotos.controller.IPostLike;
import cmsp.fbphotos.controller.IRequestFeed;
import cmsp.fbphotos.controller.OnGridScrollListener;
import cmsp.fbphotos.controller.PopupCommentsCallback;
import cmsp.fbphotos.controller.PopupLikesCallback;
import cmsp.fbphotos.controller.PostLikeCallback;
import cmsp.fbphotos.controller.PostLikeSource;
import cmsp.fbphotos.controller.RequestCommentAndLikeSource;
import cmsp.fbphotos.controller.RequestCommentsAndLikesNotify;
import cmsp.fbphotos.controller.RequestFeedCallback;
import cmsp.fbphotos.controller.RequestListImageHandler;
import cmsp.fbphotos.db.UpdateInfo;
import cmsp.fbphotos.db.dbCountTimeInfo;
import cmsp.fbphotos.db.dbUser;
import cmsp.fbphotos.exception.FrmUserSharesException;
import cmsp.fbphotos.util.UiTool;
import cmsp.fbphotos.util.UnitTool;
import cmsp.fbphotos.view.CustomPopupWindow;
import cmsp.fbphotos.view.PopupCommentsView;
import cmsp.fbphotos.view.PopupLikesView;
import cmsp.fbphotos.view.ShareItemLayoutView;
import com.facebook.widget.FacebookDialog;

import java.util.ArrayList;
import java.util.List;

public class FrmUserShares extends BaseActivity implements
		IActivityRefreshCommentInfo, IActivityRefreshLikeInfo,
		IDrawListImageSource, IPopupComment, IPopupLike, IPostLike,
		IRequestFeed {

	/**
	 * Parallel to menuTextIds: menu position i shows image i with text i. The click listener
	 * switches on the image id at the tapped position, so both arrays must keep the same length
	 * and order.
	 */
	int[] menuImageIds = new int[] { R.drawable.menu_font_smaller,
			R.drawable.menu_font_larger };
	private int[] menuTextIds = new int[] { R.string.menu_font_smaller,
			R.string.menu_font_larger };

	CustomLinearLayout mainLayout = null;
	GridView gView;
	UserSharesAdapter shareAdapter;
	LinearLayout menuLayout = null;
	private GridView gvMenu;
	
	/**
	 * Each field is non-null only while its fetch runs; the callbacks set it back to null, and
	 * onScrollTobottom starts a next-page fetch only when both are null.
	 */
	AsyncTask<?, ?, ?> requestUserRecentShares = null;
	AsyncTask<?, ?, ?> requestUserNextShares = null;
	private List<AsyncTask<?, ?, ?>> fbTasks = new ArrayList<AsyncTask<?, ?, ?>>();
	List<CustomThread> imgTasks = new ArrayList<CustomThread>();
	List<adShareInfo> shareInfos = new ArrayList<adShareInfo>();
	/**
	 * Set true only while loadInfos holds the lock on shareInfos.
	 */
	private Boolean lockWhenloadInfos = false;
	CustomPopupWindow popLikes = null;
	CustomPopupWindow popComments = null;	
	
	//share info	
	dbUser dbuser;
	String userName;
	
	PostLike postLike = null;
	RequestFeed requestFeed = null;

	/**
	 * Holds what loadInfos returned after the most recent next-page fetch.
	 */
	boolean isEOF = false;
	/**
	 * True when the stored next-until time of the user is -1. Then no next-page fetch is started
	 * and loadInfos can append the type 3 tail item instead of type 2.
	 */
	boolean requestShareFinished = false;
	private boolean init = false;

	/**
	 * Built once in attachEvents and posted to gView after each reload; removeEvents drops it so
	 * the next start builds a new one.
	 */
	Runnable drawImage = null;
	private RequestListImageHandler requestMessage = null;
	
	PostLikeCallback postLikeCallback = null;
	RequestFeedCallback requestFeedCallback = null;
	PopupCommentsCallback popupCommentsCallback = null;
	PopupLikesCallback popupLikesCallback = null;
	private RequestCommentsAndLikesNotify requestCommentsAndLikes = null;

	private OnGridScrollListener onGridScrollListener = null;
	
	private AdapterView.OnItemClickListener menuItemClickListener = new FrmUserSharesMenuItemClickListener(this);
	
	/**
	 * Setup errors are handed to exceptionTool and swallowed, so the screen still opens even if
	 * the user row cannot be read.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frm_user_shares);				
        try{
        	initViews();			
            initDatas();
        }catch(Exception e){
            exceptionTool.ignoreException(this.App(), 
    				new FrmUserSharesException(e),
					null, false);
        }
    }
    
    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * onStop cleared the list and detached listeners, so the layout is inflated again and the
     * views and adapter are rebound before onStart runs with fresh gView, gvMenu and mainLayout
     * references.
     */
    @Override
    protected void onRestart(){
        super.onRestart();		
        try{
        	this.setContentView(R.layout.frm_user_shares);
        	initViews();
            initDatas();
        }catch(Exception e){
            exceptionTool.ignoreException(this.App(), 
    				new FrmUserSharesException(e),
					null, false);
        }        
    }

	private UserSharesAdapter.IEvents adapterEvents = new AdapterEvents(this);
			
    @Override                                                  
    protected void initViews(){
		mainLayout = (CustomLinearLayout)findViewById(R.id.root);
		menuLayout = (LinearLayout) findViewById(R.id.layoutMenu);
        menuLayout.setVisibility(View.GONE);
        gvMenu = (GridView) findViewById(R.id.gvMenu);
		gView = (GridView)findViewById(R.id.gvShares);
		// Keeps the child views of grid cells from taking focus ahead of the grid.
		gView.setDescendantFocusability(GridView.FOCUS_BLOCK_DESCENDANTS);
    }
    
    @Override
    protected void initDatas() throws CreateDatabaseException, UpgradeDatabaseException{
		// Both flags are reset here because initDatas also runs on every restart.
		isEOF = false;
		init = false;				

		// The user row is read again each time, so the last viewed post and the next-until time
		// are current.
		dbuser = Common.getDBHelper().opUser().getRow(userSetting.getSelectUserId());
		requestShareFinished = (dbuser.getShareViewNextUntilTime() == -1) ? true : false;
		gvMenu.setAdapter(UiTool.getMenuAdapter(this.App(), 
				menuImageIds, menuTextIds));
		
		// The adapter works on the same shareInfos list that loadInfos rebuilds, which is why
		// loadInfos is followed by notifyDataSetChanged.
		shareAdapter = new UserSharesAdapter(shareInfos, gView, this.App())
				.setEvents(adapterEvents)
				.setLastViewShareId(dbuser.getLastViewSharePostId());
	    gView.setAdapter(shareAdapter);
    	
    }

    /**
     * Each helper is built only when null, so repeated starts reuse what removeEvents left.
     * requestMessage and drawImage must exist before the scroll listener, because the listener is
     * given drawImage. removeEvents does not clear requestCommentsAndLikes, so that object is kept
     * across restarts.
     */
    private void attachEvents(){		
		if(requestMessage == null)
			requestMessage = new RequestListImageHandler(this, null);
		if(drawImage == null)
			drawImage = new DrawListImage(this, requestImage,
					UnitTool.getScreenSize(this.getDisplayMetrics()));
		if(onGridScrollListener == null)
			onGridScrollListener = new OnGridScrollListener(this.App(), this, 
					drawImage, setTitleInfo, onScrollListener);
				
		if(requestCommentsAndLikes == null){
			requestCommentsAndLikes = new RequestCommentsAndLikesNotify(this.App(),
					requestCommentsAndLikesCallback);
		}
		if(popupLikesCallback == null)
			popupLikesCallback = new PopupLikesCallback(this);
		if(requestFeedCallback == null)
			requestFeedCallback = new RequestFeedCallback(this);
		if(popupCommentsCallback == null)
			popupCommentsCallback = new PopupCommentsCallback(this);
		if(postLikeCallback == null)
			postLikeCallback = new PostLikeCallback(this);
		
		// Item taps are handled inside the cells through the adapter events, not by the grid.
		this.gView.setClickable(false);
		this.gView.setOnScrollListener(onGridScrollListener);			
		this.gvMenu.setOnItemClickListener(menuItemClickListener);
		this.mainLayout.setOnSizeChangedNotify(onLayoutSizeChanged);
    }
    
    /**
     * Detaches the grid and menu listeners and drops the callbacks, so attachEvents builds new
     * ones on the next start.
     */
    private void removeEvents(){
    	this.gView.setOnScrollListener(null);
    	this.gvMenu.setOnItemClickListener(null);
    	this.onGridScrollListener	= null;
        this.postLikeCallback 		= null; 
        this.requestFeedCallback 	= null; 
        this.popupCommentsCallback 	= null; 
        this.popupLikesCallback 	= null; 
		this.requestMessage 		= null;
		this.drawImage 				= null;
    }    
    
    /**
     * The recent-shares task runs in the background while loadInfos(0, 25) fills the grid right
     * away from the database; when the task returns, its callback reloads the list.
     */
    @Override
    public void onStart(){
        super.onStart();
        try{            
            requestUserRecentShares = new RequestUserRecentSharesTask(dbuser.getId(),     					
        				requestRecentCallback, this.App()).execute();
        	this.setProgressBarIndeterminateVisibility(true);        	        	   
	        attachEvents();
    		
			loadInfos(0, 25);
			// Scrolls to the post saved as last viewed, so returning to the screen keeps the
			// reading position.
			PackageUtil.moveToSelectedId(shareInfos, dbuser.getLastViewSharePostId(), gView);
			// Posted rather than run directly so that the title is computed after the grid lays
			// out and getLastVisiblePosition is current.
			mainLayout.post(setTitleInfo);
			
			// Points the app-wide comment and like request object at this screen's notifier.
			this.setBackgroundTaskNotify();
        }catch(Exception e){
            exceptionTool.ignoreException(this.App(), 
    				new FrmUserSharesException(e),
					null, false);
        }        
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        
    }
    
    @Override
    public void onResume(){
        super.onResume();
    }
    
    @Override
    public void onPause(){
        super.onPause();
        try{
            // Only when the activity is finishing, not when it merely goes to the background, is
            // the selected share cleared.
            if(this.isFinishing()){
            	userSetting.setSelectSharePostId(null);
            }
        }catch(Exception e){
            exceptionTool.ignoreException(this.App(), 
    				new FrmUserSharesException(e),
					null, false);
        }
    }
    
    @Override
    public void onStop(){
        super.onStop();
        try{                        
        	// Only tasks that have not FINISHED are cancelled; cancel(true) also lets a running
        	// task be interrupted.
        	if(requestUserRecentShares != null && requestUserRecentShares.getStatus() != AsyncTask.Status.FINISHED){
            	requestUserRecentShares.cancel(true);
        	}
        	if(requestUserNextShares != null && requestUserNextShares.getStatus() != AsyncTask.Status.FINISHED){
        		requestUserNextShares.cancel(true);
        	}
        	
        	removeEvents();
        	
        	// Runs after removeEvents, so no scroll event can reload the list while it is being
        	// emptied.
        	this.releaseResource();
        	this.setProgressBarIndeterminateVisibility(false);
        }catch(Exception e){
            exceptionTool.ignoreException(this.App(), 
    				new FrmUserSharesException(e),
					null, false);
        }        
    }
    
    @Override
    public void onDestroy(){
        super.onDestroy();
        try{
            super.App().stopTaskCallback();
        }catch(Exception e){
            exceptionTool.ignoreException(this.App(), 
    				new FrmUserSharesException(e),
					null, false);
        }        
    }
    
    @Override
    protected void changeOrientation(){
    	try{
			mainLayout.requestLayout();
    		// Redraws the items for the new width and then scrolls back to the last viewed post.
    		shareAdapter.notifyDataSetChanged();
			PackageUtil.moveToSelectedId(shareInfos, dbuser.getLastViewSharePostId(), gView);
    	}catch(Exception e){
            exceptionTool.ignoreException(this.App(), 
    				new FrmUserSharesException(e),
					null, false);
        }        
    }
    
    /**
     * Back first closes the font menu if it is open and consumes the key; otherwise normal back
     * handling runs. Menu toggles the panel and returns true. A repeated back or menu key (repeat
     * count above 0) goes to the else branch and reaches the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
    	int keyPress = KeyEvent.KEYCODE_MENU;
    	boolean result = true;
    	if(keyCode == KeyEvent.KEYCODE_BACK 
    			&& event.getRepeatCount() == 0){
    		try{
	    		if(menuLayout.getVisibility() == View.VISIBLE){
	    			menuLayout.setVisibility(View.GONE);
	    			return result;
	    		}
    		}catch(Exception e){
                exceptionTool.ignoreException(this.App(), 
        				new FrmUserSharesException(e),
						null, false);
            }
    		result = super.onKeyDown(keyCode, event);
    	}else if(keyCode == keyPress 
    			&& event.getRepeatCount() == 0){
    		if(menuLayout.getVisibility() == View.VISIBLE){
    			menuLayout.setVisibility(View.GONE);
    		}else{
    			menuLayout.setVisibility(View.VISIBLE);
    		}    		
    	} else {
			result = super.onKeyDown(keyCode, event);
		}
    	return result;    	
    }	
			
	/**
	 * Comment and like updates both redraw the single item whose post id matches, with mode 1.
	 */
	@Override
	public void drawCommentInfo(String shareId){
		try{
			shareAdapter.updateView(shareId, 1);
		}catch(Exception e){
            exceptionTool.ignoreException(this.App(), 
    				new FrmUserSharesException(e),
					null, false);
        }
	}
	
	@Override
	public void drawLikeInfo(String shareId){
		try{
			shareAdapter.updateView(shareId, 1);
		}catch(Exception e){
            exceptionTool.ignoreException(this.App(), 
    				new FrmUserSharesException(e),
					null, false);
        }
	}
	
	/**
	 * Stops whatever callback the request object had, then makes requestCommentsAndLikes the only
	 * receiver of finished comment and like requests.
	 */
	private void setBackgroundTaskNotify(){
		super.App().stopTaskCallback();
		super.App().getRequestObjectCommentAndLike().setCallback(requestCommentsAndLikes);
	}	

	/**
	 * Rebuilds shareInfos from the database under its lock, then queues comment and like checks
	 * for rows flagged as refreshing. Returns what UiTool.refreshShareInfos reported about whether
	 * all rows were loaded.
	 */
	@Override
	public boolean loadInfos(int preloadCount, int loadCount) 
			throws CreateDatabaseException, UpgradeDatabaseException{
		boolean loadedAll = false;
		synchronized(shareInfos){			
			lockWhenloadInfos = true;			
			// A trailing item whose status is not 1 is removed before the reload, so the list
			// never ends with two tail items.
			if(shareInfos.size() != 0 
					&& shareInfos.get(shareInfos.size()-1).getStatus() != 1)
				shareInfos.remove(shareInfos.size()-1);
			
			loadedAll = UiTool.refreshShareInfos(this.App(), shareInfos, 
					dbuser, preloadCount, loadCount);
			
			// A non-empty list always ends with one extra item: type 3 when all rows were loaded
			// and no further requests remain, otherwise type 2. Example: 25 rows with loadedAll
			// true and requestShareFinished false gives 26 entries ending in type 2. An empty list
			// gets no tail item.
			if(shareInfos.size() != 0){
				adShareInfo loadInfo = (loadedAll && requestShareFinished) ? 
						new adShareInfo(3) : new adShareInfo(2);
				shareInfos.add(loadInfo);
			}
			lockWhenloadInfos = false;
		}
		
		// The checks are queued outside the lock, and only when the app has a request object.
		if(super.App().getRequestObjectCommentAndLike() != null){			
			for(adShareInfo ai: shareInfos){
				if(ai.getRefreshing() == true){
					// A comment count of -1 is sent as 0.
					int updatedLikeCommentCount = ai.getCommentCount() == -1 ? 0 : ai.getCommentCount();
					RequestCommentAndLikeSource source = new RequestCommentAndLikeSource(Common.getDBHelper().opShare(), 
						Common.getDBHelper().opShare(), Common.getDBHelper().opShare(), 
						ai, ai, ai, this, this);
					RequestCommentAndLikeItem rcali = new RequestCommentAndLikeItem(this.dbuser.getId(), ai.getShare().getPostId(),
							2, updatedLikeCommentCount, 0, source);
					super.App().getRequestObjectCommentAndLike().addCheckObject(rcali);
				}
			}
		}
		return loadedAll;		
	}

	/**
	 * Pending posts of drawImage, notifyDataChanged and setTitleInfo are removed first so none of
	 * them runs against the emptied list. Image threads and tasks are then stopped and images
	 * freed. The list is cleared last, and the adapter is told so the grid shows no stale rows.
	 */
	private void releaseResource(){
		gView.removeCallbacks(drawImage);
		gView.removeCallbacks(notifyDataChanged);
		mainLayout.removeCallbacks(setTitleInfo);
		Common.System.removeAllThreads(imgTasks);
		Common.System.removeAllTasks(fbTasks);
		ImageTool.releaseImage(shareInfos);
		shareInfos.clear();
		shareAdapter.notifyDataSetChanged();		
	}

	/**
	 * The getters and setters below expose this activity's state to the shared controller classes
	 * through the interfaces it implements.
	 */
	@Override
	public BaseActivity getActivity() {
		return this;
	}

	@Override
	public AdapterView<?> getAdapterView() {
		return this.gView;
	}

	@Override
	public List<CustomThread> getImageTasks() {
		return this.imgTasks;
	}

	@Override
	public RequestListImageHandler getRequesListImageHandler() {
		return requestMessage;
	}

	@Override
	public List<adShareInfo> getDataInfos() {
		return shareInfos;
	}

	@Override
	public IAdapter getAdapter() {
		return shareAdapter;
	}

	@Override
	public CustomPopupWindow getLikeView() {
		return popLikes;
	}

	@Override
	public CustomPopupWindow getCommentWindow() {
		return popComments;
	}

	@Override
	public PostLike getPostLike() {
		return postLike;
	}

	@Override
	public void setPostLike(PostLike postLike) {
		this.postLike = postLike;		
	}

	@Override
	public RequestFeed getRequestFeed() {
		return requestFeed;
	}

	@Override
	public void setRequestFeed(RequestFeed requestFeed) {
		this.requestFeed = requestFeed;		
	}

	@Override
	public RequestImageExceptionHandler getRequestImageExceptionHandler() {
		return this.App().getRequestImageExceptionHandler();
	}

	@Override
	public LoadImageExceptionHandler getLoadImageExceptionHandler() {
		return this.App().getLoadImageExceptionHandler();
	}

	@Override
	public void pauseRequestFacebook() {
		this.App().pauseRequestFacebook();		
	}

	@Override
	public void resumeRequestFacebook() {
    	this.App().resumeRequestFacebook();
	}

	@Override
	public boolean getInit() {
		return init;
	}

	@Override
	public void setInit(boolean init){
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
	 * Reports requestShareFinished, which reflects the next-until time as of the last read of the
	 * user row.
	 */
	@Override
	public boolean requestFacebookFinished() {
		return requestShareFinished;
	}
	
	/**
	 * Kept as a Runnable field so it can be posted by changeProgressToEof and removed in
	 * releaseResource.
	 */
	Runnable notifyDataChanged = new NotifyDataChanged(this);

	/**
	 * Stays -1 until SetTitleInfo reads a share count from the database.
	 */
	int shareCount = -1;
	private Runnable setTitleInfo = new SetTitleInfo(this);

	private RequestCommentsAndLikesNotify.IEvents requestCommentsAndLikesCallback = new RequestCommentsAndLikesCallback(this);
	
	private OnGridScrollListener.IEvents onScrollListener = new OnScrollEvents(this);
	
	private DrawListImage.IEvents requestImage = new RequestImage(this);

	private RequestUserRecentSharesTask.IRequestShares requestRecentCallback = new RequestRecentCallback(this);
	
	RequestUserNextSharesTask.IRequestShares requestNextCallback = new RequestNextCallback(this);

/**
 * Handles taps inside one grid item. Each action except a zero-like view first records the tapped
 * post as last viewed, both in the database and in userSetting. It then opens a viewer, a popup, a
 * like request or a share dialog. Exceptions are passed to exceptionTool and swallowed.
 */
static class AdapterEvents implements UserSharesAdapter.IEvents {

	final FrmUserShares activity;

	AdapterEvents(FrmUserShares frmusershares) {
		this.activity = frmusershares;
	}

	@Override
	public void onMoreChanged(ShareItemLayoutView itemLayoutView) {

		try {
			if (Common.isDesignMode()) {
				Log.d("cmsp.fbphotos.main", String.format("%s:onMoreChanged postId=%s", activity.className, itemLayoutView
						.getShare().getShare().getPostId()));
			}

			setLastViewPostId(itemLayoutView.getShare().getShare().getPostId());

		} catch (Exception e) {
			exceptionTool.ignoreException(activity.App(), new FrmUserSharesException(e), null, false);
		}
	}

	@Override
	public void onPhotoClick(ShareItemLayoutView itemLayoutView) {
		try {
			if (Common.isDesignMode()) {
				String format = "%s:onPhotoClick postId=%s";
				Object aobj[] = new Object[2];
				aobj[0] = activity.className;
				aobj[1] = itemLayoutView.getShare().getShare().getPostId();
				Log.d("cmsp.fbphotos.main", String.format(format, aobj));
			}

			// Before another screen opens, the comment and like callback, pending image draws and
			// image threads are stopped so they do not keep working for a hidden grid.
			activity.App().stopTaskCallback();
			activity.gView.setFocusableInTouchMode(false);
			activity.gView.removeCallbacks(activity.drawImage);
			Common.System.removeAllThreads(activity.imgTasks);

			adShareInfo shareInfo = itemLayoutView.getShare();
			setLastViewPostId(shareInfo.getShare().getPostId());
			
			// Media type 1 opens the in-app photo viewer. Any other type is treated as video:
			// source type 0 opens the in-app video viewer, and any other source type hands the URL
			// to whatever app handles ACTION_VIEW. The in-app intents carry no extras.
			if (shareInfo.getShare().getMediaType() == 1) {				
				Intent intent = new Intent(activity.getBaseContext(), FrmViewPhoto.class);
				activity.startActivity(intent);
			} else {
				String videoUrl = shareInfo.getShare().getVideoSource();
				Log.d("cmsp.fbphotos.main", "videoUrl=" + videoUrl);
				
				if (shareInfo.getShare().getSourceType() == 0) {
					Intent intent = new Intent(activity.getBaseContext(), FrmViewVideo.class);
					activity.startActivity(intent);
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(videoUrl));
					activity.startActivity(intent);
				}	
				
			}
			
			// Restores touch focus that was turned off at the start of the tap handling.
			activity.gView.setFocusableInTouchMode(true);

		} catch (Exception e) {
			exceptionTool.ignoreException(activity.App(), new FrmUserSharesException(e), null, false);
		}
	}

	/**
	 * Saves the post id in the user table and in the cached dbuser. It also makes the post the
	 * only selection in userSetting by clearing the album and photo ids. Database errors propagate
	 * to the caller's catch.
	 */
	private void setLastViewPostId(String postId) throws CreateDatabaseException, UpgradeDatabaseException {
		Common.getDBHelper().opUser().UpdateViewSharePostId(activity.dbuser.getId(), postId);

		activity.dbuser.setLastViewSharePostId(postId);
		userSetting.setSelectAlbumId(null);
		userSetting.setSelectPhotoId(null);
		userSetting.setSelectSharePostId(postId);
	}

	@Override
	public void onViewComment(ShareItemLayoutView itemLayoutView) {

		try {
			if (Common.isDesignMode()) {
				String format = "%s:onViewLike postId=%s";
				Object aobj[] = new Object[2];
				aobj[0] = activity.className;
				aobj[1] = itemLayoutView.getShare().getShare().getPostId();
				Log.d("cmsp.fbphotos.main", String.format(format, aobj));
			}

			String postId = itemLayoutView.getShare().getShare().getPostId();
			setLastViewPostId(postId);

			// The popup is kept in popComments so getCommentWindow returns the open window.
			activity.popComments = new PopupCommentsView(activity.App(), activity.mainLayout, activity.getDisplayMetrics(),
					activity.popupCommentsCallback).showWindow(postId, 2, Common.getDBHelper().opShare(),
					itemLayoutView.getShare(), activity);

		} catch (Exception e) {
			exceptionTool.ignoreException(activity.App(), new FrmUserSharesException(e), null, false);
		}
	}

	@Override
	public void onViewLike(ShareItemLayoutView itemLayoutView) {

		try {
			if (Common.isDesignMode()) {
				String format = "%s:onViewLike postId=%s";
				Object aobj[] = new Object[2];
				aobj[0] = activity.className;
				aobj[1] = itemLayoutView.getShare().getShare().getPostId();
				Log.d("cmsp.fbphotos.main", String.format(format, aobj));
			}

			// A post with no likes opens no popup, and it returns before the post is recorded as
			// last viewed.
			if (itemLayoutView.getShare().getShare().getLikeCount() == 0) {
				return;
			}

			String postId = itemLayoutView.getShare().getShare().getPostId();
			setLastViewPostId(postId);

			PostLikeSource postLikeSource = new PostLikeSource(Common.getDBHelper().opShare(),
					itemLayoutView.getShare(), activity);
			activity.popLikes = new PopupLikesView(activity.App(), activity.mainLayout, activity.getDisplayMetrics(),
					activity.popupLikesCallback).showWindow(postId, 2, activity, activity.postLikeCallback,
					postLikeSource);

		} catch (Exception e) {
			exceptionTool.ignoreException(activity.App(), new FrmUserSharesException(e), null, false);
		}
	}

	@Override
	public void onSendLike(ShareItemLayoutView itemLayoutView) {
		try {

			adShareInfo shareInfo = itemLayoutView.getShare();
			String postId = shareInfo.getShare().getPostId();
			setLastViewPostId(postId);

			PostLikeSource postLikeSource = new PostLikeSource(Common.getDBHelper().opShare(), shareInfo, activity);

			// Type 1 is sent when the user has not liked the post and type 2 when they have.
			int type = 1;
			if (itemLayoutView.getShare().getShare().getUserLikes()) {
				type = 2;
			}

			// A new PostLike is created for every tap and kept on the activity, so getPostLike
			// returns the latest request.
			activity.postLike = new PostLike(activity.App(), activity.postLikeCallback);
			activity.postLike.post(postId, type, postLikeSource);

		} catch (Exception e) {
			exceptionTool.ignoreException(activity.App(), new FrmUserSharesException(e), null, false);
		}
	}

	@Override
	public void onShareClick(ShareItemLayoutView itemLayoutView) {

		try {

			adShareInfo shareInfo = itemLayoutView.getShare();
			// A share with an empty link has nothing to share and is ignored.
			if (shareInfo.getShare().getHref().equals("")) {
				return;
			}

			setLastViewPostId(shareInfo.getShare().getPostId());

			String feedDialogUrl = shareInfo.getShare().getHref();
			feedDialogUrl = fbLibrary.changeHttps2Http(feedDialogUrl);

			// The share dialog of the Facebook SDK is used only when exactly one login user is
			// configured and the dialog can be presented. Otherwise the post is sent through
			// RequestFeed with the attachment name, caption, description, link and picture.
			if ((appSetting.getFacebookLoginUsers().size() == 1)
					&& FacebookDialog.canPresentShareDialog(activity.getApplicationContext(),
							FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
				activity.showCircularProgress(activity.mainLayout);
				String appName = cmsp.fbphotos.PackageUtil.getPackageName();
				FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(activity).setLink(feedDialogUrl)
						.setApplicationName(appName).setRequestCode(6).build();
				// The presented dialog call is handed to the activity's Facebook helper, which
				// tracks it until it finishes.
				activity.getFacebookHelper().trackPendingDialogCall(shareDialog.present());
			} else {
				String name = shareInfo.getShare().getAttachmentName();
				String caption = shareInfo.getShare().getAttachmentCaption();
				String description = shareInfo.getShare().getAttachmentDescription();
				String pictureUrl = shareInfo.getShare().getImageSource();
				String extraFields = null;

				activity.requestFeed = new RequestFeed(activity.App(), activity.requestFeedCallback);
				activity.requestFeed.execute(name, caption, description, feedDialogUrl, pictureUrl, extraFields);
			}

		} catch (Exception e) {
			exceptionTool.ignoreException(activity.App(), new FrmUserSharesException(e), null, false);
		}
	}
}

/**
 * Redraws the grid item whose post id matches the finished comment and like request.
 */
static class RequestCommentsAndLikesCallback implements RequestCommentsAndLikesNotify.IEvents {

	final FrmUserShares activity;

	RequestCommentsAndLikesCallback(FrmUserShares frmusershares) {
		this.activity = frmusershares;
	}

	@Override
	public void onRequestFinished(RequestCommentAndLikeItem item) {

		activity.shareAdapter.updateView(item.getRequestId(), 1);
	}
}

/**
 * Starts a next-page fetch at the bottom of the grid only when more shares may exist and neither
 * fetch is running. Setting requestUserNextShares here blocks repeat requests until its callback
 * clears the field.
 */
static class OnScrollEvents implements OnGridScrollListener.IEvents {

	final FrmUserShares activity;

	OnScrollEvents(FrmUserShares frmusershares) {
		this.activity = frmusershares;
	}

	@Override
	public void onScrollTobottom() {
		if (Common.isDesignMode()) {
			Log.d("cmsp.fbphotos.main", String.format("%s:onScrollListener isEOF=%s,requestShareFinished=%s",
					new Object[] { activity.className, Boolean.toString(activity.isEOF),
							Boolean.toString(activity.requestShareFinished) }));
		}

		if (!activity.requestShareFinished && activity.requestUserNextShares == null
				&& activity.requestUserRecentShares == null) {
			activity.setProgressBarIndeterminateVisibility(true);

			activity.requestUserNextShares = new RequestUserNextSharesTask(activity.dbuser.getId(),
					activity.requestNextCallback, activity.App()).execute(new Void[0]);
		}
	}
}

/**
 * Before an item's image is requested, also asks the app to fetch the item's comments and likes at
 * once. Nothing is asked when the share's refresh time equals the app startup time or when there
 * is no request object.
 */
static class RequestImage implements DrawListImage.IEvents {

	final FrmUserShares activity;

	RequestImage(FrmUserShares frmUserShares) {
		this.activity = frmUserShares;
	}

	@Override
	public void onRequestFinished() {
	}

	@Override
	public void onRequestBefore(IListImageInfo imgInfo) {

		try {
			adShareInfo shareInfo = (adShareInfo) imgInfo;

			if (shareInfo.getShare().getRefreshTime() == activity.App().getStartupTime()) {
				return;
			}

			if (activity.App().getRequestObjectCommentAndLike() == null) {
				return;
			}

			activity.App().getRequestObjectCommentAndLike().atonceRequest(activity.dbuser.getId(),
					shareInfo.getShare().getPostId());

		} catch (Exception e) {
			exceptionTool.ignoreException(activity.App(), new FrmUserSharesException(e), null, false);
		}
	}
}

/**
 * Handles the result of the recent-shares task. The task field is cleared at once so scrolling can
 * start a next fetch. A result for a user other than the current dbuser changes nothing else.
 */
static class RequestRecentCallback implements RequestUserRecentSharesTask.IRequestShares {

	final FrmUserShares activity;

	RequestRecentCallback(FrmUserShares frmusershares) {
		this.activity = frmusershares;
	}

	@Override
	public void onCallBack(AsyncTask<?, ?, ?> asynctask, String userId, List<UpdateInfo> shareIds, Exception exception) {
		activity.requestUserRecentShares = null;
		if (exception == null) {
			try {
				activity.setProgressBarIndeterminateVisibility(false);

				if (userId.equals(activity.dbuser.getId())) {
					if (shareIds.size() != 0) {
						// The reload never shrinks what is shown. Example: with 40 entries it
						// reloads 40; with 10 it reloads 25. The size also counts the tail item.
						int limit = Math.max(activity.shareInfos.size(), 25);
						activity.loadInfos(0, limit);

						activity.shareAdapter.notifyDataSetChanged();
						
						// Images are drawn after the grid lays out the reloaded rows.
						activity.gView.post(activity.drawImage);
					}

					// If older shares remain and fewer than 25 entries are shown, a next-page
					// fetch is chained at once to fill the screen.
					if (activity.dbuser.getShareViewNextUntilTime() != -1
							&& activity.shareInfos.size() < 25) {
						activity.setProgressBarIndeterminateVisibility(true);
						activity.requestUserNextShares = new RequestUserNextSharesTask(
								activity.dbuser.getId(), activity.requestNextCallback, activity.App())
								.execute(new Void[0]);
					}

					activity.requestUserRecentShares = null;
				}
			} catch (Exception e) {
				exceptionTool.ignoreException(activity.App(), new FrmUserSharesException(e),
						String.format("UserId=%s,shareIds=%d", new Object[] { userId, Integer.valueOf(shareIds.size()) }),
						false);
			}
		} else {
		
			// On failure only the progress spinner is hidden; the list stays as it was.
			activity.setProgressBarIndeterminateVisibility(false);
			exceptionTool.ignoreException(activity.App(), new FrmUserSharesException(exception),
					String.format("UserId=%s,shareIds=%d", new Object[] { userId, Integer.valueOf(shareIds.size()) }), false);
		}
	}
}

/**
 * Handles the result of a next-page fetch. The user row is read again because its next-until time
 * can change. If ids arrived, the list is reloaded and the result of loadInfos is stored in isEOF.
 * requestShareFinished is then recomputed.
 */
static class RequestNextCallback implements RequestUserNextSharesTask.IRequestShares {

	final FrmUserShares activity;

	RequestNextCallback(FrmUserShares frmusershares) {
		this.activity = frmusershares;
	}

	@Override
	public void onCallBack(AsyncTask<?, ?, ?> asynctask, String userId, List<UpdateInfo> shareIds, Exception exception) {
		activity.requestUserNextShares = null;
		if (exception == null) {
			try {
				if (userId.equals(activity.dbuser.getId())) {

					activity.setProgressBarIndeterminateVisibility(false);
					activity.dbuser = Common.getDBHelper().opUser().getRow(userId);
					if (shareIds.size() != 0) {
						// Pending image draws are removed before the reload so none of them runs
						// while the list is being replaced.
						activity.gView.removeCallbacks(activity.drawImage);
						int len = Math.max(activity.shareInfos.size(), 25);
						activity.isEOF = activity.loadInfos(0, len);
						activity.shareAdapter.notifyDataSetChanged();
						activity.gView.post(activity.drawImage);
					}

					activity.requestShareFinished = activity.dbuser.getShareViewNextUntilTime() == -1;
					// Once nothing further remains to request, the tail item is switched through
					// changeProgressToEof, which receives notifyDataChanged.
					if (activity.requestShareFinished) {
						cmsp.fbphotos.adapter.PackageUtil.changeProgressToEof(activity.shareInfos,
								activity.mainLayout, activity.notifyDataChanged);
					}

					if (Common.isDesignMode()) {
						Log.d(
								"cmsp.fbphotos.main",
								String
										.format(
												"%s:requestShareNextCallback shares=%s,isEOF=%s,requestShareFinished=%s",
												new Object[] { activity.className, Integer.valueOf(shareIds.size()),
														Boolean.toString(activity.isEOF),
														Boolean.toString(activity.requestShareFinished) }));
					}

					activity.requestUserNextShares = null;
				}
			} catch (Exception e) {
				exceptionTool.ignoreException(activity.App(), new FrmUserSharesException(e),
						String.format("UserId=%s,shareIds=%d", new Object[] { userId, Integer.valueOf(shareIds.size()) }),
						false);
			}
		} else {
		
			activity.setProgressBarIndeterminateVisibility(false);
			exceptionTool.ignoreException(activity.App(), new FrmUserSharesException(exception),
					String.format("UserId=%s,shareIds=%d", new Object[] { userId, Integer.valueOf(shareIds.size()) }), false);
		}
	}
}

static class NotifyDataChanged implements Runnable {

	final FrmUserShares activity;

	NotifyDataChanged(FrmUserShares frmusershares) {
		this.activity = frmusershares;
	}

	@Override
	public void run() {
		activity.shareAdapter.notifyDataSetChanged();
	}
}

/**
 * Sets the window title to the share album name followed by (shown/total). The total is read from
 * the database while shareCount is -1 or more shares may still arrive; after that the cached value
 * is reused.
 */
static class SetTitleInfo implements Runnable {

	final FrmUserShares activity;

	SetTitleInfo(FrmUserShares frmusershares) {
		this.activity = frmusershares;
	}

	@Override
	public void run() {

		try {
			dbCountTimeInfo countInfo;

			if (activity.shareCount != -1 && activity.requestShareFinished) {
				;
			} else {
				countInfo = Common.getDBHelper().opShare().getShareCount(userSetting.getSelectUserId());
				// With no count row the title is left unchanged.
				if (countInfo == null) {
					return;
				}

				activity.shareCount = countInfo.getCount();
			}

			// The shown position is the last visible index plus 1, capped at the total. Example:
			// last visible 29 with 120 shares gives (30/120); if the tail item is last visible at
			// index 120, the result 121 is capped to 120.
			String title = String.format("%s(%d/%d)", new Object[] { fbLibrary.getShareAlbumName(activity.App(),
					activity.dbuser), Integer.valueOf(Math.min(activity.gView.getLastVisiblePosition() + 1, activity.shareCount)),
					Integer.valueOf(activity.shareCount) });

			activity.getWindow().setTitle(title);

		} catch (Exception e) {
			exceptionTool.ignoreException(activity.App(), new FrmUserSharesException(e), null, false);
		}
	}
}
}
