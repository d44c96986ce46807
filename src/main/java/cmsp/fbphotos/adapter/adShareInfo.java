/*
 * Wraps a dbShare post as a list entry with the same image, comment, like and refresh roles as the
 * photo entry. Counts, the like flag and the image URL are read from and written to the wrapped
 * share, so changes land in that object. The bitmap, local image path, status and refresh flag are
 * kept here. MAX_LINES and the More_ counters are public fields that this class only initialises.
 */
package cmsp.fbphotos.adapter;

import android.graphics.Bitmap;

import cmsp.fbphotos.common.fb.library.fbLibrary;
import cmsp.fbphotos.common.view.IListImageInfo;
import cmsp.fbphotos.controller.IViewCommentInfo;
import cmsp.fbphotos.controller.IViewLikeInfo;
import cmsp.fbphotos.controller.IViewRefreshing;
import cmsp.fbphotos.db.dbShare;

import java.io.File;

public class adShareInfo implements IListImageInfo, IViewCommentInfo, IViewLikeInfo, IViewRefreshing
{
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
	
	private dbShare share;
	
	public dbShare getShare()
	{
		return share;
	}
	
	/**
	 * This returns an empty string for the status-only placeholder, whose share is null. The count
	 * accessors and setters dereference share directly, so they need a real share.
	 */
	@Override
	public String getId()
	{
		return share != null ? share.getPostId() : "";
	}
	
	@Override
	public void setLikeCount(int likeCount) 
	{
		share.setLikeCount(likeCount);
	}
	
	@Override
	public int getLikeCount() 
	{
		return share.getLikeCount();
	}
	
	@Override
	public void setCommentCount(int commentCount) 
	{
		share.setCommentCount(commentCount);
	}
	
	@Override
	public int getCommentCount() 
	{
		return share.getCommentCount();
	}
	
	@Override
	public void setUserLike(boolean like)
	{
		share.setUserLikes(like);
	}
	
	private Bitmap bmpImage;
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

	private String photoFullName;	
	@Override
	public String getImageUrl() {
		return fbLibrary.changeHttps2Http(share.getImageSource());
	}
	
	@Override
	public String getImageFullName()
	{
		return photoFullName;
	}
	
	/**
	 * A missing or empty local file means the image must be fetched, and photoFullName must be set
	 * as in the data constructor.
	 */
	@Override
	public boolean MustRequestRemoteImage() {
		File f = new File(photoFullName);
		
		return !f.exists() || f.length() == 0;
	}
	
	boolean refreshing;
	@Override
	public boolean getRefreshing()
	{
		return refreshing;
	}
	@Override
	public void setRefreshing(boolean value)
	{
		refreshing = value;
	}
	
	public final static int MAX_LINES = 3;
	public int More_Description = 0;
	public int More_Message = 0;
	public int More_AttachmentCaption = 0;
	public int More_AttachmentDescription = 0;
	public int More_AttachmentName = 0;
	
	public adShareInfo(int status)
	{
		this.status = status;
		
		share = null;
	}
	
	/**
	 * The caller chooses the initial refreshing state, and status is fixed at 1 for a data entry.
	 */
	public adShareInfo(dbShare s, String photoFullName, boolean refreshing) 
	{
		share = s;
		
		this.photoFullName = photoFullName;
		
		status = 1;
		
		this.refreshing = refreshing;
	}
	
	/**
	 * This swaps the wrapped share only, so photoFullName and the bitmap stay as they were.
	 */
	public void update(dbShare share) 
	{
		this.share = share;
	}	
}
