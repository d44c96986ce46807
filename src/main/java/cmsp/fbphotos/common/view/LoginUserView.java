/*
 * Row view for one saved login user: it shows the user's name and profile picture and passes
 * clicks to a caller-supplied IEvents handler. The main constructor inflates the layout into this
 * view and attaches one shared click listener to both the row and its delete button. It then fills
 * in the name and the picture. The picture is the cached local icon unless PhotoFileTool says it
 * must be requested. In that case a default picture chosen by the user's sex is shown, and any
 * loading failure also falls back to that default.
 */
package cmsp.fbphotos.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cmsp.fbphotos.common.CommonApplication;
import cmsp.fbphotos.common.ImageTool;
import cmsp.fbphotos.common.PhotoFileTool;
import cmsp.fbphotos.common.R;
import cmsp.fbphotos.common.exception.DebugException;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.fb.model.LoginUserInfo;

public class LoginUserView extends LinearLayout {
	private LoginUserInfo user;
	private LinearLayout pattern;
	private CustomImageView imgProfile;
	private TextView txtUserName;
	private ImageButton btnDelete;
	
	/**
	 * Package-private so LoginUserViewClick can read it; when null, clicks do nothing.
	 */
	IEvents events;
	private CommonApplication app;
	/**
	 * Created in the field initializer, so it already exists when initView attaches it.
	 */
	private OnClickListener onClick = new LoginUserViewClick(this);
	
	public interface IEvents {
		public void onDeleteClick(LoginUserView v);
		public void onLoginClick(LoginUserView v);
	}
	
	public LoginUserInfo getUser()
	{
		return this.user;
	}
	
	public LoginUserView(CommonApplication _app, ImageView.ScaleType tp, LoginUserInfo _user, IEvents e) {
        // The view and its inflater both use the application context, not an activity context.
        super(_app.getApplicationContext());
        app = _app;
        user = _user;
        events = e;

		// initView must run first, because setViewInfo and setViewImage write into the child views
		// it looks up.
		initView(tp);
		setViewInfo();
		setViewImage();
    }
	
	private void initView(ImageView.ScaleType tp)
	{
		LayoutInflater inflater = (LayoutInflater) app.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View root = inflater.inflate(R.layout.view_login_user, this);
		
		pattern = (LinearLayout)root.findViewById(R.id.view_Pattern);
		btnDelete = (ImageButton)root.findViewById(R.id.btnDelete);
		txtUserName = (TextView)root.findViewById(R.id.txtUserName);
		imgProfile = (CustomImageView)root.findViewById(R.id.imgProfile);
		
		btnDelete.setClickable(true);
		btnDelete.setOnClickListener(onClick);
		this.setClickable(true);
		this.setOnClickListener(onClick);
		imgProfile.setScaleType(tp);
	}

	/**
	 * Constructor for inflation from XML; it only calls super, leaving user, app and the child
	 * views null, so setViewInfo, setViewImage and setBorderColor need the other constructor.
	 */
	public LoginUserView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public void setViewInfo()
	{
		txtUserName.setText(user.name);
	}
	
	public void setViewImage()
	{
		Bitmap bmp;
		
		try
		{
			if (PhotoFileTool.MustRequestProfilePicture(null, user.id))
			{
				// Only the exact string "male" selects the male default; any other value, such as
				// "female", selects the other one.
				bmp = ImageTool.getProfilePicture(app.getApplicationContext(), user.sex.equals("male"));
			}
			else
			{
				String fullname = PhotoFileTool.getProfileIconFullName(user.id);
				
				bmp = ImageTool.getLocalImage(fullname, app);
			}
		}
		catch (Exception e)
		{
			// The failure is reported, then the default picture is shown in place of the missing
			// icon.
			exceptionTool.ignoreException(app, new DebugException(e), null, false);
			bmp = ImageTool.getProfilePicture(app.getApplicationContext(), user.sex.equals("male"));
		}
		
		imgProfile.setImageBitmap(bmp);
	}
	
	public void setBorderColor(int color)
	{
		// The border comes from the background of the inner pattern layout, not of this view.
		pattern.setBackgroundColor(color);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
	}
}
