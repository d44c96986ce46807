/*
 * A list entry for a user's profile picture, holding the dbUser, the local icon path and the
 * loaded bitmap. The picture URL is built from the user id, and PhotoFileTool decides from the
 * album database whether a download is needed.
 */
package cmsp.fbphotos.adapter;

import android.graphics.Bitmap;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.PhotoFileTool;
import cmsp.fbphotos.common.view.IBitmap;
import cmsp.fbphotos.common.view.IListImageInfo;
import cmsp.fbphotos.db.dbUser;

public class adUserInfo implements IBitmap, IListImageInfo
{
	private dbUser source;
	private Bitmap bmpImage;
	private String iconFullName;
	private String id;
	private int status;
	
	@Override
	public int getStatus()
	{
		return status;
	}
	@Override
	public void setStatus(int status)
	{
		this.status = status;
	}
	
	public dbUser getSource()
	{
		return source;
	}
	
	@Override
	public String getId()
	{
		return id;
	}
	
	@Override
	public String getImageFullName()
	{
		return iconFullName;
	}
	
	/**
	 * The id comes from the current source, which update can replace, while getId returns the id
	 * captured at construction; source must be non-null.
	 */
	@Override
	public String getImageUrl()
	{
		return "http://graph.facebook.com/" + source.getId() + "/picture?type=normal";
	}
	
	/**
	 * This starts at true, so if the database lookup throws, the picture is fetched rather than
	 * skipped, after the stack trace is printed.
	 */
	@Override
	public boolean MustRequestRemoteImage() 
	{
		boolean ret = true;
		
		try {
			ret = PhotoFileTool.MustRequestProfilePicture( Common.getDBHelper().opAlbum(), source.getId() );
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	@Override
	public Bitmap getImage()
	{
		return bmpImage;		
	}
	@Override
	public void setImage(Bitmap bmp)
	{
		bmpImage = bmp;
	}
	
	@Override
	public synchronized void releaseBitmap()
	{	
		if (bmpImage != null && !bmpImage.isRecycled()) 
		{
			bmpImage.recycle();
		}
		bmpImage = null;
	}
	
	/**
	 * Placeholder entry with an empty id and a null source, so getImageUrl and
	 * MustRequestRemoteImage cannot be used on it.
	 */
	public adUserInfo(int status)
	{
		source = null;
		id = "";
		
		this.status = status;
	}
	
	public adUserInfo(dbUser user, String iconFullName)
	{
		source = user;
		
		id = user.getId();
		
		this.iconFullName = iconFullName;
		
		bmpImage = null;
		
		status = 1;
	}
	
	public void update(dbUser user)
	{
		source = user;
	}
}
