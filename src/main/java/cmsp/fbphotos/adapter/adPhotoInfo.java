/*
 * Gives one interface to the comment, like, link, name and image details of a photo backed by
 * either a dbPhoto or a dbShare. photoSource decides the cast in every getter and setter: ALBUM
 * and COMMENT treat source as a dbPhoto, and any other value treats it as a dbShare. The path
 * methods use photoSource again to choose between album, comment and share cache file names from
 * PhotoFileTool, keyed by getId.
 */
package cmsp.fbphotos.adapter;

import cmsp.fbphotos.common.PhotoFileTool;
import cmsp.fbphotos.controller.IViewCommentInfo;
import cmsp.fbphotos.controller.IViewLikeInfo;
import cmsp.fbphotos.db.dbPhoto;
import cmsp.fbphotos.db.dbShare;

public class adPhotoInfo implements IViewCommentInfo,IViewLikeInfo{
	
	/**
	 * Values for photoSource; ALBUM and COMMENT both hold a dbPhoto and differ only in which cache
	 * paths are used.
	 */
	public class PHOTO_SOURCE {		
		public static final int ALBUM =1;
		public static final int COMMENT =2;
		public static final int SHARE =3;		
	}
	
	private int photoSource;
	private Object source;
	
	public Object getSource() {
		return source;
	}
	
	/**
	 * Photos are identified by photo id and shares by post id; this id is also the key for the
	 * cache file names below.
	 */
	public String getId() {
		return (photoSource == PHOTO_SOURCE.ALBUM ||
				photoSource == PHOTO_SOURCE.COMMENT )? 
				((dbPhoto)source).getId():
				((dbShare)source).getPostId();
	}

	@Override
	public int getCommentCount() {
		return (photoSource == PHOTO_SOURCE.ALBUM ||
				photoSource == PHOTO_SOURCE.COMMENT )?
				((dbPhoto)source).getCommentCount():
				((dbShare)source).getCommentCount();
	}

	@Override
	public void setCommentCount(int count) {
		if( photoSource == PHOTO_SOURCE.ALBUM ||
				photoSource == PHOTO_SOURCE.COMMENT )
				((dbPhoto)source).setCommentCount(count);
			else
				((dbShare)source).setCommentCount(count);
	}

	@Override
	public int getLikeCount() {
		return (photoSource == PHOTO_SOURCE.ALBUM ||
				photoSource == PHOTO_SOURCE.COMMENT )?
				((dbPhoto)source).getLikeCount():
				((dbShare)source).getLikeCount();
	}

	@Override
	public void setLikeCount(int count) {
		if( photoSource == PHOTO_SOURCE.ALBUM ||
				photoSource == PHOTO_SOURCE.COMMENT )
				((dbPhoto)source).setLikeCount(count);
			else
				((dbShare)source).setLikeCount(count);		
	}

	@Override
	public void setUserLike(boolean _likes) {
		if( photoSource == PHOTO_SOURCE.ALBUM ||
				photoSource == PHOTO_SOURCE.COMMENT )
				((dbPhoto)source).setUserLikes(_likes);
			else
				((dbShare)source).setUserLikes(_likes);				
	}

	public boolean getUserLikes() {
		return (photoSource == PHOTO_SOURCE.ALBUM ||
				photoSource == PHOTO_SOURCE.COMMENT )?
				((dbPhoto)source).getUserLikes():
				((dbShare)source).getUserLikes();
	}

	public String getLink() {
		return (photoSource == PHOTO_SOURCE.ALBUM ||
				photoSource == PHOTO_SOURCE.COMMENT )?
				((dbPhoto)source).getLink() :
				((dbShare)source).getHref();
	}	

	public int getPhotoSource() {
		return photoSource;
	}
	
	public String getPictureUrl() {
		return (photoSource == PHOTO_SOURCE.ALBUM ||
				photoSource == PHOTO_SOURCE.COMMENT )?
				((dbPhoto)source).getPictureSource() :
				((dbShare)source).getImageSource();
	}
	
	public String getName() {
		if( photoSource == PHOTO_SOURCE.ALBUM ||
				photoSource == PHOTO_SOURCE.COMMENT )
				return ((dbPhoto)source).getName();
		else {
				dbShare share = ((dbShare)source);
				String name = share.getAttachmentCaption();
				// Picks the longest of caption, description and name, and a tie keeps the earlier
				// one. For example, caption "ab", description "xyz" and name "abc" give "xyz",
				// because 3 is not less than 3.
				if( name.length() < share.getAttachmentDescription().length() )
					name = share.getAttachmentDescription();
				if( name.length() < share.getAttachmentName().length() )
					name = share.getAttachmentName();
				return name;
		}
	}
	
	public String getIconFullName() {
		return (photoSource == PHOTO_SOURCE.ALBUM ? PhotoFileTool.getPhotoIconFullName(getId()) : 
				photoSource == PHOTO_SOURCE.COMMENT ? PhotoFileTool.getUserCommentsPhotoIconFullName(getId()) :
				PhotoFileTool.getShareImageFullName(getId()) ) ;
	}

	
	/**
	 * Starts at true so a failed check still asks for the image; share entries take the final
	 * branch and return false.
	 */
	public boolean mustRequestViewImage() {
		boolean result = true;
		try {
			result = photoSource == PHOTO_SOURCE.ALBUM ? 
					PhotoFileTool.MustRequestPhotoViewImage(getId()):
					photoSource == PHOTO_SOURCE.COMMENT ? 
					PhotoFileTool.MustRequestUserCommentsPhotoViewImage(getId())
					: false;
					
		} catch( Exception e ){
		}
		return result;
	}
	
	public String getViewFullName() {
		// Shares use one image file for both view and icon, so this and getIconFullName both
		// return getShareImageFullName.
		return (photoSource == PHOTO_SOURCE.ALBUM ? PhotoFileTool.getPhotoViewFullName(getId()) : 
			photoSource == PHOTO_SOURCE.COMMENT ? PhotoFileTool.getUserCommentsPhotoViewFullName(getId()) :	
			PhotoFileTool.getShareImageFullName(getId())) ;
	}	
	
	public adPhotoInfo( dbPhoto photo,int photoSrc)
	{
		// update only assigns source, so photoSource can safely be set after it.
		update(photo);	
		this.photoSource = photoSrc;
	}
	
	public adPhotoInfo( dbShare share )
	{
		update(share);	
		this.photoSource = PHOTO_SOURCE.SHARE;
	}	
	
	/**
	 * Replaces the wrapped record without changing photoSource, so the new record must be the same
	 * kind as the one before.
	 */
	public void update( dbPhoto photo )
	{
		source = photo;		
	}
	
	public void update( dbShare share )
	{
		source = share;
	}
}
