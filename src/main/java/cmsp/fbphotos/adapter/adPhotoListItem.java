/*
 * Wraps a database photo or video row as one list entry. The entry holds its thumbnail bitmap,
 * comment and like counts, whether the user likes it, and a refresh flag. Both data constructors
 * copy the display fields through the private update helper and set status to 1. The int
 * constructor only sets a status and an empty id. The public update overloads replace the source
 * and display fields but keep the id, icon URL and icon path fixed at construction.
 */
package cmsp.fbphotos.adapter;

import android.graphics.Bitmap;

import cmsp.fbphotos.common.fb.library.fbLibrary;
import cmsp.fbphotos.common.view.IListImageInfo;
import cmsp.fbphotos.controller.IViewCommentInfo;
import cmsp.fbphotos.controller.IViewLikeInfo;
import cmsp.fbphotos.controller.IViewRefreshing;
import cmsp.fbphotos.db.dbPhoto;
import cmsp.fbphotos.db.dbVideo;

import java.io.File;
import java.util.Calendar;

public class adPhotoListItem
	implements IListImageInfo, IViewCommentInfo, IViewLikeInfo, IViewRefreshing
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
	
	private Object source;
	
	public Object getSource()
	{
		return source;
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
	/**
	 * Synchronized on this item, so concurrent releases run one at a time. The not-recycled check
	 * keeps a second call from recycling again, and nulling the field makes getImage return null
	 * afterwards.
	 */
	@Override
	public synchronized void releaseBitmap()
	{	
		if (bmpImage != null && !bmpImage.isRecycled()) 
		{
			bmpImage.recycle();
		}
		bmpImage = null;
	}

	//	implement IListImageInfo area
	private String id;
	@Override
	public String getId()
	{
		return id;
	}
	
	private String name;
	public String getName()
	{
		return name;
	}
	
	private String iconUrl;
	/**
	 * The stored iconUrl is kept as given, and the conversion through fbLibrary.changeHttps2Http
	 * happens on every call.
	 */
	@Override
	public String getImageUrl()
	{
		return fbLibrary.changeHttps2Http(iconUrl);
	}
	
	private String iconFullName;
	@Override
	public String getImageFullName()
	{
		return iconFullName;
	}

	/**
	 * A missing file and a zero-length file both count as needing a download, so an empty leftover
	 * file is fetched again. This needs iconFullName, which the status-only constructor leaves
	 * null.
	 */
	@Override
	public boolean MustRequestRemoteImage()
	{
		File f = new File(iconFullName);
		
		return !f.exists() || f.length() == 0;
	}
	
	//	implement IViewCommentInfo area
	private int CommentCount;
	@Override
	public int getCommentCount()
	{
		return CommentCount;
	}	
	@Override
	public void setCommentCount(int value)
	{
		CommentCount = value;
	}
	
	//	implement IViewLikeInfo area
	private int LikeCount;
	@Override
	public int getLikeCount()
	{
		return LikeCount;
	}
	@Override
	public void setLikeCount(int value)
	{
		LikeCount = value;
	}
	
	private boolean UserLikes;
	public boolean getUserLikes()
	{
		return UserLikes;
	}
	@Override
	public void setUserLike(boolean value)
	{
		UserLikes = value;
	}
	
	private Calendar lastDate;
	public Calendar getLastDate()
	{
		return lastDate;
	}
	
	//	implement IViewRefreshing area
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
	
	/**
	 * Placeholder entry with only status and an empty id, while name, source, icon URL and path
	 * stay null.
	 */
	public adPhotoListItem(int status)
	{
		this.status = status;
		id = "";
	}
	public adPhotoListItem(dbPhoto photo, String iconFullName)
	{
		source = photo;
		
		id = photo.getId();
		update(photo.getName(), photo.getCommentCount(), photo.getLikeCount(), 
				photo.getUserLikes(), photo.getUpdateCalendar());
		
		iconUrl = photo.getIconSource();
		this.iconFullName = iconFullName;
		
		bmpImage = null;
		
		refreshing = false;
		
		status = 1;
	}
	/**
	 * Unlike the photo constructor, this does not assign refreshing, which keeps the field default
	 * false.
	 */
	public adPhotoListItem(dbVideo video, String iconFullName)
	{
		source = video;
		
		id = video.getId();
		// fall back to the description when the video has no title
		update(!(video.getTitle() == null || video.getTitle().equals("")) ? video.getTitle() : video.getDescription(), video.getCommentCount(), video.getLikeCount(),
				video.getUserLikes(), video.getUpdateCalendar());
		
		iconUrl = video.getThumbnailLink();
		this.iconFullName = iconFullName;
		
		bmpImage = null;
		
		status = 1;
	}
	
	public void update(dbPhoto photo)
	{
		source = photo;
		
		update(photo.getName(), photo.getCommentCount(), photo.getLikeCount(), 
				photo.getUserLikes(), photo.getUpdateCalendar());
	}
	public void update(dbVideo video)
	{
		source = video;
		// The title is checked for null before equals, so a null title also falls back to the
		// description.
		update(!(video.getTitle() == null || video.getTitle().equals("")) ? video.getTitle() : video.getDescription(), video.getCommentCount(), video.getLikeCount(),
				video.getUserLikes(), video.getUpdateCalendar());
	}
	/**
	 * This is the shared copy of display fields used by both constructors and both public update
	 * overloads, and the looks argument is stored as UserLikes.
	 */
	private void update(String name, int comment, int like, boolean looks, Calendar date) 
	{
		this.name = name;
		CommentCount = comment;
		LikeCount = like;
		UserLikes = looks;
		
		lastDate = date;
	}
}
