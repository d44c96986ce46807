/*
 * Shows one shared post as a list item: a square photo with an optional play marker, five
 * expandable text fields, the date, comment and like counts, like and share icons, and a
 * refreshing indicator. The full constructor looks up the views, hides the share icon when the
 * post has no link, sizes the photo, attaches listeners and fills text and image from the
 * adShareInfo. setShare refills an existing view with another item but does not re-attach
 * listeners or re-check the link. Clicks are routed by view ID to IEvents, and each text field's
 * expand state is written back into the item's More_* fields, so setViewInfo restores it on the
 * next bind.
 */
package cmsp.fbphotos.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import cmsp.fbphotos.R;
import cmsp.fbphotos.adapter.adShareInfo;
import cmsp.fbphotos.appMain;
import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.dateTool;
import cmsp.fbphotos.common.view.CustomImageView;
import cmsp.fbphotos.common.view.IListImageInfo;
import cmsp.fbphotos.common.view.MultilineEllipseView;
import cmsp.fbphotos.util.AnimTool;

import java.util.Calendar;

/**
 * 單一張相片顯示物件
 * 
 */
public class ShareItemLayoutView extends LinearLayout implements ISelectView {
	/**
	 * Used only as text in the design-mode click log.
	 */
	String className = getClass().getSimpleName();
	private appMain app;
	adShareInfo share;
	private LinearLayout pattern;
	private CustomImageView imgPhoto;
	private ImageView imgPlayVideo;
	private MultilineEllipseView txtDescription;
	private MultilineEllipseView txtMessage;
	private MultilineEllipseView txtAttachmentName;
	private MultilineEllipseView txtAttachmentCaption;
	private MultilineEllipseView txtAttachmentDescription;
	private TextView txtLikesCount;
	private TextView txtCommentsCount;
	private ImageView imgViewComment;
	private ImageView imgSendLike;
	private ImageView imgShare;
	private ImageView imgRefreshing;
	private TextView txtDateTime;
	private FrameLayout viewInfo;
	/**
	 * Applied in sp to the date, comment-count and like-count texts in initView and passed to each
	 * text field in setViewInfo.
	 */
	private int fontSize ;
	IEvents events;

	public adShareInfo getShare() {
		return share;
	}

	/**
	 * Needs app and the views from initView, because all three calls read them.
	 */
	public void setShare(adShareInfo value) {
		this.share = value;
		setImageDeploy();
		setViewInfo();
		setViewImage();
	}

	public int getFontSize() {
		return fontSize;
	}

	public ShareItemLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShareItemLayoutView(appMain app, adShareInfo share, int fontSize,
			IEvents events) {
		super(app.getApplicationContext());
		this.app = app;
		this.share = share;
		this.events = events;
		// fontSize must be set before initView, which reads it for the text sizes.
		this.fontSize = fontSize;
		// initView must run first, because imgShare is looked up there and used just below.
		initView();
		//處理停用 -- 圖示
		String href = share.getShare().getHref();
		// A null or empty link hides the share icon; otherwise it is shown.
		if (href == null || href.equals("")){
			imgShare.setVisibility(GONE);  
		}  else {
			imgShare.setVisibility(VISIBLE);
		}
		setImageDeploy();
		attachEvents();
		setViewInfo();
		setViewImage();
	}

	public ShareItemLayoutView(appMain app) {
		super(app.getApplicationContext());
		this.app = app;
		initView();
	}

	private void initView() {
		LayoutInflater layoutInflater = (LayoutInflater) app
				.getApplicationContext().getSystemService(
						app.getApplicationContext().LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root attaches the layout's children to this view, so the
		// returned view is this one.
		View view = layoutInflater.inflate(R.layout.dg_share_item_layout, this);
		// 使用正確的系統資源顏色
		setBackgroundColor(app.getResources().getColor(
				R.color.common_transparent_backgroup_color));

		pattern = (LinearLayout) view.findViewById(R.id.pattern);
		imgPhoto = (CustomImageView) view.findViewById(R.id.imgPhoto);
		imgPhoto.setAppMain(app);
		imgPlayVideo = (ImageView) view.findViewById(R.id.imgPlayVideo);
		viewInfo = (FrameLayout) view.findViewById(R.id.viewInfo);
		txtDateTime = (TextView) view.findViewById(R.id.txtDateTime);
		txtDateTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize); 
		// AttachLayout AttachMore
		txtDescription = (MultilineEllipseView) view
				.findViewById(R.id.txtDescription);
		txtMessage = (MultilineEllipseView) view.findViewById(R.id.txtMessage);
		txtAttachmentName = (MultilineEllipseView) view
				.findViewById(R.id.txtAttachmentName);
		txtAttachmentCaption = (MultilineEllipseView) view
				.findViewById(R.id.txtAttachmentCaption);
		txtAttachmentDescription = (MultilineEllipseView) view
				.findViewById(R.id.txtAttachmentDescription);
		// LikeLayout
		imgViewComment = (ImageView) view.findViewById(R.id.imgViewComment);
		imgSendLike = (ImageView) view.findViewById(R.id.imgSendLike);
		imgShare = (ImageView) view.findViewById(R.id.imgShare);
		txtCommentsCount = (TextView) view.findViewById(R.id.txtCommentsCount);
		txtCommentsCount.setTextSize(fontSize);
		txtLikesCount = (TextView) view.findViewById(R.id.txtLikesCount);
		txtLikesCount.setTextSize(fontSize);
		// Wait Animation
		imgRefreshing = (ImageView) view.findViewById(R.id.imgRefreshing);
	}

	/**
	 * 設定顯示的圖形大小，為正方形，邊長為螢幕較長邊的一半
	 */
	private void setImageDeploy() {
		// Example: a 1080×1920 screen gives 1920, so the photo is 960×960 px. The 200 floor keeps
		// the side at least 100 px.
		int Length = Math.max(Math.max(app.getCurrentActivity()
				.getDisplayMetrics().widthPixels, app.getCurrentActivity()
				.getDisplayMetrics().heightPixels), 200);
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
				Length / 2, Length / 2);
		fl.gravity = Gravity.CENTER;
		imgPhoto.setLayoutParams(fl);
		imgPhoto.setScaleType(ScaleType.FIT_CENTER);
	}

	private void attachEvents() {
		// The five text fields report more-clicks through textEvents; they take taps but not
		// focus.
		txtDescription.setEvents(textEvents);
		txtMessage.setEvents(textEvents);
		txtAttachmentCaption.setEvents(textEvents);
		txtAttachmentDescription.setEvents(textEvents);
		txtAttachmentName.setEvents(textEvents);
		txtDescription.setFocusable(false);
		txtMessage.setFocusable(false);
		txtAttachmentCaption.setFocusable(false);
		txtAttachmentDescription.setFocusable(false);
		txtAttachmentName.setFocusable(false);
		txtDescription.setClickable(true);
		txtMessage.setClickable(true);
		txtAttachmentCaption.setClickable(true);
		txtAttachmentDescription.setClickable(true);
		txtAttachmentName.setClickable(true);
		// Image Photo
		imgPhoto.setOnClickListener(onClick);
		imgPhoto.setClickable(true);
		imgPhoto.setFocusable(false);
		imgPhoto.setFocusableInTouchMode(false);
		txtCommentsCount.setOnClickListener(onClick);
		txtCommentsCount.setClickable(true);
		imgViewComment.setOnClickListener(onClick);
		imgViewComment.setClickable(true);
		imgShare.setOnClickListener(onClick);
		imgShare.setClickable(true);
		txtLikesCount.setOnClickListener(onClick);
		txtLikesCount.setClickable(true);
		imgSendLike.setOnClickListener(onClick);
		imgSendLike.setClickable(true);

	}

	/**
	 * Does nothing when events is null, and ignores IDs outside the cases below. The comment count
	 * and the comment icon both go to onViewComment.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (Common.isDesignMode()) {
				Log.d("cmsp.fbphotos.view", String.format(
						"%s:onPhotoClick id=%d, postId=%s", className,
						v.getId(), share.getShare().getPostId()));
			}
			if (events != null) {
				switch (v.getId()) {
				case R.id.imgPhoto:
					events.onPhotoClick(ShareItemLayoutView.this);
					break;
				case R.id.txtCommentsCount:
				case R.id.imgViewComment:
					events.onViewComment(ShareItemLayoutView.this);
					break;
				case R.id.imgSendLike:
					events.onSendLike(ShareItemLayoutView.this);
					break;
				case R.id.imgShare:
					events.onShareClick(ShareItemLayoutView.this);
					break;
				case R.id.txtLikesCount:
					events.onViewLike(ShareItemLayoutView.this);
					break;
				}
			}
		}
	};

	private MultilineEllipseView.IEvents textEvents = new MultilineEllipseView.IEvents() {

		@Override
		public void onMoreClick(MultilineEllipseView txtView, int moreType) {
			// 在兩種顯示模式之間切換
			if (moreType == 2) {
				txtView.drawView(3);
			} else {
				txtView.drawView(2);
			}
			events.onMoreChanged(ShareItemLayoutView.this);
		}

		@Override
		public void onMoreChanged(MultilineEllipseView txtView, int oldMoreType, int newMoreType) 
		{
			// The default sits in the middle, but that does not affect matching: txtAttachmentName
			// and any unlisted ID store into More_AttachmentName.
			switch (txtView.getId()) {
			case R.id.txtDescription:
				share.More_Description = newMoreType;
				break;
			case R.id.txtMessage:
				share.More_Message = newMoreType;
				break;
			default:
				share.More_AttachmentName = newMoreType;
				break;
			case R.id.txtAttachmentCaption:
				share.More_AttachmentCaption = newMoreType;
				break;
			case R.id.txtAttachmentDescription:
				share.More_AttachmentDescription = newMoreType;
				break;
			}

		}
	};

	@Override
	public IListImageInfo getInfo() {
		return share;
	}

	@Override
	public void setViewInfo() {
		// The date colour comes from PackageUtil, based on the post's creation time.
		Calendar calendar = share.getShare().getCreatedCalendar();
		txtDateTime.setTextColor(cmsp.fbphotos.adapter.PackageUtil
				.getDateColor(app.getApplicationContext(), calendar));
		
		txtDateTime.setText(dateTool.getDayName(app, calendar));
		// Each field is capped at 3 lines and redrawn in the expand mode stored on the item, so a
		// rebind keeps what the user opened.
		txtDescription.setFontSize(fontSize).setMoreType(share.More_Description)
				.setMaxLines(3).setFullText(share.getShare().getDescription())
				.drawView();
		txtMessage.setFontSize(fontSize).setMoreType(share.More_Message).setMaxLines(3)
				.setFullText(share.getShare().getMessage()).drawView();
		txtAttachmentName.setFontSize(fontSize).setMoreType(share.More_AttachmentName)
				.setMaxLines(3).setFullText(share.getShare().getAttachmentName())
				.drawView();
		txtAttachmentCaption.setFontSize(fontSize).setMoreType(share.More_AttachmentCaption)
				.setMaxLines(3).setFullText(share.getShare().getAttachmentCaption())
				.drawView();
		txtAttachmentDescription.setFontSize(fontSize).setMoreType(share.More_AttachmentDescription)
				.setMaxLines(3).setFullText(share.getShare().getAttachmentDescription())
				.drawView();
		// The counts are filled into the format strings from resources.
		String str = String.format(app.getResources().getString(
				R.string.dg_photo_comments_count), share.getShare()
				.getCommentCount());
		txtCommentsCount.setText(str);
		str = String.format(app.getResources().getString(
				R.string.dg_photo_likes_count), share.getShare()
				.getLikeCount());
		txtLikesCount.setText(str);
		// When the user already likes the post, the icon shows like_unsend; otherwise it shows
		// like_send.
		if (share.getShare().getUserLikes()) {
			imgSendLike.setImageResource(R.drawable.like_unsend);
		} else {
			imgSendLike.setImageResource(R.drawable.like_send);
		}
		// The indicator follows the item's refreshing flag on every bind.
		setRefreshing(share.getRefreshing());

	}

	@Override
	public void setViewImage() {
		Bitmap newBitmap = null;
		// A missing or recycled bitmap cannot be drawn, so the default no-image resource is used
		// instead.
		if (share.getImage() != null && !share.getImage().isRecycled()) {
			newBitmap = share.getImage();
		} else {
			newBitmap = Common.System.getResourceImage(
					app.getApplicationContext(), R.drawable.default_no_image);
		}
		imgPhoto.setImageBitmap(newBitmap);
		// The play overlay is shown only when the media type is 2.
		if (share.getShare().getMediaType() == 2)
			imgPlayVideo.setVisibility(View.VISIBLE);
		else
			imgPlayVideo.setVisibility(View.GONE);
	}

	@Override
	public void setInfoBackColor(int backgroudId) {
		viewInfo.setBackgroundColor(backgroudId);
	}

	/**
	 * 設定外框
	 * 
	 * @param drawable
	 */
	public void setBorderColor(Drawable drawable) {
		// Draws the frame with the given drawable.
		pattern.setBackgroundDrawable(drawable);
	}

	/**
	 * 設定外框
	 * 
	 * @param backgroundId
	 */
	public void setBorderColor(int backgroundId) {
		// The argument is used as a colour value, as in setInfoBackColor.
		pattern.setBackgroundColor(backgroundId);
	}

	/**
	 * 顯示正在重新整理
	 * 
	 * @param refreshing
	 */
	public void setRefreshing(boolean refreshing) {
		// If an animation is already running, it is left as is, so repeated true calls do not
		// restart it.
		Animation animation = imgRefreshing.getAnimation();
		if (refreshing) {
			if (imgRefreshing.getVisibility() == View.GONE)
				imgRefreshing.setVisibility(View.VISIBLE);

			if (animation == null) {
				animation = AnimTool.getWaitAnimation();
				imgRefreshing.startAnimation(animation);
			}
		} else {
			// Animation.cancel exists only from API 8; on older versions clearAnimation alone
			// stops the indicator before it is hidden.
			if ((animation != null) && (android.os.Build.VERSION.SDK_INT >= 8))
				animation.cancel();
			imgRefreshing.clearAnimation();
			imgRefreshing.setAnimation(null);
			imgRefreshing.setVisibility(View.GONE);
		}

	}

	/**
	 * 事件處理程式
	 * 
	 */
	public static interface IEvents {
		/**
		 * Each callback receives this view, from which the caller can read the item through
		 * getShare or getInfo.
		 */
		void onPhotoClick(ShareItemLayoutView sender);

		void onViewComment(ShareItemLayoutView sender);

		void onViewLike(ShareItemLayoutView sender);

		void onShareClick(ShareItemLayoutView sender);

		void onSendLike(ShareItemLayoutView sender);

		void onMoreChanged(ShareItemLayoutView sender);
	}
}
