/*
 * Shows a swipeable pager of photos for one selection (a single shared post, an album's photos, or
 * the photos a user commented on), chosen from stored user settings and read from the local
 * database. initDatas builds photoInfos and picks the start index. Each time the window gains
 * focus, the pager jumps there and refreshView records the viewed id, redraws the title, caption
 * and counts, and shows the image from a local file or through a queued download thread. onStart
 * attaches listeners and requests comments and likes; onStop detaches them and drops pending
 * tasks. A back press past a view-count threshold shows an interstitial ad before finishing.
 */
package cmsp.fbphotos;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnDoubleTapListener;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import cmsp.fbphotos.adapter.PackageUtil;
import cmsp.fbphotos.adapter.PhotoAdapter;
import cmsp.fbphotos.adapter.adPhotoInfo;
import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.ImageTool;
import cmsp.fbphotos.common.exception.CreateDatabaseException;
import cmsp.fbphotos.common.exception.OutOfMemoryException;
import cmsp.fbphotos.common.exception.UpgradeDatabaseException;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.fb.library.PostLike;
import cmsp.fbphotos.common.fb.library.RequestFeed;
import cmsp.fbphotos.common.fb.library.fbLibrary;
import cmsp.fbphotos.common.fb.task.Photos.RequestPhotoCommentsAndLikesTask;
import cmsp.fbphotos.common.thread.CustomThread;
import cmsp.fbphotos.common.thread.RequestRemoteImage;
import cmsp.fbphotos.common.view.CustomFrameLayout;
import cmsp.fbphotos.controller.IActivityRefreshCommentInfo;
import cmsp.fbphotos.controller.IActivityRefreshLikeInfo;
import cmsp.fbphotos.controller.IPopupComment;
import cmsp.fbphotos.controller.IPopupDescription;
import cmsp.fbphotos.controller.IPopupLike;
import cmsp.fbphotos.controller.IPostLike;
import cmsp.fbphotos.controller.IRequestFeed;
import cmsp.fbphotos.controller.PopupCommentsCallback;
import cmsp.fbphotos.controller.PopupLikesCallback;
import cmsp.fbphotos.controller.PostLikeCallback;
import cmsp.fbphotos.controller.PostLikeSource;
import cmsp.fbphotos.controller.RequestFeedCallback;
import cmsp.fbphotos.db.IUpdateCommentInfo;
import cmsp.fbphotos.db.IUpdateLikeInfo;
import cmsp.fbphotos.db.dbAlbum;
import cmsp.fbphotos.db.dbShare;
import cmsp.fbphotos.db.dbUser;
import cmsp.fbphotos.exception.FrmViewPhotoException;
import cmsp.fbphotos.exception.ReceiveAdPhotoException;
import cmsp.fbphotos.util.UiTool;
import cmsp.fbphotos.util.adTool;
import cmsp.fbphotos.view.CustomPopupWindow;
import cmsp.fbphotos.view.MatrixImageView;
import cmsp.fbphotos.view.PhotoPageView;
import cmsp.fbphotos.view.PopupCommentsView;
import cmsp.fbphotos.view.PopupLikesView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class FrmViewPhoto extends BaseActivity implements IActivityRefreshCommentInfo,
		IActivityRefreshLikeInfo,IPopupComment,IPopupDescription,IPopupLike,IPostLike,IRequestFeed{
	/**
	 * Viewed-photo count at which a back press shows an ad. It is static, and initDatas lowers it
	 * to 5 in design mode, so the lowered value stays for the rest of the process.
	 */
	private static int MAX_VIEW_PHOTO_COUNT=75;
	
	/**
	 * Async tasks started by this activity. Additions happen under a lock on this list, and onStop
	 * passes the list to Common.System.removeAllTasks.
	 */
	List<AsyncTask<?, ?, ?>> fbTasks = new ArrayList<AsyncTask<?, ?, ?>>();
	
	/**
	 * Photos in pager order. currentPhotoIndex indexes this list and currentPhoto is the element
	 * at that index; initDatas and changeOrientation keep them in step.
	 */
	List<adPhotoInfo> photoInfos = new ArrayList<adPhotoInfo>();
	adPhotoInfo currentPhoto = null;
	int currentPhotoIndex = 0;
	
	/**
	 * Remote image threads queued by refreshView. onDestroy hands them to removeAllThreads and
	 * then empties the list.
	 */
	List<CustomThread> imgTasks = new ArrayList<CustomThread>(); 
	/**
	 * Handler passed to every RequestRemoteImage. attachEvents creates it only when null and
	 * onStop sets it back to null, so a download queued after onStop carries a null handler.
	 */
	private FrmViewPhotoRequestImageHandler requestMessage = null;
	
	PhotoPageView pgPhotos;
	MatrixImageView currentPage;
	/**
	 * lostAnimation fades alpha from 1 to 0.5 and currAnimation from 0.5 to 1, each over 300 ms.
	 * Fill-after keeps the final alpha on the view. The adapter receives lostAnimation, while
	 * currAnimation is played on the page being shown.
	 */
	Animation lostAnimation;
	Animation currAnimation;
	
	CustomFrameLayout mainLayout;
	private TextView txtScrollContext;

	/**
	 * Popups are built when their button is clicked and kept here, so the interface getters can
	 * return whichever window is currently open.
	 */
	CustomPopupWindow popLikes=null;
	CustomPopupWindow popComments = null;
	PostLike postLike=null;
	RequestFeed requestFeed=null;
	CustomPopupWindow popText=null;
	
	private TextView txtCommentsCount;
	private ImageView imgViewComment;
	
	private TextView txtLikesCount;
	private ImageView imgSendLike;
	
	private ImageView imgShowContext;
	private ImageView imgShare;
	
	/**
	 * Created in attachEvents only when null and cleared in removeEvents, so every start after a
	 * stop builds fresh callback objects.
	 */
	PostLikeCallback postLikeCallback=null;
	RequestFeedCallback requestFeedCallback=null;
	PopupCommentsCallback popupCommentsCallback=null;
	PopupLikesCallback popupLikesCallback=null;
	
	private PhotoAdapter photoAdapter;
	boolean enablePaging;
	InterstitialAd adPage;
	
	@Override
	public CustomPopupWindow getDescriptionView() {
		return popText;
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
	public void setPostLike(PostLike like) {
		postLike=like;
	}
	
	@Override	
	public RequestFeed getRequestFeed() {
		return requestFeed;
	}

	@Override
	public void setRequestFeed(RequestFeed feed) {
		requestFeed=feed;
	}
	
	GestureDetector imgDetector;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frmviewphoto);

		try {
			initViews();
			initDatas();
		} catch (Exception e) {
			exceptionTool.ignoreException(App(),new FrmViewPhotoException(e),null,false);
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		try
		{
		  setContentView(R.layout.frmviewphoto);
		  initViews();
		  photoInfos.clear();
		  initDatas();
		}
		catch(Exception e)
		{
			exceptionTool.ignoreException(App(),new FrmViewPhotoException(e),null,false);
		}
	}
	
	@Override
	protected void initViews() {
		mainLayout=(CustomFrameLayout) findViewById(R.id.mainLinearLayout);
		pgPhotos=(PhotoPageView) findViewById(R.id.pgPhotos);
		pgPhotos.setAppMain(App());
		txtScrollContext=(TextView) findViewById(R.id.txtScrollContext);
		
		txtCommentsCount=(TextView) findViewById(R.id.txtCommentsCount);
		imgViewComment=(ImageView) findViewById(R.id.imgViewComment);
		
		txtLikesCount=(TextView) findViewById(R.id.txtLikesCount);
		imgSendLike=(ImageView) findViewById(R.id.imgSendLike);
		imgShowContext=(ImageView) findViewById(R.id.imgShowContext);
		imgShare=(ImageView) findViewById(R.id.imgShare);
		
		lostAnimation=new AlphaAnimation(1f, 0.5f);
		currAnimation=new AlphaAnimation(0.5f, 1f);
		lostAnimation.setFillAfter(true);
		lostAnimation.setDuration(300);
		currAnimation.setFillAfter(true);
		currAnimation.setDuration(300);
		pgPhotos.setPageMargin(20);
		
		txtScrollContext.setMovementMethod(ScrollingMovementMethod.getInstance());
	}

	@Override
	protected void initDatas() throws CreateDatabaseException, UpgradeDatabaseException
	{
		if(Common.isDesignMode())
		{
			MAX_VIEW_PHOTO_COUNT=5;
		}
		
		enablePaging=true;
		
		String selectSharePostId=userSetting.getSelectSharePostId();
		if(selectSharePostId!=null)
		{
			dbShare temp=Common.getDBHelper().opShare().getRow(selectSharePostId);
			photoInfos.add(new adPhotoInfo(temp));
			currentPhotoIndex=0;
		}
		else
		{
		  String selectPhotoId=userSetting.getSelectPhotoId();
		  if(selectPhotoId!=null)
		  {
			  if(userSetting.getSelectAlbumId()!=null)
			  {
			    dbAlbum opAlbum=Common.getDBHelper().opAlbum().getRow(userSetting.getSelectAlbumId());
			    UiTool.refreshPhotoInfos(photoInfos,opAlbum,userSetting.getAlbumPhotoOrderBy());
			  }
			  else
			  {
				  dbUser opUser=Common.getDBHelper().opUser().getRow(userSetting.getSelectCommentUserId());
				  UiTool.refreshUserCommentsPhotoInfos(photoInfos, opUser, userSetting.getUserCommentPhotoOrderBy());
			  }
			  currentPhotoIndex=PackageUtil.findPhotoInfoIndexById(photoInfos,selectPhotoId);
		  }
		}

		if(photoInfos.size()==0)
		{
			exceptionTool.ignoreException(App(),new FrmViewPhotoException("photoInfos is empty"),null, false);
			return ;
		}
		
		// The lookup returned -1 because the selected id is not in the list, so the viewer starts
		// at the first photo instead of indexing out of range.
		if(currentPhotoIndex==-1)
		{
			currentPhotoIndex=0;
		} 
		currentPhoto=photoInfos.get(currentPhotoIndex);

		photoAdapter=new PhotoAdapter(photoInfos,lostAnimation,App());
		pgPhotos.setAdapter(photoAdapter);
		
	}

	/**
	 * The handler and callbacks are created only when missing, while a new gesture detector is
	 * built on every call. The detector also receives the double-tap listener, and pager touches
	 * go to imgSpaceOnTouch.
	 */
	private void attachEvents()
	{
		if(requestMessage==null)
		{
			requestMessage=new FrmViewPhotoRequestImageHandler(FrmViewPhoto.this);
		}
		if(popupLikesCallback==null)
		{
			popupLikesCallback=new PopupLikesCallback(this);
		}
		if(popupCommentsCallback==null)
		{
			popupCommentsCallback=new PopupCommentsCallback(this);
		}
		if (postLikeCallback==null) {
			postLikeCallback=new PostLikeCallback(this);
		}
		if(requestFeedCallback==null)
		{
			requestFeedCallback=new RequestFeedCallback(this);
		}
		txtCommentsCount.setOnClickListener(onClickShowComments);
		imgViewComment.setOnClickListener(onClickShowComments);
		txtLikesCount.setOnClickListener(onClickShowLikes);
		imgSendLike.setOnClickListener(onLikeClick);
		imgShowContext.setOnClickListener(onContextClick);
		imgShare.setOnClickListener(onShareClick);
		pgPhotos.setOnPageChangeListener(photoPageChanged);
		imgDetector=new GestureDetector(FrmViewPhoto.this, gestureListener);
		imgDetector.setOnDoubleTapListener(onImageDoubleTap);
		pgPhotos.setOnTouchListener(imgSpaceOnTouch);
		pgPhotos.setClickable(true);
		mainLayout.setOnSizeChangedNotify(onLayoutSizeChanged);
	}
	
	/**
	 * Reverses most of attachEvents. It must run after attachEvents, since it dereferences
	 * imgDetector before nulling it. onStop clears requestMessage separately.
	 */
	private void removeEvents()
	{
		txtCommentsCount.setOnClickListener(null);
		imgViewComment.setOnClickListener(null);
		txtLikesCount.setOnClickListener(null);
		imgSendLike.setOnClickListener(null);
		imgShowContext.setOnClickListener(null);
		pgPhotos.setOnPageChangeListener(null);
		pgPhotos.setOnTouchListener(null);
		imgDetector.setOnDoubleTapListener(null);
		imgDetector=null;
		
		postLikeCallback=null;
		requestFeedCallback=null;
		popupCommentsCallback=null;
		popupLikesCallback=null;
	}
	
	private OnTouchListener imgSpaceOnTouch=new FrmViewPhotoImgSpaceOnTouch(this);
	
	private OnDoubleTapListener onImageDoubleTap=new FrmViewPhotoOnImageDoubleTap(this);
	
	private OnGestureListener gestureListener=new FrmViewPhotoGestureListener(this);
	
	@Override
	public void onStart() {
		super.onStart();
		try {
			
			attachEvents();
			enablePaging=true;
			
			if(currentPhoto.getPhotoSource()!=3)
			{
				synchronized (fbTasks) {
					fbTasks.add(new RequestPhotoCommentsAndLikesTask(requestPhotoCommentsAndLikes, currentPhoto.getId(),App()).execute());
				}
			}

		} catch (Exception e) {
			exceptionTool.ignoreException(App(),new FrmViewPhotoException(e),null, false);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(!hasFocus)
		{
		  return ;
		}
		try
		{
			pgPhotos.setCurrentItem(currentPhotoIndex);
			currentPage=getPatImageViewByPhotoId(currentPhoto.getId());
			
			refreshView(currentPage);
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					currentPage.startAnimation(currAnimation);
				}
			});

		}
		catch(Exception e)
		{
			exceptionTool.ignoreException(App(),new FrmViewPhotoException(e),null, false);
		}
	}

	private RequestPhotoCommentsAndLikesTask.IRequestPhotoCommentsAndLikes requestPhotoCommentsAndLikes=new FrmViewPhotoRequestPhotoCommentsAndLikes(this);
	
	@Override
	public void onStop() {
		super.onStop();
		try {
			
			this.requestMessage=null;
			removeEvents();
			Common.System.removeAllTasks(this.fbTasks);
			setProgressBarIndeterminateVisibility(false);
		} catch (Exception e) {
			exceptionTool.ignoreException(App(),new FrmViewPhotoException(e),null, false);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			Common.System.removeAllThreads(imgTasks);
			imgTasks.clear();
		} catch (Exception e) {
			exceptionTool.ignoreException(App(),new FrmViewPhotoException(e),null, false);
		}
	}

	
	private OnClickListener onClickShowComments=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try
			{
			  String photoId=currentPhoto.getId();
			  
			  int photoSource=currentPhoto.getPhotoSource()==3?2:1;
			  // Photo source 3 is passed to the popup as 2, and every other source is passed as 1.
			  popComments=new PopupCommentsView(App(),mainLayout,getDisplayMetrics(),popupCommentsCallback).showWindow(photoId, photoSource, getUpdateComment(),currentPhoto,FrmViewPhoto.this);
			}
			catch(Exception e)
			{
				exceptionTool.ignoreException(App(),new FrmViewPhotoException(e),null, false);
			}
		}
	};
	
	private OnClickListener onClickShowLikes=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try
			{
			  String objectId=currentPhoto.getId();
			  // The likes popup opens only when the like count is nonzero; with zero likes the
			  // click does nothing.
			  if(currentPhoto.getLikeCount()!=0)
			  {
                int photoSource=currentPhoto.getPhotoSource()==3?2:1;
                PostLikeSource postLikeSource=new PostLikeSource(getUpdateLike(),currentPhoto,FrmViewPhoto.this);
				popLikes=new PopupLikesView(App(),mainLayout,getDisplayMetrics(),popupLikesCallback).showWindow(objectId, photoSource, FrmViewPhoto.this,postLikeCallback,postLikeSource);
			  }

			}
			catch(Exception e)
			{
				exceptionTool.ignoreException(App(),new FrmViewPhotoException(e),null, false);
			}
		}
	};
	
	private ViewPager.OnPageChangeListener photoPageChanged=new FrmViewPhotoPhotoPageChanged(this);
	
	/**
	 * Saves the current photo as last viewed in the row for the active selection: the album row
	 * for source 1, the comment-user row for source 2, and otherwise the selected user's share
	 * row. It then redraws the text. If the photo needs no request, its cached file is decoded. An
	 * out-of-memory failure is reported with the photo id and treated as a missing file, which
	 * falls through to a download.
	 */
	void refreshView(MatrixImageView currentPage) throws CreateDatabaseException, UpgradeDatabaseException
	{
		if(currentPhoto.getPhotoSource()==1)
		{
			Common.getDBHelper().opAlbum().UpdateViewPhotoId(userSetting.getSelectAlbumId(),currentPhoto.getId());
		}
		else if(currentPhoto.getPhotoSource()==2)
		{
			Common.getDBHelper().opUser().UpdateViewCommentPhotoId(userSetting.getSelectCommentUserId(),currentPhoto.getId());
		}
		else
		{
			Common.getDBHelper().opUser().UpdateViewSharePostId(userSetting.getSelectUserId(),currentPhoto.getId());
		}
		displayPhotoInfo();
		Bitmap localBitmap=null;
			if(!currentPage.getPhotoInfo().mustRequestViewImage())
			{
				try
				{
					localBitmap=ImageTool.getLocalImage(currentPage.getPhotoInfo().getViewFullName(), App());
				}
				catch(OutOfMemoryException e)
				{
					exceptionTool.ignoreException(App(),new FrmViewPhotoException(e),String.format("photoId=%s",currentPhoto.getId()), false);
					localBitmap=null;
				}
				
			}
			
		if(localBitmap!=null)
		{
			currentPage.setImageBitmap(localBitmap);
		}
		else
		{
			// Download path: the spinner is shown and a RequestRemoteImage thread fetches the
			// picture URL into the cache file and reports through requestMessage. It runs at
			// priority 10, the highest Java thread priority, on the app thread pool, and is added
			// under the list lock so onDestroy can stop it.
			setProgressBarIndeterminateVisibility(true);
			String cacheFilename=currentPage.getPhotoInfo().getViewFullName();
			String requestSource=currentPage.getPhotoInfo().getPictureUrl();
			synchronized(imgTasks)
			{
				RequestRemoteImage rri=new RequestRemoteImage(requestSource,cacheFilename,null,className,currentPage.getPhotoInfo(),App(),requestMessage);
				imgTasks.add(rri);
				rri.setUncaughtExceptionHandler(App().getRequestImageExceptionHandler());
				rri.setPriority(10);
				App().getThreadPool().execute(rri);
			}
			if(Common.isDesignMode())
			{
			  Log.d("cmsp.fbphotos.main",String.format("%s:requestRemoteSource=%s",className,requestSource));
			}
		}
	}
	
	/**
	 * Builds a title such as "(3/10):Beach" when index 2 of 10 photos is named Beach. The caption
	 * button is hidden when the name is empty, and the share button is hidden when the link is
	 * empty.
	 */
	void displayPhotoInfo()
	{
		String title = String.format("(%d/%d):%s", currentPhotoIndex+1, photoInfos.size(),currentPhoto.getName());
		this.getWindow().setTitle(title);
		
		txtScrollContext.setText(currentPhoto.getName());
		if(currentPhoto.getName().equals(""))
		{
			imgShowContext.setVisibility(View.GONE);
		}
		else
		{
			imgShowContext.setVisibility(View.VISIBLE);
		}
		
		if(currentPhoto.getLink().equals(""))
		{
			imgShare.setVisibility(View.GONE);
		}
		else
		{
			imgShare.setVisibility(View.VISIBLE);
		}
		
		drawCommentInfo(currentPhoto.getId());
		drawLikeInfo(currentPhoto.getId());
	}
	
	@Override
	public void drawCommentInfo(String photoId)
	{
		String photoComment;
		photoComment=String.format(this.getResources().getString(R.string.photo_comment), currentPhoto.getCommentCount());
		txtCommentsCount.setText(photoComment);
	}
	
	@Override
	public void drawLikeInfo(String photoId)
	{
		String photoLike;
		photoLike=String.format(this.getResources().getString(R.string.photo_like), currentPhoto.getLikeCount());
		txtLikesCount.setText(photoLike);
		if(currentPhoto.getUserLikes())
		{
			imgSendLike.setImageResource(R.drawable.drawable_like_disable);
		}
		else
		{
			imgSendLike.setImageResource(R.drawable.drawable_like_enable);
		}
	}
	
	private OnClickListener onLikeClick=new FrmViewPhotoOnLikeClick(this);
	
	private OnClickListener onShareClick=new FrmViewPhotoOnShareClick(this);
	
	private OnClickListener onContextClick=new FrmViewPhotoOnContextClick(this);

	/**
	 * Sources 1 and 2 are updated through the photo table, and any other source through the share
	 * table. getUpdateComment follows the same rule.
	 */
	IUpdateLikeInfo getUpdateLike() throws CreateDatabaseException, UpgradeDatabaseException
	{
		if(currentPhoto.getPhotoSource()==1||currentPhoto.getPhotoSource()==2)
		{
		  return Common.getDBHelper().opPhoto();
		}
		else
		{
		  return Common.getDBHelper().opShare();
		}
	}

	IUpdateCommentInfo getUpdateComment() throws CreateDatabaseException, UpgradeDatabaseException
	{
		if(currentPhoto.getPhotoSource()==1||currentPhoto.getPhotoSource()==2)
		{
		  return Common.getDBHelper().opPhoto();
		}
		else
		{
		  return Common.getDBHelper().opShare();
		}
	}
	
	@Override
	protected void changeOrientation() {
		try
		{
			mainLayout.requestLayout();
			photoAdapter.notifyDataSetChanged();
			currentPhotoIndex=PackageUtil.findPhotoInfoIndexById(photoInfos,currentPhoto.getId());
			currentPage=getPatImageViewByPhotoId(currentPhoto.getId());
			currentPage.startAnimation(currAnimation);
			refreshView(currentPage);
		}
		catch(Exception e)
		{
			exceptionTool.ignoreException(App(),new FrmViewPhotoException(e),null, false);
		}
	}
	
	/**
	 * Compares each child's tag with photoId. Only pages the pager currently holds are searched,
	 * so a photo whose page is not loaded yields null.
	 */
	MatrixImageView getPatImageViewByPhotoId(String photoId)
	{
		for(int i=0;i<pgPhotos.getChildCount();i++)
		{
			if(pgPhotos.getChildAt(i).getTag().equals(photoId))
			{
				return (MatrixImageView) pgPhotos.getChildAt(i);
			}
		}
		
		return null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			try
			{
				if(userSetting.getViewPhotoCount()>=MAX_VIEW_PHOTO_COUNT)
				{
				  this.adPage=adTool.createAdListener(FrmViewPhoto.this, adListener);
				  
				  return true;
				}
			}
			catch(Exception e)
			{
				exceptionTool.ignoreException(App(),new FrmViewPhotoException(e),null, false);
			}
		  return super.onKeyDown(keyCode, event);
		} 
		else 
		{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Only an ad that is the current adPage is shown. Showing it reports the view count and resets
	 * the count to 0. A failed load or a dismissed ad both finish the activity, completing the
	 * deferred back press.
	 */
	private AdListener adListener=new AdListener() {
		
		@Override
		public void onReceiveAd(Ad ad) {
			if(Common.isDesignMode())
			{
			  Log.d("cmsp.fbphotos.main",String.format("%s::adListener.onReceiveAd isReady=%s",className,Boolean.toString(ad.isReady())));
			}
			if(ad==adPage)
			{
				adPage.show();
				exceptionTool.ignoreException(App(),new ReceiveAdPhotoException("receive by Photo="+userSetting.getViewPhotoCount()),null, false);
				userSetting.setViewPhotoCount(0);
			}
		}
		
		@Override
		public void onPresentScreen(Ad ad) {
			if(Common.isDesignMode())
			{
			  Log.d("cmsp.fbphotos.main",String.format("%s::adListener.onPresentScreen isReady=%s",className,Boolean.toString(ad.isReady())));
			}
		}
		
		@Override
		public void onLeaveApplication(Ad ad) {
			if(Common.isDesignMode())
			{
			  Log.d("cmsp.fbphotos.main",String.format("%s::adListener.onLeaveApplication isReady=%s",className,Boolean.toString(ad.isReady())));
			}
		}
		
		@Override
		public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
			if(Common.isDesignMode())
			{
			  Log.d("cmsp.fbphotos.main",String.format("%s::adListener.onFailedToReceiveAd isReady=%s,error=%s",className,Boolean.toString(ad.isReady()),error.name()));
			}
			finish();
		}
		
		@Override
		public void onDismissScreen(Ad ad) {
			if(Common.isDesignMode())
			{
			  Log.d("cmsp.fbphotos.main",String.format("%s::adListener.onDismissScreen isReady=%s",className,Boolean.toString(ad.isReady())));
			}
			finish();
		}
	};
}
