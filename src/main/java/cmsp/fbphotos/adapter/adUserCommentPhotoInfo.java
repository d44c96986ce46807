/*
 * A photo list entry that also carries the user's comment record, reporting the photo id and the
 * comment time through IRequestPhotoAfterComment.
 */
package cmsp.fbphotos.adapter;

import cmsp.fbphotos.common.fb.model.IRequestPhotoAfterComment;
import cmsp.fbphotos.db.dbPhoto;
import cmsp.fbphotos.db.dbPhotoUserComment;

public class adUserCommentPhotoInfo extends adPhotoListItem implements IRequestPhotoAfterComment
{
	private dbPhotoUserComment commentInfo;	
	public dbPhotoUserComment getCommentInfo() 
	{
		return commentInfo;
	}
	public void setCommentInfo(dbPhotoUserComment value) 
	{
		commentInfo = value;
	}
	
	public adUserCommentPhotoInfo(dbPhotoUserComment comment, dbPhoto photo, String photoFullName)
	{
		super(photo, photoFullName);
		
		this.commentInfo = comment;		
	}

	@Override
	public String getPhotoId() 
	{
		return super.getId();
	}

	/**
	 * This reads from commentInfo, which the constructor or setCommentInfo must have set to a
	 * non-null record.
	 */
	@Override
	public long getUserCommentsTime()
	{
		return commentInfo.getUserCommentsTime();	
	}

}
