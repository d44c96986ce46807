/*
 * Presents either an album video (dbVideo) or a shared post carrying a video (dbShare) behind one
 * set of accessors. videoSource records which kind was given to the constructor. Each accessor
 * compares videoSource with VIDEO_SOURCE.ALBUM and casts source to match, treating any other value
 * as a share. Setters write straight into the wrapped row, and the refresh flag is the only other
 * state kept here.
 */
package cmsp.fbphotos.adapter;

import cmsp.fbphotos.controller.IViewCommentInfo;
import cmsp.fbphotos.controller.IViewLikeInfo;
import cmsp.fbphotos.controller.IViewRefreshing;
import cmsp.fbphotos.db.dbShare;
import cmsp.fbphotos.db.dbVideo;

public class adVideoInfo implements IViewCommentInfo, IViewLikeInfo, IViewRefreshing
{
	/**
	 * This holds VIDEO_SOURCE.ALBUM (1) or SHARE (2) and is set only by the constructors. Callers
	 * of update must pass the same kind of row the item was built with, because every accessor
	 * casts by this value.
	 */
	private int videoSource;
	private Object source;
	
	public Object getSource()
	{
		return source;
	}
	
	public String getId()
	{
		return videoSource == VIDEO_SOURCE.ALBUM ? ((dbVideo)source).getId() : ((dbShare)source).getPostId();
	}
	
	public String getUserId()
	{
		return videoSource == VIDEO_SOURCE.ALBUM ? ((dbVideo)source).getUserId() : ((dbShare)source).getUserId();
	}

	@Override
	public int getCommentCount() 
	{
		return videoSource == VIDEO_SOURCE.ALBUM ? ((dbVideo)source).getCommentCount() : ((dbShare)source).getCommentCount();
	}

	@Override
	public void setCommentCount(int commentCount) {
		
		if (videoSource == VIDEO_SOURCE.ALBUM) {
			((dbVideo)source).setCommentCount(commentCount);
		}else {
			((dbShare)source).setCommentCount(commentCount);
		}
		
	}

	@Override
	public int getLikeCount() {
		
		return videoSource == VIDEO_SOURCE.ALBUM ? ((dbVideo)source).getLikeCount() : ((dbShare)source).getLikeCount();
		
	}

	@Override
	public void setLikeCount(int likeCount) {
		
		if (videoSource == VIDEO_SOURCE.ALBUM) {
			((dbVideo)source).setLikeCount(likeCount);
		} else {
			((dbShare)source).setLikeCount(likeCount);
		}
		
	}

	@Override
	public void setUserLike(boolean userLikes) {
		
		if (videoSource == VIDEO_SOURCE.ALBUM) {
			((dbVideo)source).setUserLikes(userLikes);
		} else {
			((dbShare)source).setUserLikes(userLikes);
		}
		
	}

	public boolean getUserLikes() {
		
		return videoSource == VIDEO_SOURCE.ALBUM ? ((dbVideo)source).getUserLikes() : ((dbShare)source).getUserLikes();
		
	}

	boolean refreshing;
	@Override
	public boolean getRefreshing() {
		
		return refreshing;
	
	}

	public String getLink()
	{
		return videoSource == VIDEO_SOURCE.ALBUM ? ((dbVideo)source).getLink() : ((dbShare)source).getHref();
	}
	
	@Override
	public void setRefreshing(boolean value) {
	
		refreshing = value;
	
	}	
	
	/**
	 * For a share there is one video source, so both this and getSrc return getVideoSource.
	 */
	public String getSrc_hq()
	{
		return videoSource == VIDEO_SOURCE.ALBUM ? ((dbVideo)source).getSrc_hq() : ((dbShare)source).getVideoSource();
	}
	
	public String getSrc()
	{
		return videoSource == VIDEO_SOURCE.ALBUM ? ((dbVideo)source).getSrc() : ((dbShare)source).getVideoSource();
	}
	
	public String getIconUrl()
	{
		return videoSource == VIDEO_SOURCE.ALBUM ? ((dbVideo)source).getThumbnailLink() : ((dbShare)source).getImageSource();
	}
	
	/**
	 * Album videos have no first name line and get null, while shares use the attachment name.
	 */
	public String getName1()
	{
		String name = null;
		
		if (videoSource == VIDEO_SOURCE.ALBUM) {
			name = null;
		}else {
			name = ((dbShare)source).getAttachmentName();
		}
		
		return name;
	}
	
	// the shorter of the two texts
	public String getName2()
	{
		String name = null;
		
		if (videoSource == VIDEO_SOURCE.ALBUM) {
			dbVideo video = ((dbVideo)source);
			// On equal lengths this picks the title. For example, title "ab" and description "cd"
			// give "ab" here, while getName3 uses > and gives "cd", so the two never return the
			// same field. Both strings must be non-null, since length is called on each.
			name = video.getTitle().length() <= video.getDescription().length() ? video.getTitle() : video.getDescription(); 	
		}else {
			dbShare share = ((dbShare)source);
			name = share.getAttachmentCaption().length() <= share.getAttachmentDescription().length() ? share.getAttachmentCaption() : share.getAttachmentDescription(); 
		}
		
		return name;
	}
	
	// the longer of the two texts
	public String getName3() {
		
		String name = null;
		
		if (videoSource == VIDEO_SOURCE.ALBUM) {
			dbVideo video = ((dbVideo)source);
			name = video.getTitle().length() > video.getDescription().length() ? video.getTitle() : video.getDescription(); 
		}else {
			dbShare share = ((dbShare)source);
			// For shares the same rule applies to caption and description, so equal lengths give
			// the description.
			name = share.getAttachmentCaption().length() > share.getAttachmentDescription().length() ? share.getAttachmentCaption() : share.getAttachmentDescription(); 
		}
		
		return name;
	}
	
	/**
	 * For album videos, this is true when the title or description is non-empty. For shares, the
	 * attachment name is checked first and must be non-null, and the caption and description are
	 * tried only when it is empty.
	 */
	public boolean hasName()
	{
		boolean isHas = false;
		if(videoSource == VIDEO_SOURCE.ALBUM)
		{
			dbVideo video = ((dbVideo)source);
			if(video.getTitle().length() != 0 || video.getDescription().length() != 0) {
				isHas = true;
			}
		} else {
			String name = getName1();
			if(name.length() != 0) {
				isHas = true;
			}else{
				dbShare share = ((dbShare)source);
				if(share.getAttachmentCaption().length() != 0 || share.getAttachmentDescription().length() != 0) {
					isHas = true;
				}
			} 
		}
		
		return isHas;
	}
	
	public int getVideoSource() {
		
		return videoSource;
		
	}
	
	/**
	 * This is an inner class used only as a holder for the two int constants compared against
	 * videoSource.
	 */
	public class VIDEO_SOURCE
	{
		public final static int ALBUM = 1;
		public final static int SHARE = 2;
	}
	
	/**
	 * update runs before videoSource is assigned, which works because update only stores the
	 * source.
	 */
	public adVideoInfo(dbVideo video, boolean refreshing)
	{
		update(video);
		this.refreshing = refreshing;
		
		videoSource = VIDEO_SOURCE.ALBUM;
	}
	
	public adVideoInfo(dbShare share, boolean refreshing)
	{
		update(share);
		this.refreshing = refreshing;
		
		videoSource = VIDEO_SOURCE.SHARE;
	}
	
	public void update(dbVideo video)
	{
		source = video;
	}
	
	public void update(dbShare share)
	{
		source = share;
	}	
}
