package cmsp.fbphotos;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import cmsp.fbphotos.common.exception.CreateDatabaseException;
import cmsp.fbphotos.common.exception.UpgradeDatabaseException;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.fb.library.PostLike;
import cmsp.fbphotos.common.fb.library.RequestFeed;
import cmsp.fbphotos.common.fb.model.RequestCommentAndLikeItem;
import cmsp.fbphotos.common.fb.task.Share.RequestUserNextSharesTask;
import cmsp.fbphotos.common.fb.task.Share.RequestUserRecentSharesTask;
import cmsp.fbphotos.common.thread.CustomThread;
import cmsp.fbphotos.common.view.CustomLinearLayout;
import cmsp.fbphotos.common.view.IAdapter;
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
import cmsp.fbphotos.controller.RequestCommentAndLikeSource;
import cmsp.fbphotos.controller.RequestCommentsAndLikesNotify;
import cmsp.fbphotos.controller.RequestFeedCallback;
import cmsp.fbphotos.controller.RequestListImageHandler;
import cmsp.fbphotos.db.dbUser;
import cmsp.fbphotos.exception.FrmUserSharesException;
import cmsp.fbphotos.util.UiTool;
import cmsp.fbphotos.util.UnitTool;
import cmsp.fbphotos.view.CustomPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class FrmUserShares extends BaseActivity implements
		IActivityRefreshCommentInfo, IActivityRefreshLikeInfo,
		IDrawListImageSource, IPopupComment, IPopupLike, IPostLike,
		IRequestFeed {

	int[] menuImageIds = new int[] { R.drawable.menu_font_smaller,
			R.drawable.menu_font_larger };
	private int[] menuTextIds = new int[] { R.string.menu_font_smaller,
			R.string.menu_font_larger };

	CustomLinearLayout mainLayout = null;
	GridView gView;
	UserSharesAdapter shareAdapter;
	LinearLayout menuLayout = null;
	private GridView gvMenu;
	
	AsyncTask<?, ?, ?> requestUserRecentShares = null;
	AsyncTask<?, ?, ?> requestUserNextShares = null;
	private List<AsyncTask<?, ?, ?>> fbTasks = new ArrayList<AsyncTask<?, ?, ?>>();
	List<CustomThread> imgTasks = new ArrayList<CustomThread>();
	List<adShareInfo> shareInfos = new ArrayList<adShareInfo>();
	private Boolean lockWhenloadInfos = false;
	CustomPopupWindow popLikes = null;
	CustomPopupWindow popComments = null;	
	
	//share info	
	dbUser dbuser;
	String userName;
	
	PostLike postLike = null;
	RequestFeed requestFeed = null;

	boolean isEOF = false;
	boolean requestShareFinished = false;
	private boolean init = false;

	Runnable drawImage = null;
	private RequestListImageHandler requestMessage = null;
	
	PostLikeCallback postLikeCallback = null;
	RequestFeedCallback requestFeedCallback = null;
	PopupCommentsCallback popupCommentsCallback = null;
	PopupLikesCallback popupLikesCallback = null;
	private RequestCommentsAndLikesNotify requestCommentsAndLikes = null;

	private OnGridScrollListener onGridScrollListener = null;
	
	private AdapterView.OnItemClickListener menuItemClickListener = new FrmUserSharesMenuItemClickListener(this);
	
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

	private UserSharesAdapter.IEvents adapterEvents = new FrmUserSharesClosure2(this);
			
    @Override                                                  
    protected void initViews(){
		mainLayout = (CustomLinearLayout)findViewById(R.id.root);
		menuLayout = (LinearLayout) findViewById(R.id.layoutMenu);
        menuLayout.setVisibility(View.GONE);
        gvMenu = (GridView) findViewById(R.id.gvMenu);
		gView = (GridView)findViewById(R.id.gvShares);
		gView.setDescendantFocusability(GridView.FOCUS_BLOCK_DESCENDANTS);
    }
    
    @Override
    protected void initDatas() throws CreateDatabaseException, UpgradeDatabaseException{
		isEOF = false;
		init = false;				

		dbuser = Common.getDBHelper().opUser().getRow(userSetting.getSelectUserId());
		requestShareFinished = (dbuser.getShareViewNextUntilTime() == -1) ? true : false;
		gvMenu.setAdapter(UiTool.getMenuAdapter(this.App(), 
				menuImageIds, menuTextIds));
		
		shareAdapter = new UserSharesAdapter(shareInfos, gView, this.App())
				.setEvents(adapterEvents)
				.setLastViewShareId(dbuser.getLastViewSharePostId());
	    gView.setAdapter(shareAdapter);
    	
    }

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
		
		this.gView.setClickable(false);
		this.gView.setOnScrollListener(onGridScrollListener);			
		this.gvMenu.setOnItemClickListener(menuItemClickListener);
		this.mainLayout.setOnSizeChangedNotify(onLayoutSizeChanged);
    }
    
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
    
    @Override
    public void onStart(){
        super.onStart();
        try{            
            requestUserRecentShares = new RequestUserRecentSharesTask(dbuser.getId(),     					
        				requestRecentCallback, this.App()).execute();
        	this.setProgressBarIndeterminateVisibility(true);        	        	   
	        attachEvents();
    		
			loadInfos(0, 25);
			PackageUtil.moveToSelectedId(shareInfos, dbuser.getLastViewSharePostId(), gView);
			mainLayout.post(setTitleInfo);
			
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
        	if(requestUserRecentShares != null && requestUserRecentShares.getStatus() != AsyncTask.Status.FINISHED){
            	requestUserRecentShares.cancel(true);
        	}
        	if(requestUserNextShares != null && requestUserNextShares.getStatus() != AsyncTask.Status.FINISHED){
        		requestUserNextShares.cancel(true);
        	}
        	
        	removeEvents();
        	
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
    		shareAdapter.notifyDataSetChanged();
			PackageUtil.moveToSelectedId(shareInfos, dbuser.getLastViewSharePostId(), gView);
    	}catch(Exception e){
            exceptionTool.ignoreException(this.App(), 
    				new FrmUserSharesException(e),
					null, false);
        }        
    }
    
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
	
	private void setBackgroundTaskNotify(){
		super.App().stopTaskCallback();
		super.App().getRequestObjectCommentAndLike().setCallback(requestCommentsAndLikes);
	}	

	@Override
	public boolean loadInfos(int preloadCount, int loadCount) 
			throws CreateDatabaseException, UpgradeDatabaseException{
		boolean loadedAll = false;
		synchronized(shareInfos){			
			lockWhenloadInfos = true;			
			if(shareInfos.size() != 0 
					&& shareInfos.get(shareInfos.size()-1).getStatus() != 1)
				shareInfos.remove(shareInfos.size()-1);
			
			loadedAll = UiTool.refreshShareInfos(this.App(), shareInfos, 
					dbuser, preloadCount, loadCount);
			
			if(shareInfos.size() != 0){
				adShareInfo loadInfo = (loadedAll && requestShareFinished) ? 
						new adShareInfo(3) : new adShareInfo(2);
				shareInfos.add(loadInfo);
			}
			lockWhenloadInfos = false;
		}
		
		if(super.App().getRequestObjectCommentAndLike() != null){			
			for(adShareInfo ai: shareInfos){
				if(ai.getRefreshing() == true){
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

	@Override
	public boolean requestFacebookFinished() {
		return requestShareFinished;
	}
	
	Runnable notifyDataChanged = new FrmUserSharesClosure8(this);

	int shareCount = -1;
	private Runnable setTitleInfo = new FrmUserSharesClosure9(this);

	private RequestCommentsAndLikesNotify.IEvents requestCommentsAndLikesCallback = new FrmUserSharesClosure3(this);
	
	private OnGridScrollListener.IEvents onScrollListener = new FrmUserSharesClosure4(this);
	
	private DrawListImage.IEvents requestImage = new FrmUserSharesClosure5(this);

	private RequestUserRecentSharesTask.IRequestShares requestRecentCallback = new FrmUserSharesClosure6(this);
	
	RequestUserNextSharesTask.IRequestShares requestNextCallback = new FrmUserSharesClosure7(this);
}
