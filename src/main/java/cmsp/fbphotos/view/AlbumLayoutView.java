/*
 * Shows one album as a tile with a cover image, the album name, an item count and a colored date
 * label, all read from an adAlbumInfo. The app-based constructor inflates layout_display_album
 * into this view and looks up every child control. It then calls setViewInfo and setViewImage.
 * setAlbum makes the same two calls after swapping the album, so both always read the current
 * album field. setBorderColor and setInfoBackColor only recolor backgrounds, which callers can use
 * to mark a selected tile.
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
import android.widget.TableRow;
import android.widget.TextView;

import cmsp.fbphotos.R;
import cmsp.fbphotos.adapter.PackageUtil;
import cmsp.fbphotos.adapter.adAlbumInfo;
import cmsp.fbphotos.appMain;
import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.dateTool;
import cmsp.fbphotos.common.view.CustomImageView;
import cmsp.fbphotos.common.view.IListImageInfo;

import java.util.Calendar;

public class AlbumLayoutView extends LinearLayout implements ISelectView
{
	/**
	 * Supplies the application context for inflation and resources, and is passed to the cover
	 * image view and the date helpers.
	 */
	private appMain app;

	private TableLayout pattern;

	private TextView txtPhotoCount;
	private TextView txtVideoCount;
	private TableRow rowPhoto;
	private TableRow rowVideo;
	private TextView txtName;
	private TextView txtPhotoDate;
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
	 * album must be non-null, because the two fill calls at the end of the constructor read it
	 * straight away.
	 */
	public AlbumLayoutView(appMain app, int position, adAlbumInfo album)
	{
		super(app.getApplicationContext());
		this.app = app;
		this.album = album;
		
		LayoutInflater inflater = (LayoutInflater) app.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.layout_display_album, this);
		//  find control
		pattern = (TableLayout)view.findViewById(R.id.layPattern_DisplayAlbum);
		viewInfo = (TableLayout)view.findViewById(R.id.layInfor_DisplayAlbum);
		imgCoverPhoto = (CustomImageView)view.findViewById(R.id.imgProfiles_DisplayAlbum);
		imgCoverPhoto.setAppMain(app);
		txtName = (TextView)view.findViewById(R.id.txtName_DisplayAlbum);
		rowPhoto = (TableRow)view.findViewById(R.id.rowPhoto_DisplayAlbum); 
		txtPhotoCount = (TextView)view.findViewById(R.id.txtPhotoCount_DisplayAlbum);
		rowVideo = (TableRow)view.findViewById(R.id.rowVideo_DisplayAlbum); 
		txtVideoCount = (TextView)view.findViewById(R.id.txtVideoCount_DisplayAlbum);
		txtPhotoDate= (TextView)view.findViewById(R.id.txtPhotoDate_DisplayAlbum);
		
		// Position 0 uses FIT_CENTER so the whole cover fits inside the frame. Every other
		// position uses CENTER_CROP, which fills the frame and trims the edges.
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
		this.txtName.setText(this.album.getName());
		// The count is shown as an absolute value, so a child count of -5 displays as 5.
		String count = Integer.toString(Math.abs(this.album.getChildCount()));
		// An album whose id is "0" shows its count in the video row and hides the photo row. Every
		// other id does the reverse. The hidden row's text is cleared so a reused tile keeps no
		// stale number.
		if(this.album.getId().equals("0"))
		{
			rowVideo.setVisibility(View.VISIBLE);
			txtVideoCount.setText(count);
			rowPhoto.setVisibility(View.GONE);
			txtPhotoCount.setText("");
		}
		else
		{
			rowVideo.setVisibility(View.GONE);
			txtVideoCount.setText("");
			rowPhoto.setVisibility(View.VISIBLE);
			txtPhotoCount.setText(count);
		}
		
		// The same last date sets both the text color, which PackageUtil.getDateColor picks, and
		// the day-name text.
		Calendar created_time = this.album.getLastDate();
		txtPhotoDate.setTextColor(PackageUtil.getDateColor(app.getApplicationContext(), created_time));
		txtPhotoDate.setText(dateTool.getDayName(app, created_time)); 
	}
	//  Set the view image
	public void setViewImage()
	{
		Bitmap cover_photo;
		// A missing or recycled bitmap cannot be drawn, so a bundled placeholder is used instead.
		if (this.album.getImage() == null || this.album.getImage().isRecycled())
		{
			// Any nonzero child count, positive or negative, shows the waiting image. Only a count
			// of exactly 0 shows the empty image.
			if (album.getChildCount() < 0)
				cover_photo = Common.System.getResourceImage(app.getApplicationContext(), R.drawable.img_wait);
		    else if (album.getChildCount() > 0)
				cover_photo = Common.System.getResourceImage(app.getApplicationContext(), R.drawable.img_wait);
			else
				cover_photo = Common.System.getResourceImage(app.getApplicationContext(), R.drawable.img_empty);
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
	 * Used when the view is built from XML. It inflates nothing, so the control fields stay null
	 * and the fill and color methods must not be called on such an instance.
	 */
	public AlbumLayoutView(Context context, AttributeSet attrs)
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
