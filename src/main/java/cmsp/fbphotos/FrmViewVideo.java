/*
 * Plays one video full screen with a media controller. The video comes from either a stored video
 * row or a shared post row, and bars let the user view likes, comments and the description or
 * share it. onCreate (or onRestart) loads the views and builds advideo from the id kept in
 * userSetting. onStart then picks the stream address, wires the listeners, draws the counts, posts
 * the title and, when advideo is refreshing, queues a comment-and-like request. A first playback
 * error fetches fresh video or share data and replays; once that reload has set isDoubleCheck, an
 * error shows a dialog offering to open the address elsewhere. When playback ends, a fade-in of
 * the end text leads to an interstitial ad whose dismissal closes the activity.
 */
package cmsp.fbphotos;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import cmsp.fbphotos.adapter.adVideoInfo;
import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.appSetting;
import cmsp.fbphotos.common.deviceTool;
import cmsp.fbphotos.common.exception.CreateDatabaseException;
import cmsp.fbphotos.common.exception.UpgradeDatabaseException;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.fb.library.PostLike;
import cmsp.fbphotos.common.fb.library.RequestFeed;

import cmsp.fbphotos.common.fb.model.RequestCommentAndLikeItem;
import cmsp.fbphotos.common.fb.task.Share.RequestShareTask;
import cmsp.fbphotos.common.fb.task.Videos.RequestVideoTask;
import cmsp.fbphotos.common.view.AlertMessageDialog;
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
import cmsp.fbphotos.controller.RequestCommentAndLikeSource;
import cmsp.fbphotos.controller.RequestCommentsAndLikesNotify;
import cmsp.fbphotos.controller.RequestFeedCallback;
import cmsp.fbphotos.db.IUpdateCommentInfo;
import cmsp.fbphotos.db.IUpdateLikeInfo;
import cmsp.fbphotos.db.IUpdateRefreshTimeInfo;
import cmsp.fbphotos.db.UpdateInfo;
import cmsp.fbphotos.db.dbShare;
import cmsp.fbphotos.db.dbVideo;
import cmsp.fbphotos.exception.FrmViewPhotoException;
import cmsp.fbphotos.exception.FrmViewVideoException;
import cmsp.fbphotos.exception.PlayVideoException;
import cmsp.fbphotos.exception.ReceiveAdVideoException;
import cmsp.fbphotos.util.AnimTool;
import cmsp.fbphotos.util.adTool;
import cmsp.fbphotos.view.CustomPopupWindow;
import cmsp.fbphotos.view.PopupCommentsView;
import cmsp.fbphotos.view.PopupDescriptionView;
import cmsp.fbphotos.view.PopupLikesView;

import com.facebook.widget.FacebookDialog;
import com.google.ads.Ad;

import com.google.ads.AdListener;
import com.google.ads.InterstitialAd;
import java.util.Locale;

public class FrmViewVideo extends BaseActivity implements IActivityRefreshCommentInfo,IActivityRefreshLikeInfo,IPopupComment,IPopupDescription,IPopupLike,IPostLike,IRequestFeed {
	
	/**
	 * Besides holding the video, this layout anchors every popup and the circular progress, and
	 * its size-change notify is wired in attachEvents.
	 */
	CustomFrameLayout mainLayout=null;//mainLayout是整个布局
	VideoView vdView;
	MediaController mdControl;
	TextView txtTheEnd;
	private ImageView imgShowContext;
	private TextView txtLikesCount;
	private ImageView imgSendLike;	
	private TextView txtCommentsCount;	
	private ImageView imgViewComment;
	private ImageView imgShare;
	/**
	 * Milliseconds the media controller stays visible after show(), used both by the touch toggle
	 * and by onPrepared.
	 */
	private final int controlKeepTime=3000;
	/**
	 * Wraps the current dbVideo or dbShare row. setBackgroundTaskNotify, getUpdateLike,
	 * getUpdateComment and VideoError treat getVideoSource() 1 as a video row and any other value
	 * as a share. The popups instead map source 2 to content type 2 and anything else to 1.
	 */
	adVideoInfo advideo;
	/**
	 * False until a fetch after the first playback error has reloaded the stream. While false, an
	 * error triggers that fetch; once true, an error shows the failure dialog instead. initDatas
	 * resets it.
	 */
	boolean isDoubleCheck=false;
	CustomPopupWindow popText=null;
	/**
	 * Fetch tasks started by VideoError; onStop cancels whichever has not reached FINISHED.
	 */
	RequestVideoTask requestVideo=null;
	RequestShareTask requestShare=null;
	
	CustomPopupWindow popLikes=null;
	 /**
	  * Returns the likes popup last opened by onClickShowLikes, or null if none was opened yet.
	  */
	 @Override
	 public CustomPopupWindow getLikeView(){
		return popLikes; 
	 }
	CustomPopupWindow popComments=null;
	 @Override
	 public CustomPopupWindow getCommentWindow(){
		return popComments; 
	 }
	 @Override
	public CustomPopupWindow getDescriptionView(){
		return popText; 
	 }
	/**
	 * Replaced with a new PostLike on each like click, so this holds only the most recent request.
	 */
	PostLike postLike=null;
	 @Override
	 public PostLike getPostLike(){
		return postLike;
	 }
	 @Override
	 public void setPostLike(PostLike value){
		 postLike=value;
	 }

	/**
	 * Replaced by the share fallback each time a feed post is sent.
	 */
	RequestFeed requestFeed=null;
	@Override
	public RequestFeed getRequestFeed() {
		return requestFeed;
	}
	@Override
	public void setRequestFeed(RequestFeed value) {
		requestFeed=value;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {       
       super.onCreate(savedInstanceState);
       setContentView(R.layout.activity_frmvideoview);
       try{
    	   initViews();
    	   initDatas();
       }
       catch(Exception ex){
    	   exceptionTool.ignoreException(App(),new FrmViewVideoException(ex),null,false);
       }
       
	}
	
	 @Override
	 protected void onRestart() {
		 super.onRestart();
	       try{
	    	   setContentView(R.layout.activity_frmvideoview);
	    	   initViews();
	    	   initDatas();
	       }
	       catch(Exception ex){
	    	   exceptionTool.ignoreException(App(),new FrmViewVideoException(ex),null,false);
	       }
	        
		}
	 
	@Override
	protected void initViews(){
		mainLayout=(CustomFrameLayout)findViewById(R.id.videoLayout);
		vdView=(VideoView)findViewById(R.id.vdView);
		mdControl = new MediaController(this); 
		txtTheEnd=(TextView)this.findViewById(R.id.txtTheEnd);		
		txtCommentsCount=(TextView)this.findViewById(R.id.imgCommentsCount);
		imgViewComment=(ImageView)this.findViewById(R.id.imgViewComments);
		txtLikesCount=(TextView)this.findViewById(R.id.imgLikesCount);
		imgSendLike=(ImageView)this.findViewById(R.id.imgSendLike);		
		imgShowContext=(ImageView)this.findViewById(R.id.imgShowContext);
		imgShare=(ImageView)findViewById(R.id.imgShare);
		vdView.setMediaController(mdControl);
		mdControl.setMediaPlayer(vdView);
	}
	/**
	 * Set by setMediaUrl; the failure dialog shows it and Reopen opens it in another app.
	 */
	String videoUrl=null;
	
	@Override
	protected void initDatas() throws CreateDatabaseException, UpgradeDatabaseException{
		videoUrl=null;
		String selectVideoId=userSetting.getSelectVideoId();
		if(selectVideoId!=null){
				dbVideo row=Common.getDBHelper().opVideo().getRow(selectVideoId);
				advideo=new adVideoInfo(row,(row.getRefreshTime()==App().getStartupTime())?false:true);
		}
		else{//shareId
			String selectSharePostId =userSetting.getSelectSharePostId();
			dbShare row=Common.getDBHelper().opShare().getRow(selectSharePostId);
			advideo=new adVideoInfo(row,(row.getRefreshTime()==App().getStartupTime())?false:true);
		}
		isDoubleCheck=false;
	}
	/**
	 * Shows a progress message that stays until onPrepared or a fetch callback closes it. It then
	 * takes the high-quality source on a large screen and the normal one otherwise, and hands the
	 * parsed URI to the VideoView.
	 */
	final void setMediaUrl(){
		this.showMessageProgress(this.getResources().getString(R.string.messagePreparingMedia), null);
		if(deviceTool.isLargeScreen(App())){
			videoUrl=advideo.getSrc_hq();
		}
		else{			
			videoUrl=advideo.getSrc();
		}
		if(Common.isDesignMode()){Log.d("cmsp.fbphotos.main",String.format("%s:initViews videoUrl=%s",this.className,videoUrl));}
		vdView.setVideoURI(Uri.parse(videoUrl));
	}
	
    private OnTouchListener videoTouch=new OnTouchListener(){
		// Only a single-finger ACTION_DOWN toggles the controller; every other action falls
		// through. Returning true consumes all events, so the VideoView's own touch handling does
		// not run.
		public boolean onTouch(View v, MotionEvent event){
            int mask = event.getAction() & MotionEvent.ACTION_MASK;
            App();
			if(Common.isDesignMode()){Log.d("cmsp.fbphotos.main",String.format("%s:onTouch,mask=%d,pointCount=%d",className,mask,event.getPointerCount()));}

            switch (mask) {
                case MotionEvent.ACTION_DOWN:{
                    if(event.getPointerCount()==1){
                    	//单击 显示或隐藏MediaController
                    	if(mdControl.isShowing()==false&&mdControl.isShown()==false){
                    		mdControl.show(controlKeepTime);
                    	}
                    	else{
                    		mdControl.hide();
                    	}
                	}
                	break;
                }
				default:
					break;
            }
            return true;    
        }
	};
	
	private OnPreparedListener videoPrepared=new OnPreparedListener(){
		// Called when the stream is ready: closes the progress opened in setMediaUrl and shows the
		// controller for controlKeepTime ms.
		public void onPrepared(MediaPlayer player){
			closeMessageProgress();
			mdControl.show(controlKeepTime);
		}
	};
	
	private OnCompletionListener videoCompletion=new VideoCompletion(this);
	
	/**
	 * Assigned when the end-text fade finishes. AdPageListener shows an ad only when it is this
	 * same object.
	 */
	InterstitialAd adPage;
	AdListener adListener=new AdPageListener(this);
	
    private  OnErrorListener videoError=new VideoError(this);

    private RequestCommentsAndLikesNotify requestCommentsAndLikes=null;
    private RequestCommentsAndLikesNotify.IEvents requestCommentsAndLikesCallback=new RequestCommentsAndLikesCallback(this);
	
	/**
	 * Creates each callback object only when its field is null, which after removeEvents is the
	 * case on every onStart, then binds the click, playback, touch and size listeners. Must run
	 * after initViews, since it dereferences the views.
	 */
	private void attachEvents(){
		if(requestCommentsAndLikes==null){
			requestCommentsAndLikes=new RequestCommentsAndLikesNotify(App(),this.requestCommentsAndLikesCallback);
		}
		
		if(popupLikesCallback==null){
			popupLikesCallback=new PopupLikesCallback(this);
		}
		if(popupCommentsCallback==null){
			popupCommentsCallback=new PopupCommentsCallback(this);
		}
		if(postLikeCallback==null){
			postLikeCallback=new PostLikeCallback(this);
		}
		if(requestFeedCallback==null){
			requestFeedCallback=new RequestFeedCallback(this);
		}
		
		txtCommentsCount.setOnClickListener(onClickShowComments);
		imgViewComment.setOnClickListener(onClickShowComments);
		txtLikesCount.setOnClickListener(onClickShowLikes);
		imgSendLike.setOnClickListener(onLikeClickListener);
		
		imgShowContext.setOnClickListener( onContextClickListener );
		imgShare.setOnClickListener(onShareClick);
		vdView.setOnPreparedListener(videoPrepared);
    	vdView.setOnTouchListener(videoTouch);
    	vdView.setOnCompletionListener(videoCompletion);
    	
    	vdView.setOnErrorListener(videoError);

		mainLayout.setOnSizeChangedNotify(onLayoutSizeChanged);
    }
	/**
	 * Detaches the view and player listeners and clears the callback fields, so the next
	 * attachEvents builds new ones.
	 */
	private void removeEvents(){
    	txtCommentsCount.setOnClickListener(null);
		imgViewComment.setOnClickListener(null);
		txtLikesCount.setOnClickListener(null);
		imgSendLike.setOnClickListener(null);
		imgShowContext.setOnClickListener(null);
		
		vdView.setOnPreparedListener(null);
    	vdView.setOnTouchListener(null);
    	vdView.setOnCompletionListener(null);
    	vdView.setOnErrorListener(null);
		
		if(this.postLikeCallback!=null){this.postLikeCallback=null;}
		if(this.requestFeedCallback!=null){this.requestFeedCallback=null;}
		if(this.popupCommentsCallback!=null){this.popupCommentsCallback=null;}
		if(this.popupLikesCallback!=null){this.popupLikesCallback=null;}
		if(this.requestCommentsAndLikes!=null){this.requestCommentsAndLikes=null;}
	    
	}
	@Override
	protected void changeOrientation() {
		vdView.pause();
		mainLayout.requestLayout();
		vdView.requestLayout();
		vdView.start();
	}
    

	@Override
	public void onStart(){
		super.onStart();
		try{
			setMediaUrl();
	       	attachEvents();
	       	displayVideoInfo();
	       	mainLayout.post(this.setTitleInfo);
	       	setBackgroundTaskNotify();
			
		} catch(Exception ex){
			 exceptionTool.ignoreException(App(),new FrmViewVideoException(ex),null,false);
		}
	}
	@Override
    public void onResume(){
        super.onResume();
        try{
        	vdView.requestFocus();
        	vdView.start();
        }
        catch(Exception ex){
        	exceptionTool.ignoreException(App(),new FrmViewVideoException(ex),null,false);
        }
    }

    @Override
    public void onStop(){
    	super.onStop();
        try{
        	mainLayout.removeCallbacks(setTitleInfo);
    		if(requestVideo!=null && requestVideo.getStatus()!= AsyncTask.Status.FINISHED){requestVideo.cancel(true);}
    		if(requestShare!=null && requestShare.getStatus()!= AsyncTask.Status.FINISHED){requestShare.cancel(true);}
    		removeEvents();
        }
        catch(Exception ex){ 
        	 exceptionTool.ignoreException(App(),new FrmViewVideoException(ex),null,false);
       }
    }

    @Override
    public void onDestroy(){
       super.onDestroy();
       try{
    	   App().stopTaskCallback();
       }
       catch(Exception ex){  exceptionTool.ignoreException(App(),new FrmViewVideoException(ex),null,false); }
   }
      
    /**
     * 设置后台任务的状态变化的回调对象
     * @throws UpgradeDatabaseException 
     * @throws CreateDatabaseException 
     */
  private void setBackgroundTaskNotify() throws CreateDatabaseException, UpgradeDatabaseException{
 	 App().stopTaskCallback();
 	 IUpdateCommentInfo _opComment=null;
 	 IUpdateLikeInfo _opLike=null;
 	 IUpdateRefreshTimeInfo _opVideo=null;
 	 int contentPostType=0;
	 if(advideo.getVideoSource()==1){//dbVideo
     		_opComment=Common.getDBHelper().opVideo();
     		_opLike=Common.getDBHelper().opVideo();
     		_opVideo=Common.getDBHelper().opVideo();
     		contentPostType=1;
     }
	 else{//dbShare
     		_opComment=Common.getDBHelper().opShare();
     		_opLike=Common.getDBHelper().opShare();
     		_opVideo=Common.getDBHelper().opShare();
     		contentPostType=2;
     }
		
		if(advideo.getRefreshing()){
	           App().getRequestObjectCommentAndLike().setCallback(this.requestCommentsAndLikes);//设置 获取喜欢,评论的请求对象的回调函数
	       
		       // A comment count of -1 is sent as 0, so a row with -1 starts from 0 while one with
		       // 12 passes 12.
		       int startCount=(advideo.getCommentCount()==-1)?0:advideo.getCommentCount();
		       int tag=0;
		       // advideo fills all three data roles of the source, and this activity fills both
		       // interface roles.
		       RequestCommentAndLikeSource source=new RequestCommentAndLikeSource(_opComment, _opLike, _opVideo,advideo, advideo, advideo, this, this);
		       RequestCommentAndLikeItem item=new RequestCommentAndLikeItem(advideo.getUserId(),advideo.getId(),contentPostType,startCount,tag,source);
		       App().getRequestObjectCommentAndLike().atonceRequest(item);
		}
   }
    
	/**
	 * Hides the description button when advideo has no name, then draws both counts from advideo.
	 */
	private void displayVideoInfo(){
		if(advideo.hasName()==false){
			imgShowContext.setVisibility(View.GONE);
		}
		else{
			imgShowContext.setVisibility(View.VISIBLE);
		}
		drawCommentInfo(advideo.getId()); 
		drawLikeInfo(advideo.getId());
	}
    

	@Override
	public void drawCommentInfo(String videoId) {
		final int commentCount=advideo.getCommentCount();
		String commentString=String.format(this.getResources().getString(R.string.messageVideoComments), commentCount);
		txtCommentsCount.setText(commentString);
	}
	@Override
	public void drawLikeInfo(String videoId) {
		final int likeCount=advideo.getLikeCount();
		String likeString=String.format(this.getResources().getString(R.string.messageVideoCount), likeCount);
		txtLikesCount.setText(likeString);
		if(advideo.getUserLikes()==true){
			imgSendLike.setImageResource(R.drawable.like_action);
		}
		else{
			imgSendLike.setImageResource(R.drawable.like_normal);
		}
	}
	/**
	 * Source 1 gives the video table helper and any other source the share helper. Used by the
	 * likes popup and by like clicks.
	 */
	final IUpdateLikeInfo getUpdateLike() throws CreateDatabaseException, UpgradeDatabaseException {
		if(advideo.getVideoSource()==1){
			return Common.getDBHelper().opVideo();
		}
		else{
			return Common.getDBHelper().opShare();
		}
		
	}
	/**
	 * Same choice as getUpdateLike, for the comments popup.
	 */
	final IUpdateCommentInfo getUpdateComment() throws CreateDatabaseException, UpgradeDatabaseException{
		if(advideo.getVideoSource()==1){
			return Common.getDBHelper().opVideo();
		}
		else{
			return Common.getDBHelper().opShare();
		}
	}
	private OnClickListener onLikeClickListener=new OnLikeClickListener(this);
	
	private OnClickListener onContextClickListener=new OnClickListener(){
		// Shows name1 to name3 in a description popup anchored on mainLayout and keeps the window
		// in popText for getDescriptionView.
		public void onClick(View v){
			try{
				PopupDescriptionView popupDescription = new PopupDescriptionView(App(), mainLayout, null);
				popText=popupDescription.showWindow(advideo.getName1(), advideo.getName2(), advideo.getName3());
			}
			catch(Exception ex){
				exceptionTool.ignoreException(App(),new FrmViewVideoException(ex),null,false);
			}
		}
	};
	
	
	PopupCommentsCallback  popupCommentsCallback=null;
	private OnClickListener onClickShowComments=new OnClickListener(){
		// Playback is stopped before the comments popup opens. The window is kept in popComments,
		// where getCommentWindow returns it.
		public void onClick(View v){
			try{			
					vdView.stopPlayback();
					final String contentId=advideo.getId();
					// Example: a share source (2) sends content type 2, and a video source sends
					// 1.
					final int contentType=(advideo.getVideoSource()==2)?2:1;
					PopupCommentsView popupComments=new PopupCommentsView(App(),mainLayout,getDisplayMetrics(),popupCommentsCallback);
					final IUpdateCommentInfo opUpdate=getUpdateComment();
					popComments=popupComments.showWindow(contentId,contentType,opUpdate,advideo,FrmViewVideo.this);
			}
			catch(Exception ex){
				exceptionTool.ignoreException(App(),new FrmViewVideoException(ex),null,false);
			}
			
		}
	};
	
	PopupLikesCallback popupLikesCallback=null;
	private OnClickListener onClickShowLikes=new OnClickListener(){
		// Playback stops on every click, but the likes popup opens only when the like count is
		// non-zero.
		public void onClick(View v){
			try{
				vdView.stopPlayback();
				if(advideo.getLikeCount()==0){
				}
				else{
					final String contentId=advideo.getId();
					final int contentType=(advideo.getVideoSource()==2)?2:1;
					final IUpdateLikeInfo opUpdate=getUpdateLike();
					PostLikeSource postLikeSource=new PostLikeSource(opUpdate,advideo,FrmViewVideo.this);
					PopupLikesView popupLikes=new PopupLikesView(App(),mainLayout,getDisplayMetrics(),popupLikesCallback);
					popLikes=popupLikes.showWindow(contentId,contentType,FrmViewVideo.this,postLikeCallback,postLikeSource);
				}
			}
			catch(Exception ex){
				exceptionTool.ignoreException(App(),new FrmViewVideoException(ex),null,false);
			}
		}
	};
	
	PostLikeCallback postLikeCallback=null;
	RequestFeedCallback requestFeedCallback=null;
	private OnClickListener onShareClick=new OnClickListener(){
		// Nothing happens when the link is empty. With exactly one signed-in Facebook account and
		// a device able to show the native share dialog, that dialog opens with request code 6.
		// Otherwise a feed entry is posted through RequestFeed, using the three names as title,
		// message and caption.
		public void onClick(View v){
			try{
				if(advideo.getLink().equals("")==false){
					String link=advideo.getLink();
					if(appSetting.getFacebookLoginUsers().size()==1 && FacebookDialog.canPresentShareDialog(getApplicationContext(),FacebookDialog.ShareDialogFeature.SHARE_DIALOG)){
						showCircularProgress(mainLayout);
						String packageName=PackageUtil.getPackageName();
						FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(FrmViewVideo.this)
                                .setLink(link)
                                .setApplicationName(packageName)
                                .setRequestCode(6)
                                .build();
						FacebookDialog.PendingCall pendingCall = shareDialog.present();
						((BaseActivity)FrmViewVideo.this).getFacebookHelper().trackPendingDialogCall(pendingCall);
					}
					else{
						String title=advideo.getName1();
						String message=advideo.getName2();
						String caption=advideo.getName3();
						String picture="http://support.appvendor.example/fbPhotos//images/video512x512.png";
						requestFeed=new RequestFeed(App(),requestFeedCallback);
						requestFeed.execute(title,message,caption,link,picture,null);
					}
				}
			}
			catch(Exception ex){
				exceptionTool.ignoreException(App(),new FrmViewPhotoException(ex),null,false);
			}
		}
	};
	
	
	 
	 /* video当前位置点赞数据检索完成回调 BEGIN */
	 RequestVideoTask.IRequestVideo requestFacebookVideo=new RequestFacebookVideo(this);

	/**
	 * Receives results of the share fetch that VideoError starts; see RequestFacebookShare for the
	 * handling.
	 */
	RequestShareTask.IRequestShare requestFacebookShare=new RequestFacebookShare(this);
     /* video当前位置点赞数据检索完成回调 END */
	 
	private Runnable setTitleInfo=new Runnable(){
		// For a video row the length in seconds becomes mm:ss; for example 125 gives minute 2,
		// second 5 and "02:05". A share row supplies its own length text. The result becomes the
		// window title.
		public void run(){
			try{
				String text;
				if(advideo.getVideoSource()==1){
					int length=((dbVideo)advideo.getSource()).getLength();//秒
					int minute=length/60;
					int second=length %60;	
					text=String.format("%02d:%02d", minute,second);
				}
				else{
					text=((dbShare)advideo.getSource()).getVideoLength();
				}
				getWindow().setTitle(text);
				
			}
			catch(Exception ex){
				exceptionTool.ignoreException(App(),new FrmViewVideoException(ex),null,false);
			}
		}
	};

/**
 * On playback end, shows txtTheEnd with a 0 to 1 alpha fade. When the fade ends, it creates an ad
 * through adTool with the activity's adListener and stores it in adPage.
 */
static class VideoCompletion implements MediaPlayer.OnCompletionListener
{
	final FrmViewVideo frmViewVideo;

	private Animation.AnimationListener animListener = new Animation.AnimationListener()
	{
		@Override
		public void onAnimationEnd(Animation animation)
		{
			frmViewVideo.adPage = adTool.createAdListener(frmViewVideo, frmViewVideo.adListener);
		}

		@Override
		public void onAnimationRepeat(Animation animation)
		{

		}

		@Override
		public void onAnimationStart(Animation animation)
		{

		}

	};

	VideoCompletion(FrmViewVideo frmviewvideo)
	{
		frmViewVideo = frmviewvideo;
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		try
		{
			frmViewVideo.txtTheEnd.setVisibility(View.VISIBLE);
			frmViewVideo.txtTheEnd.startAnimation(AnimTool.getAlphaAnimation(0.0F, 1.0F, animListener));
		}
		catch (Exception e)
		{
			exceptionTool.ignoreException(frmViewVideo.App(), new FrmViewVideoException(e), null, false);
		}
	}
}

/**
 * Logs each ad event in design mode. onReceiveAd shows the ad only when it is the one stored in
 * adPage, and onDismissScreen finishes the activity, so closing the ad also leaves the video
 * screen.
 */
static class AdPageListener
	implements AdListener
{

	final FrmViewVideo frmViewVideo;

	AdPageListener(FrmViewVideo frmviewvideo)
	{
		frmViewVideo = frmviewvideo;
	}

	public void onDismissScreen(Ad ad)
	{
		if (Common.isDesignMode())
		{
			Log.d("cmsp.fbphotos.main", String.format("%s::adListener.onDismissScreen isReady=%s", new Object[] {
				frmViewVideo.className, Boolean.toString(ad.isReady())
			}));
		}
		frmViewVideo.finish();
	}

	public void onFailedToReceiveAd(Ad ad, com.google.ads.AdRequest.ErrorCode errorcode)
	{
		if (Common.isDesignMode())
		{
			Log.d("cmsp.fbphotos.main", String.format("%s::adListener.onFailedToReceiveAd isReady=%s,error=%s", new Object[] {
				frmViewVideo.className, Boolean.toString(ad.isReady()), errorcode.name()
			}));
		}
	}

	public void onLeaveApplication(Ad ad)
	{
		if (Common.isDesignMode())
		{
			Log.d("cmsp.fbphotos.main", String.format("%s::adListener.onLeaveApplication isReady=%s", new Object[] {
				frmViewVideo.className, Boolean.toString(ad.isReady())
			}));
		}
	}

	public void onPresentScreen(Ad ad)
	{
		if (Common.isDesignMode())
		{
			Log.d("cmsp.fbphotos.main", String.format("%s::adListener.onPresentScreen isReady=%s", new Object[] {
				frmViewVideo.className, Boolean.toString(ad.isReady())
			}));
		}
	}

	public void onReceiveAd(Ad ad)
	{
		if (Common.isDesignMode())
		{
			Log.d("cmsp.fbphotos.main", String.format("%s::adListener.onReceiveAd isReady=%s", new Object[] {
				frmViewVideo.className, Boolean.toString(ad.isReady())
			}));
		}
		if (ad == frmViewVideo.adPage)
		{
			frmViewVideo.adPage.show();
			// The shown ad is recorded through exceptionTool as a ReceiveAdVideoException, the
			// same channel used for errors.
			exceptionTool.ignoreException(frmViewVideo.App(), new ReceiveAdVideoException("receive by Video"), null, false);
		}
	}
}

/**
 * Button handler of the failure dialog: dismisses it, hands the current videoUrl to another app
 * through ACTION_VIEW and closes this activity.
 */
static class Reopen implements DialogInterface.OnClickListener
{
	final VideoError errorListener;

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(errorListener.frmViewVideo.videoUrl));
		errorListener.frmViewVideo.startActivity(myIntent);
		errorListener.frmViewVideo.finish();
	}

	Reopen(VideoError texterrorlistener)
	{
		errorListener = texterrorlistener;
	}
}

/**
 * Always returns true, so the player treats each error as handled, and the completion listener
 * with its end text and ad does not run for a failed stream.
 */
static class VideoError implements MediaPlayer.OnErrorListener
{
	final FrmViewVideo frmViewVideo;

	private DialogInterface.OnClickListener reopen = new Reopen(this);

	VideoError(FrmViewVideo frmviewvideo)
	{
		frmViewVideo = frmviewvideo;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		try
		{
			// Second failure: the stream was already reloaded once after a fresh fetch, so the
			// user is shown the dialog.
			if (frmViewVideo.isDoubleCheck)
			{
				try
				{
					frmViewVideo.closeMessageProgress();
					String message = frmViewVideo.getResources().getString(R.string.message_play_video_failure);
					if (Common.isDesignMode())
					{
						// In design mode the player's what and extra codes are appended to the
						// user message.
						message = (new StringBuilder(String.valueOf(message))).append("\nwhar=").append(what).append(",extra=")
							.append(extra).toString();
					}
					AlertMessageDialog.newInstance((new StringBuilder(String.valueOf(message))).append("\n")
						.append(frmViewVideo.videoUrl).toString(), reopen).show(frmViewVideo.getSupportFragmentManager(), AlertMessageDialog.TAG);

					// Locale.US keeps the report's number formatting independent of the device
					// locale. Both the high-quality and normal sources go in the report.
					String message2 = String.format(
						Locale.US,
						"videoId=%s,isDoubleCheck=%s,source=%d,what=%d,extra=%d,src_hq=%s,src=%s",
						new Object[] {
							frmViewVideo.advideo.getId(), Boolean.toString(frmViewVideo.isDoubleCheck),
							Integer.valueOf(frmViewVideo.advideo.getVideoSource()), Integer.valueOf(what), Integer.valueOf(extra),
							frmViewVideo.advideo.getSrc_hq(), frmViewVideo.advideo.getSrc()
						});

					exceptionTool.ignoreException(frmViewVideo.App(), new PlayVideoException(message2), null, false);
				}
				catch (Exception e)
				{
					exceptionTool.ignoreException(frmViewVideo.App(), new FrmViewVideoException(e), null, false);
				}
			}
			else
			{
				// First failure: refetch the video or share data by owner and id. The progress
				// from setMediaUrl stays up until the fetch callback closes it.
				if (frmViewVideo.advideo.getVideoSource() == 1)
				{
					dbVideo video = (dbVideo) frmViewVideo.advideo.getSource();
					frmViewVideo.requestVideo = new RequestVideoTask(frmViewVideo.requestFacebookVideo, video.getUserId(),
						frmViewVideo.advideo.getId(), null, frmViewVideo.App());
					frmViewVideo.requestVideo.execute(new Void[0]);
				}
				else
				{
					dbShare share = (dbShare) frmViewVideo.advideo.getSource();
					frmViewVideo.requestShare = new RequestShareTask(frmViewVideo.requestFacebookShare, share.getUserId(),
						share.getPostId(), null, frmViewVideo.App());
					frmViewVideo.requestShare.execute(new Void[0]);
				}
			}
		}
		catch (Exception ex)
		{
			exceptionTool.ignoreException(frmViewVideo.App(), new FrmViewVideoException(ex), null, false);
		}
		return true;
	}

}

/**
 * When the background comment-and-like request finishes, redraws both counts from advideo.
 */
static class RequestCommentsAndLikesCallback implements RequestCommentsAndLikesNotify.IEvents
{
	final FrmViewVideo frmViewVideo;

	RequestCommentsAndLikesCallback(FrmViewVideo frmviewvideo)
	{
		frmViewVideo = frmviewvideo;
	}

	public void onRequestFinished(RequestCommentAndLikeItem info)
	{
		frmViewVideo.drawLikeInfo(info.getRequestId());
		frmViewVideo.drawCommentInfo(info.getRequestId());
	}
}

static class RequestFacebookVideo
	implements RequestVideoTask.IRequestVideo
{

	final FrmViewVideo frmViewVideo;

	RequestFacebookVideo(FrmViewVideo frmviewvideo)
	{
		frmViewVideo = frmviewvideo;
	}

	public void onCallBack(AsyncTask<?, ?, ?> task, String result, String photoId, UpdateInfo updateInfo, Object objectRet, Exception e)
	{
		try
		{
			frmViewVideo.closeMessageProgress();
			if (e == null)
			{
				if (updateInfo == null)
				{
					if (Common.isDesignMode())
					{
						Log.d("cmsp.fbphotos.main", String.format("%s:remove VideoId=%s", new Object[] {
							frmViewVideo.className, photoId
						}));
					}
					Common.getDBHelper().opVideo().removeVideo(photoId);
					AlertMessageDialog.newInstance(frmViewVideo.getResources().getString(R.string.message_video_remove), null).show(
						frmViewVideo.getSupportFragmentManager(), AlertMessageDialog.TAG);
				}
				else
				{
					// Set before replaying, so a further error goes to the failure dialog instead
					// of fetching again.
					frmViewVideo.isDoubleCheck = true;
					dbVideo video = Common.getDBHelper().opVideo().getRow(photoId);
					frmViewVideo.advideo.update(video);
					frmViewVideo.setMediaUrl();
					frmViewVideo.vdView.start();
				}
			}
			else
			{
				exceptionTool.ignoreException(frmViewVideo.App(), new FrmViewVideoException(e), null, false);
			}
		}
		catch (Exception ex)
		{
			exceptionTool.ignoreException(frmViewVideo.App(), new FrmViewVideoException(ex), null, false);
		}
	}
}

static class RequestFacebookShare
	implements RequestShareTask.IRequestShare
{

	final FrmViewVideo frmViewVideo;

	RequestFacebookShare(FrmViewVideo frmviewvideo)
	{
		frmViewVideo = frmviewvideo;
	}

	public void onCallBack(AsyncTask<?, ?, ?> task, String result, String photoId, UpdateInfo updateInfo, Object objectRet, Exception e)
	{
		try
		{
			frmViewVideo.closeMessageProgress();
			if (e == null)
			{
				if (updateInfo == null)
				{
					if (Common.isDesignMode())
					{
						Log.d("cmsp.fbphotos.main", String.format("%s:remove Share postId=%s", new Object[] {
							frmViewVideo.className, photoId
						}));
					}
					Common.getDBHelper().opShare().removeShare(photoId);
					AlertMessageDialog.newInstance(frmViewVideo.getResources().getString(R.string.message_video_remove), null).show(
						frmViewVideo.getSupportFragmentManager(), AlertMessageDialog.TAG);
				}
				else
				{
					// Set before replaying for the same reason as in the video callback: a second
					// error then shows the dialog.
					frmViewVideo.isDoubleCheck = true;
					dbShare share = Common.getDBHelper().opShare().getRow(photoId);
					frmViewVideo.advideo.update(share);
					frmViewVideo.setMediaUrl();
					frmViewVideo.vdView.start();
				}
			}
			else
			{
				exceptionTool.ignoreException(frmViewVideo.App(), new FrmViewVideoException(e), null, false);
			}
		}
		catch (Exception ex)
		{
			exceptionTool.ignoreException(frmViewVideo.App(), new FrmViewVideoException(ex), null, false);
		}
	}
}

static class OnLikeClickListener
	implements android.view.View.OnClickListener
{

	final FrmViewVideo frmViewVideo;

	OnLikeClickListener(FrmViewVideo frmviewvideo)
	{
		frmViewVideo = frmviewvideo;
	}

	/**
	 * Action 1 likes and action 2 is sent when the user already likes the video. For example, a
	 * liked video sends 2. The new PostLike replaces the previous one and is reachable through
	 * getPostLike.
	 */
	public void onClick(View v)
	{
		try
		{
			int action = 1;
			PostLikeSource postLikeSource = new PostLikeSource(frmViewVideo.getUpdateLike(), frmViewVideo.advideo, frmViewVideo);
			if (frmViewVideo.advideo.getUserLikes())
			{
				action = 2;
			}
			frmViewVideo.postLike = new PostLike(frmViewVideo.App(), frmViewVideo.postLikeCallback);
			frmViewVideo.postLike.post(frmViewVideo.advideo.getId(), action, postLikeSource);
		}
		catch (Exception e)
		{
			exceptionTool.ignoreException(frmViewVideo.App(), new FrmViewVideoException(e), null, false);
		}
	}
}
}
