/*
 * Shows one shared album as a tile with a cover image, the share name, a description and a colored
 * date label. The app-based constructor inflates layout_display_albumshares, looks up the child
 * controls, then fills the text with setViewInfo and the image with setViewImage. setAlbum repeats
 * those two calls after replacing the album. The album it holds must be a share album, because
 * setViewInfo reads a description that only adAlbumShareInfo provides.
 */
package cmsp.fbphotos.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import cmsp.fbphotos.R;
import cmsp.fbphotos.adapter.PackageUtil;
import cmsp.fbphotos.adapter.adAlbumInfo;
import cmsp.fbphotos.adapter.adAlbumShareInfo;
import cmsp.fbphotos.appMain;
import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.dateTool;
import cmsp.fbphotos.common.view.CustomImageView;
import cmsp.fbphotos.common.view.IListImageInfo;

import java.util.Calendar;

public class AlbumShareLayoutView extends LinearLayout implements ISelectView
{
	private appMain app;

	private TableLayout pattern;

	private TextView txtShareName;
	private TextView txtShareDate;
	private TextView txtShareDescription;
	private CustomImageView imgCoverPhoto;
	private TableLayout viewInfo;

	private adAlbumInfo album;
	public adAlbumInfo getAlbum()
	{
		return album;
	}
	
	public void setAlbum(adAlbumInfo album)
	{
		this.album = album;
		this.setViewInfo();
		this.setViewImage();
	}
	
	/**
	 * album must be non-null and must be an adAlbumShareInfo, because both fill calls run before
	 * the constructor returns.
	 */
	public AlbumShareLayoutView(appMain app, int position, adAlbumInfo album)
	{
		super(app.getApplicationContext());
		this.app = app;
		this.album = album;
		
		LayoutInflater inflater = (LayoutInflater) app.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.layout_display_albumshares, this);
		//  find control
		pattern = (TableLayout)view.findViewById(R.id.layPattern_DisplayAlbumShare);
		viewInfo = (TableLayout)view.findViewById(R.id.layInfor_DisplayAlbum);
		imgCoverPhoto = (CustomImageView)view.findViewById(R.id.imgProfiles_DisplayAlbumShare);
		imgCoverPhoto.setAppMain(app);
		txtShareName = (TextView)view.findViewById(R.id.txtShareName_DisplayAlbumShare);
		txtShareDate = (TextView)view.findViewById(R.id.txtShareDate_DisplayAlbumShare);
		txtShareDescription = (TextView)view.findViewById(R.id.txtShareDescription_DisplayAlbumShare);
		
		// Position 0 fits the whole cover with FIT_CENTER. Every other position fills the frame
		// with CENTER_CROP.
		if (position == 0)
			this.imgCoverPhoto.setScaleType(ImageView.ScaleType.FIT_CENTER);
		else
			this.imgCoverPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);

		this.setViewInfo();
		this.setViewImage();
	}

	public IListImageInfo getInfo()
	{
		return this.album;
	}
	//  Set the view information
	public void setViewInfo()
	{
		String share_name = this.album.getName();
		// If the album is not an adAlbumShareInfo, this cast throws ClassCastException. Both the
		// constructor and setAlbum reach this line.
		String share_description = ((adAlbumShareInfo)this.album).getDescription();
		this.txtShareName.setText(share_name);
		this.txtShareDescription.setText(share_description);
		
		// The last date drives both the color from PackageUtil.getDateColor and the day-name text.
		Calendar created_time = this.album.getLastDate();
		txtShareDate.setTextColor(PackageUtil.getDateColor(app.getApplicationContext(), created_time));
		txtShareDate.setText(dateTool.getDayName(app, created_time)); 
	}
	//  Set the view image
	public void setViewImage()
	{
		Bitmap cover_photo;
		// When no drawable bitmap is present, this tile always falls back to the waiting image,
		// whatever the child count.
		if (this.album.getImage() == null || this.album.getImage().isRecycled())
		{
			cover_photo = Common.System.getResourceImage(app.getApplicationContext(), R.drawable.img_wait);
		}
		else
		{
			cover_photo = this.album.getImage();
		}
		this.imgCoverPhoto.setImageBitmap(cover_photo);
	}
	//  A border color
	public void setBorderColor(int color)
	{
		this.pattern.setBackgroundColor(color);
	}
	//  A Information color background
	public void setInfoBackColor(int color)
	{
		this.viewInfo.setBackgroundColor(color);
	}
	
	/**
	 * The XML constructor inflates nothing, so every control field stays null here.
	 */
	public AlbumShareLayoutView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	//  Lays out the children once the view's size and position are assigned
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
	}

}
