package cmsp.fbphotos;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.bk;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnDoubleTapListener;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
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
import cmsp.fbphotos.common.ConfigReader;
import cmsp.fbphotos.common.ImageTool;
import cmsp.fbphotos.common.exception.CreateDatabaseException;
import cmsp.fbphotos.common.exception.DbException;
import cmsp.fbphotos.common.exception.OutOfMemoryException;
import cmsp.fbphotos.common.exception.UpgradeDatabaseException;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.fb.library.PostLike;
import cmsp.fbphotos.common.fb.library.RequestFeed;
import cmsp.fbphotos.common.fb.library.fbLibrary;
import cmsp.fbphotos.common.fb.model.photoComments;
import cmsp.fbphotos.common.fb.model.photoLikes;
import cmsp.fbphotos.common.fb.task.Photos.RequestPhotoCommentsAndLikesTask;
import cmsp.fbphotos.common.thread.CustomThread;
import cmsp.fbphotos.common.thread.RequestRemoteImage;
import cmsp.fbphotos.common.thread.requestRemoteBitmapResult;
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

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FrmViewPhoto extends BaseActivity implements IActivityRefreshCommentInfo,
		IActivityRefreshLikeInfo,IPopupComment,IPopupDescription,IPopupLike,IPostLike,IRequestFeed{
	private static int MAX_VIEW_PHOTO_COUNT=75;
	
	List<AsyncTask<?, ?, ?>> fbTasks = new ArrayList<AsyncTask<?, ?, ?>>();
	
	List<adPhotoInfo> photoInfos = new ArrayList<adPhotoInfo>();
	adPhotoInfo currentPhoto = null;
	int currentPhotoIndex = 0;
	
	List<CustomThread> imgTasks = new ArrayList<CustomThread>(); 
	private requestImageHandler requestMessage = null;
	
	PhotoPageView pgPhotos;
	MatrixImageView currentPage;
	Animation lostAnimation;
	Animation currAnimation;
	
	CustomFrameLayout mainLayout;
	private TextView txtScrollContext;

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
		
		if(currentPhotoIndex==-1)
		{
			currentPhotoIndex=0;
		} 
		currentPhoto=photoInfos.get(currentPhotoIndex);

		photoAdapter=new PhotoAdapter(photoInfos,lostAnimation,App());
		pgPhotos.setAdapter(photoAdapter);
		
	}

	private void attachEvents()
	{
		if(requestMessage==null)
		{
			requestMessage=new requestImageHandler(FrmViewPhoto.this);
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
	
	private OnTouchListener imgSpaceOnTouch=new OnTouchListener() {
		
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			imgDetector.onTouchEvent(event);
			return false;
		}
	};
	
	private OnDoubleTapListener onImageDoubleTap=new OnDoubleTapListener() {
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			MatrixImageView page=getPatImageViewByPhotoId(currentPhoto.getId());
			if(page!=null)
			{
				if(page.getZoomState()==null)
				{
					if(txtScrollContext.getVisibility()==View.VISIBLE)
					{
						txtScrollContext.setVisibility(View.GONE);
						txtCommentsCount.setVisibility(View.GONE);
						txtLikesCount.setVisibility(View.GONE);
						
						imgSendLike.setVisibility(View.GONE);
						imgViewComment.setVisibility(View.GONE);
						imgShowContext.setVisibility(View.GONE);
						imgShare.setVisibility(View.GONE);
						
						enablePaging=false;
						getWindow().setTitle(currentPhoto.getName());
					}
					else
					{
						txtScrollContext.setVisibility(View.VISIBLE);
						txtCommentsCount.setVisibility(View.VISIBLE);
						txtLikesCount.setVisibility(View.VISIBLE);
						
						imgSendLike.setVisibility(View.VISIBLE);
						imgViewComment.setVisibility(View.VISIBLE);
						imgShowContext.setVisibility(View.VISIBLE);
						if(!currentPhoto.getLink().equals(""))
						{
						  imgShare.setVisibility(View.VISIBLE);
						}
						else
						{
							imgShare.setVisibility(View.GONE);
						}
						enablePaging=true;
						getWindow().setTitle(String.format("(%d/%d)", currentPhotoIndex+1,photoInfos.size()));
					}
				} 
				else
				{
					return false;
				}
			}

			return true;
		}
		
		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return false;
		}
		
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return false;
		}
	};
	
	private OnGestureListener gestureListener=new OnGestureListener() {
		
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
		
		@Override
		public void onShowPress(MotionEvent e) {
			
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}
		
		@Override
		public void onLongPress(MotionEvent e) {
			
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			return false;
		}
		
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
	};
	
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

	private RequestPhotoCommentsAndLikesTask.IRequestPhotoCommentsAndLikes requestPhotoCommentsAndLikes=new RequestPhotoCommentsAndLikesTask.IRequestPhotoCommentsAndLikes() {
		
		@Override
		public void onPostExecute(photoComments result, photoLikes result2,
				String photoId, final String systemMsg, DbException excetpion,Exception catchException,Exception msgException) {
			if(msgException!=null)
			{
				exceptionTool.ignoreException(App(),new FrmViewPhotoException(msgException),null, false);
			}
			
			if(catchException!=null)
			{
				exceptionTool.ignoreException(App(),new FrmViewPhotoException(catchException),null, false);
			}
			
			if(photoId.equals(currentPhoto.getId()))
			{
				if(excetpion==null)
				{
					if(result!=null)
					{
						try
						{
						  getUpdateComment().Update(photoId, currentPhoto.getId()+".comment", result.getCount(), result.getDatas());
						  currentPhoto.setCommentCount(result.getCount());
					    }
					    catch(Exception e)
					    {
						    exceptionTool.ignoreException(App(),new FrmViewPhotoException(e),null, false);
					    }
					}
					if(result2!=null)
					{
						try
						{
						  getUpdateLike().Update(photoId, currentPhoto.getId()+".like", result2.getCount(), result2.getDatas());
						  currentPhoto.setLikeCount(result2.getCount());
						  currentPhoto.setUserLikes(UiTool.findUserLikes(App(),result2.getDatas()));
					    }
					    catch(Exception e)
					    {
						    exceptionTool.ignoreException(App(),new FrmViewPhotoException(e),null, false);
					    }
					}
					
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							drawCommentInfo(currentPhoto.getId());
							drawLikeInfo(currentPhoto.getId());
						}
					});
				}
				else
				{
					exceptionTool.ignoreException(App(),new FrmViewPhotoException(excetpion),null, false);
				}
			}
		}
	};
	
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

	private static class requestImageHandler extends Handler {
		WeakReference<FrmViewPhoto> mActivity;

		public requestImageHandler(FrmViewPhoto activity)
		{
			mActivity = new WeakReference<FrmViewPhoto>(activity); 
		}

		@Override
		public void handleMessage(Message msg)
		{
			requestRemoteBitmapResult result = (requestRemoteBitmapResult) msg.obj;
			FrmViewPhoto activity = mActivity.get();
			String photoId = result.getCurrentIndex();
			String systemMsg = result.getSystemMsg();
			Exception e = result.getExcetpion();
			Exception msgException = result.getMsgException();
			Exception catchException = result.getCatchException();
			try
			{
				if(msgException!=null)
				{
					switch(msgException.getClass().getName())
					{
					   case "javax.net.ssl.SSLHandshakeException":
						   activity.mainLayout.removeAllViews();
						   UiTool.notifyRequestException(activity.App(),activity.mainLayout, "https jni error! -> "+msgException.getMessage());
						   break;
					   default:
						   UiTool.notifyRequestException(activity.App(),activity.mainLayout, "SSL happen "+msgException.getMessage());
						   break;
					}
					exceptionTool.ignoreException(activity.App(),new FrmViewPhotoException(msgException),null, false);
					return ;
				}
				if(catchException!=null)
				{
					String errorMsg="OutOfMemory.";
					errorMsg+="->"+catchException.getMessage();
					UiTool.notifyException(activity.App(),activity, errorMsg);
					MatrixImageView img=activity.getPatImageViewByPhotoId(photoId);

					if(img!=null)
					{
						img.setImageBitmap(ImageTool.getErrorImage(img.getPhotoInfo(),activity.App()));
					}
					
					exceptionTool.ignoreException(activity.App(), new FrmViewPhotoException(catchException),null, false);
				}
				if(systemMsg!=null)
				{		
					MatrixImageView img=activity.getPatImageViewByPhotoId(photoId);

					if(img!=null)
					{
						img.setImageBitmap(ImageTool.getErrorImage(img.getPhotoInfo(),activity.App()));
					}
					switch(systemMsg)
					{
					  case "Unacceptable HTTP Response Code 403:Forbidden":
					  case "The photo you requested does not exist.":
						UiTool.notifyRequestException(activity.App(),activity,"This album is private.");
						break;
					  case "The content you're trying to access is not available right now. Try again later.":
						UiTool.notifyRequestException(activity.App(),activity,"Facebook system problem");
						break;
					  case "GetContent fail":
						UiTool.notifyRequestException(activity.App(),activity.mainLayout,"Link to empty or https link");
						break;
					  default:
					    UiTool.notifyRequestException(activity.App(),activity, systemMsg);
					    break;
					}
					if(Common.isDesignMode())
					{
					  Log.d("cmsp.fbphotos.main","request cdn is fail:"+systemMsg);
					}
					
					exceptionTool.ignoreException(activity.App(), new FrmViewPhotoException(systemMsg),null, false);
				}
				if(e!=null)
				{
					UiTool.notifyRequestException(activity.App(),activity, "UnknownException! -> "+e.getMessage());
					exceptionTool.ignoreException(activity.App(), new FrmViewPhotoException(e),null, false);
				}
				if(e==null&&systemMsg==null&&catchException==null&&msgException==null)
				{
					MatrixImageView img=activity.getPatImageViewByPhotoId(photoId);
					if(img!=null)
					{
					   File f=new File(img.getPhotoInfo().getViewFullName());
					   Bitmap b=null;
					   try
					   {
					         b = ImageTool.getPhotoSize(Uri.fromFile(f),ConfigReader.getMinHeightOfPhotoPage(activity.App()),ConfigReader.getMinHeightOfPhotoPage(activity.App()),activity.App());
						     img.setImageBitmap(b);
					   }
					   catch(Exception ex)
					   {
						   exceptionTool.ignoreException(activity.App(), new FrmViewPhotoException(ex),("Load Photo fail.cache size is bigger."+img.getPhotoInfo().getViewFullName()), false);
					   }
					}
				}
			}
			catch(Exception ex)
			{
				exceptionTool.ignoreException(activity.App(),new FrmViewPhotoException(ex),null, false);
			}
			finally
			{
				activity.setProgressBarIndeterminateVisibility(false);
				for(CustomThread t:activity.imgTasks)
				{
					if(!t.isInterrupted())
						t.interrupt();
				}
				activity.imgTasks.clear();
			}
		}
	}
	
	private OnClickListener onClickShowComments=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try
			{
			  String photoId=currentPhoto.getId();
			  
			  int photoSource=currentPhoto.getPhotoSource()==3?2:1;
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
	
	private bk photoPageChanged=new bk() {
		
		@Override
		public void onPageSelected(int position) {
			if(enablePaging)
			{
			  try
			  {
			    currentPhotoIndex=position;
			    currentPhoto=photoInfos.get(currentPhotoIndex);
			  
			    if(pgPhotos.getChildCount()>0)
			    {
			      currentPage.startAnimation(lostAnimation);
			    }
			    currentPage=(MatrixImageView) pgPhotos.getChildAt(position);
			    refreshView(currentPage);
			  
			    currentPage.startAnimation(currAnimation);
			  }
			  catch(Exception e)
			  {
				  exceptionTool.ignoreException(App(),new FrmViewPhotoException(e),null, false);
			  }
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1,
				int arg2) {
			
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
	};
	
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
	
	private OnClickListener onLikeClick=new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			try {
				if(currentPhoto.getUserLikes())
				{
					UiTool.notifyException(FrmViewPhoto.this, "you like it!");
					return ;
				}
				
				postLike=new PostLike(FrmViewPhoto.this,getUpdateLike(),currentPhoto,UiTool.getHandler(postLikeCallback));
				postLike.execute();
				UiTool.notifyException(FrmViewPhoto.this, "Sending like...");
			}
			catch(Exception e)
			{
				exceptionTool.ignoreException(App(),new FrmViewPhotoException(e),null, false);
			}
		}
	};
	
	private OnClickListener onShareClick=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try
			{
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				String shareBody = currentPhoto.getLink();
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
				startActivity(Intent.createChooser(sharingIntent, "Share link!"));
			}
			catch(Exception e)
			{
				exceptionTool.ignoreException(App(),new FrmViewPhotoException(e),null, false);
			}
		}
	};
	
	private OnClickListener onContextClick=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try
			{
				UiTool.showText(FrmViewPhoto.this, photoAdapter, FrmViewPhoto.this, txtScrollContext);
			}
			catch(Exception e)
			{
				exceptionTool.ignoreException(App(),new FrmViewPhotoException(e),null, false);
			}
		}
	};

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
