/*
 * Shows one user row with a profile image and a name. The constructor inflates layout_display_like
 * and looks up the controls. It holds no data object, so the owner pushes the image, name and
 * background colors through the setters after construction.
 */
package cmsp.fbphotos.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cmsp.fbphotos.R;

public class LikeLayoutView extends TableLayout
{
	/**
	 * Converts a width of 300 at the 160-dpi baseline into pixels using the screen's horizontal
	 * density. For example, with an xdpi of 320 the result is 300 * 2 = 600.
	 */
	public static float getMinimumWidth(Configuration config, DisplayMetrics metrics)
	{
		float mms = 300;
		return mms * (metrics.xdpi / (float)160.0);
	}
	
	
	private ImageView imgProfiles;
	private TextView txtUserName;
	private TableLayout layInfo;
	private TableRow imgBackcolor;
	
	
	public LikeLayoutView(Context context, int position)
	{
		super(context);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.layout_display_like, this);

		//  find control
		imgProfiles = (ImageView)view.findViewById(R.id.imgProfiles_DisplayLike);
		txtUserName = (TextView)view.findViewById(R.id.txtUserName_DisplayLike);
		layInfo = (TableLayout)view.findViewById(R.id.layInfo_DisplayLike);
		imgBackcolor = (TableRow)view.findViewById(R.id.imgBackcolor_DisplayLike);
		
		// Position 0 fits the whole profile image with FIT_CENTER. Every other position crops it
		// with CENTER_CROP.
		if (position == 0)
			this.imgProfiles.setScaleType(ImageView.ScaleType.FIT_CENTER);
		else
			this.imgProfiles.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}
	
	/**
	 * The XML constructor inflates nothing, so the image, name and color setters would find null
	 * controls.
	 */
	public LikeLayoutView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	
	public void setImage(Bitmap bitmap)
	{
		this.imgProfiles.setImageBitmap(bitmap);
	}
	
	public void setUserName(CharSequence name)
	{
		this.txtUserName.setText(name);
		// The explicit invalidate asks for a redraw right after the name changes.
		this.txtUserName.invalidate();
	}
	
	public void setInfoBackcolor(int color)
	{
		this.layInfo.setBackgroundColor(color);
	}
	
	public void setImageBackcolor(int color)
	{
		this.imgBackcolor.setBackgroundColor(color);
	}
	
	
	//  Lays out the children once the view's size and position are assigned
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
	}
}
