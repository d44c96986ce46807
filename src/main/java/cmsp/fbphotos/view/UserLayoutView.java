/*
 * Inflates one friend's tile and fills it from an adUserInfo: name, photo and video counts, latest
 * date, beloved mark, share row and a spinning refresh icon. The full constructor wires the video
 * and share rows to IEvents callbacks, and the appMain-only constructor shows placeholders.
 * setViewInfo and setViewImage can be called again to refresh the tile after the user's data or
 * picture changes.
 */
package cmsp.fbphotos.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cmsp.fbphotos.R;
import cmsp.fbphotos.adapter.PackageUtil;
import cmsp.fbphotos.adapter.adUserInfo;
import cmsp.fbphotos.appMain;
import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.ImageTool;
import cmsp.fbphotos.common.dateTool;
import cmsp.fbphotos.common.view.CustomImageView;
import cmsp.fbphotos.common.view.IListImageInfo;
import cmsp.fbphotos.db.dbUser;
import cmsp.fbphotos.db.enGenderType;
import cmsp.fbphotos.util.AnimTool;

import java.util.Calendar;

/**
 * 好友清單的單一好友顯示物件
 */
public class UserLayoutView extends LinearLayout implements ISelectView
{
	private appMain app;
	private adUserInfo user;
	IEvents events;

	private TableLayout pattern;
	private TableLayout viewInfo;
	private CustomImageView imgProfile;
	private TextView txtName;
	private TextView txtPhotoCount;
	private TableRow rowVideo;
	private TextView txtVideoCount;
	private TableRow rowShare;
	private TextView txtDate;
	private ImageView imgBeloved;
	private ImageView imgRefreshing;

	/**
	 * One listener serves both rows and dispatches by view id; clicks are ignored when no events
	 * receiver was given.
	 */
	private View.OnClickListener onClick = new View.OnClickListener()
	{
		public void onClick(View view)
		{
			if (events != null)
			{
				if (view.getId() == R.id.rowVideo_DisplayUser)
					events.onVideoClick(UserLayoutView.this);
				else if (view.getId() == R.id.rowShare_DisplayUser)
					events.onShareClick(UserLayoutView.this);
			}
		}
	};

	public adUserInfo getUser()
	{
		return user;
	}

	/**
	 * Placeholder tile with no user or events: getUser and getInfo return null, and the rows get
	 * no click listener.
	 */
	public UserLayoutView(appMain app)
	{
		super(app.getApplicationContext());
		this.app = app;

		initView(Common.PICTURE_SCALE_TYPE.INSIDE);

		imgProfile.setImageBitmap(Common.System.getResourceImage(app.getApplicationContext(), R.drawable.unknow));
		txtName.setText("unknown");
		txtPhotoCount.setText("?");
		txtVideoCount.setText("?");
		txtDate.setTextColor(app.getResources().getColor(R.color.mistyrose));
		txtDate.setText("????/??/?? ??:??");
		imgBeloved.setVisibility(View.GONE);

		setBorderColor(app.getResources().getColor(R.color.mintcream));
		setRefreshing(false);
	}

	public UserLayoutView(appMain app, int pictureScaleType, adUserInfo user, IEvents events)
	{
		super(app.getApplicationContext());
		this.app = app;
		this.user = user;
		this.events = events;

		initView(pictureScaleType);

		setViewInfo();
		setViewImage();

		rowVideo.setClickable(true);
		rowVideo.setOnClickListener(onClick);
		rowShare.setClickable(true);
		rowShare.setOnClickListener(onClick);
	}

	/**
	 * This constructor does not call initView, so app and every child field stay null; only the
	 * two appMain constructors build the tile.
	 */
	public UserLayoutView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	private void initView(int pictureScaleType)
	{
		// Inflating with this as root attaches the layout's views to this LinearLayout; app must
		// be set first because it supplies the context.
		LayoutInflater inflater = (LayoutInflater) app.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.layout_display_user, this);

		pattern = (TableLayout) view.findViewById(R.id.layPattern_DisplayUser);
		viewInfo = (TableLayout) view.findViewById(R.id.layInfor_DisplayUser);
		imgProfile = (CustomImageView) view.findViewById(R.id.imgProfiles_DisplayUser);
		imgProfile.setAppMain(app);
		txtName = (TextView) view.findViewById(R.id.txtName_DisplayUser);
		txtPhotoCount = (TextView) view.findViewById(R.id.txtPhotoCount_DisplayUser);
		rowVideo = (TableRow) view.findViewById(R.id.rowVideo_DisplayUser);
		txtVideoCount = (TextView) view.findViewById(R.id.txtVideoCount_DisplayUser);
		rowShare = (TableRow) view.findViewById(R.id.rowShare_DisplayUser);
		txtDate = (TextView) view.findViewById(R.id.txtDate_DisplayUser);
		imgBeloved = (ImageView) view.findViewById(R.id.imgBeloved_DisplayUser);
		imgRefreshing = (ImageView) view.findViewById(R.id.imgRefreshing_DisplayUser);

		// INSIDE fits the whole picture in the frame; any other value crops it to fill.
		if (pictureScaleType == Common.PICTURE_SCALE_TYPE.INSIDE)
			imgProfile.setScaleType(ImageView.ScaleType.FIT_CENTER);
		else
			imgProfile.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}

	public IListImageInfo getInfo()
	{
		return user;
	}

	//  名稱、相片數、影片數、最後更新日期、追蹤等級
	public void setViewInfo()
	{
		dbUser source = user.getSource();
		txtName.setText(source.getName());
		// A negative count means unknown: -1 shows "?", while 0 shows "0".
		txtPhotoCount.setText(source.getPhotoCount() < 0 ? "?" : Integer.toString(source.getPhotoCount()));
		txtVideoCount.setText(source.getVideoCount() < 0 ? "?" : Integer.toString(source.getVideoCount()));

		Calendar lastDate = source.getMaxLastDateCalendar();
		if (lastDate != null)
		{
			txtDate.setTextColor(PackageUtil.getDateColor(app.getApplicationContext(), lastDate));
			txtDate.setText(dateTool.getDayName(app, lastDate));
		}
		else
		{
			// With no date the text is cleared but keeps its previous color.
			txtDate.setText("");
		}

		imgBeloved.setVisibility(source.getBeloved() != 0 ? View.VISIBLE : View.GONE);
		rowShare.setVisibility(source.getLastShareCalendar() != null ? View.VISIBLE : View.GONE);
		// The spinner runs whenever the user's refresh time differs from app.getStartupTime().
		setRefreshing(source.getRefreshTime() != app.getStartupTime());
	}

	//  大頭貼,尚未取得時使用性別預設圖
	public void setViewImage()
	{
		Bitmap bmp = user.getImage();
		// A missing or recycled bitmap is replaced by a gender default picture; any gender other
		// than male gets the non-male default.
		if (bmp == null || bmp.isRecycled())
			bmp = ImageTool.getProfilePicture(app.getApplicationContext(), user.getSource().getGender() == enGenderType.male);
		imgProfile.setImageBitmap(bmp);
	}

	public void setBorderColor(int color)
	{
		pattern.setBackgroundColor(color);
	}

	public void setInfoBackColor(int color)
	{
		viewInfo.setBackgroundColor(color);
	}

	public void setRefreshing(boolean refreshing)
	{
		// Repeat calls do no harm: showing keeps a running animation instead of restarting it, and
		// hiding clears it whether or not one was running.
		Animation anim = imgRefreshing.getAnimation();
		if (refreshing)
		{
			if (imgRefreshing.getVisibility() == View.GONE)
				imgRefreshing.setVisibility(View.VISIBLE);
			if (anim == null)
				imgRefreshing.startAnimation(AnimTool.getWaitAnimation());
		}
		else
		{
			// Animation.cancel exists only from API 8, hence the version check; clearAnimation and
			// setAnimation(null) still detach the animation on older devices.
			if (anim != null && Build.VERSION.SDK_INT >= 8)
				anim.cancel();
			imgRefreshing.clearAnimation();
			imgRefreshing.setAnimation(null);
			imgRefreshing.setVisibility(View.GONE);
		}
	}

	public interface IEvents
	{
		void onVideoClick(UserLayoutView sender);
		void onShareClick(UserLayoutView sender);
	}
}
