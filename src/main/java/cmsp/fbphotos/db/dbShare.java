/*
 * Models one stored share post: its text, counts, like flag, creation time, link and attachment
 * details, and its media and video fields. A record is filled from a database cursor, from fetched
 * FqlShareInfo, or from another record. It is written back as ContentValues keyed by the integer
 * _Id. When taking fetched info, a source type is reduced to 0 or 1 and a media type to 1 or 2,
 * and video details are kept only outside media type 1. IsDifferent compares a stored record
 * against fetched info to decide whether it needs rewriting.
 */
package cmsp.fbphotos.db;

import android.content.ContentValues;
import android.database.Cursor;

import cmsp.fbphotos.common.dateTool;
import cmsp.fbphotos.common.fb.model.FqlShareInfo;

import java.util.Calendar;

public class dbShare extends BaseRecord implements IRecord, IDeleted, IAdded, IUpdated {

	// /////////////////////////////////////////////////////////////////////////////////////////
	// Variables
	// /////////////////////////////////////////////////////////////////////////////////////////
	private int _Id;
	
	protected String PostId;
	/**
	 * The empty-string defaults stay in place for a fetched record whose fields are not assigned,
	 * such as VideoSource when the media type is 1.
	 */
	protected String Description = "";
	protected String Message = "";
	protected int LikeCount;
	protected int CommentCount;
	/**
	 * Stored in the database as a number and read back as true for any nonzero value.
	 */
	protected boolean UserLikes;
	/**
	 * Held in milliseconds, from Calendar.getTimeInMillis, unlike the Unix time used by the
	 * comment records.
	 */
	protected long CreatedTime;
	protected String ImageSource;
	protected String Href;
	
	/**
	 * Only 0 or 1 is assigned when the record is built from fetched info.
	 */
	protected int SourceType;
	/**
	 * Only 1 or 2 is assigned when the record is built from fetched info.
	 */
	protected int MediaType;
	protected String AttachmentName = "";
	protected String VideoSource = "";
	protected String AttachmentCaption = "";
	protected String AttachmentDescription = "";
	protected String VideoLength = "";
	protected String UserId;
	private long RefreshTime;
	
	public String getPostId() { return PostId; }
	public String getDescription() { return Description; }
	public String getMessage() { return Message; }
	public int getLikeCount() { return LikeCount; }
	public void setLikeCount(int likeCount) { LikeCount=likeCount; }
	public int getCommentCount() { return CommentCount; }
	public void setCommentCount(int commentCount) { CommentCount=commentCount; }
	public void setUserLikes(boolean userLikes) { UserLikes=userLikes; }
	public boolean getUserLikes() { return UserLikes; }
	public long getCreatedTime() { return CreatedTime; }
	public Calendar getCreatedCalendar() { return dateTool.getCalendarFromTimeMillis(CreatedTime); }
	public String getImageSource() { return ImageSource; }
	public String getHref() { return Href; }
	public int getSourceType() { return SourceType; }
	public int getMediaType() { return MediaType; }
	public String getAttachmentName() { return AttachmentName; }
	public String getVideoSource() { return VideoSource; }
	public String getAttachmentCaption() { return AttachmentCaption; }
	public String getAttachmentDescription() { return AttachmentDescription; }
	public String getVideoLength() { return VideoLength; }
	public String getUserId() { return UserId; }
	/**
	 * Stores the given total directly as RefreshTime, which getRefreshTime returns.
	 */
	public void setRefreshing(long total) { RefreshTime = total; }
	public long getRefreshTime() { return RefreshTime; }
	
	// /////////////////////////////////////////////////////////////////////////////////////////
	// Basic Constructor
	// /////////////////////////////////////////////////////////////////////////////////////////
	protected dbShare(Cursor cursor) {
		super(cursor);
		
		// The first cursor fills the shared dbShareSchema position cache, so each later cursor is
		// read with those positions and needs the same columns.
		if (dbShareSchema.getInstance().getColumnIndex()==null) {
			dbShareSchema.getInstance().setColumnIndex(cursor);
		}
		
		// _Id is only filled from a cursor, so records built from fetched info keep 0 until they
		// are reloaded.
		_Id = cursor.getInt(dbShareSchema.getInstance().getColumnIndex()._Id);
		PostId = cursor.getString(dbShareSchema.getInstance().getColumnIndex().PostId);
		Description = cursor.getString(dbShareSchema.getInstance().getColumnIndex().Description);
		Message = cursor.getString(dbShareSchema.getInstance().getColumnIndex().Message);
		LikeCount = cursor.getInt(dbShareSchema.getInstance().getColumnIndex().LikeCount);
		CommentCount = cursor.getInt(dbShareSchema.getInstance().getColumnIndex().CommentCount);
		// An integer column becomes a boolean, for example 1 gives true and 0 gives false.
		UserLikes = cursor.getInt(dbShareSchema.getInstance().getColumnIndex().UserLikes)!=0;
		CreatedTime = cursor.getLong(dbShareSchema.getInstance().getColumnIndex().CreatedTime);
		ImageSource = cursor.getString(dbShareSchema.getInstance().getColumnIndex().ImageSource);
		Href = cursor.getString(dbShareSchema.getInstance().getColumnIndex().Href);
		SourceType = cursor.getInt(dbShareSchema.getInstance().getColumnIndex().SourceType);
		MediaType = cursor.getInt(dbShareSchema.getInstance().getColumnIndex().MediaType);
		AttachmentName = cursor.getString(dbShareSchema.getInstance().getColumnIndex().AttachmentName);
		VideoSource = cursor.getString(dbShareSchema.getInstance().getColumnIndex().VideoSource);
		AttachmentCaption = cursor.getString(dbShareSchema.getInstance().getColumnIndex().AttachmentCaption);
		AttachmentDescription = cursor.getString(dbShareSchema.getInstance().getColumnIndex().AttachmentDescription);
		VideoLength = cursor.getString(dbShareSchema.getInstance().getColumnIndex().VideoLength);
		UserId = cursor.getString(dbShareSchema.getInstance().getColumnIndex().UserId);
		RefreshTime = cursor.getLong(dbShareSchema.getInstance().getColumnIndex().RefreshTime);
	}

	/**
	 * PostId comes from the fetched info, and UserId from the caller rather than from the share.
	 */
	public dbShare(String userId, FqlShareInfo share) {
		PostId = share.post_id;
		Description = share.description;
		Message = share.message;
		LikeCount = share.like_count;
		CommentCount = share.comment_count;
		UserLikes = share.user_likes;
		// Converts the fetched calendar to milliseconds so it compares directly with CreatedTime
		// in IsDifferent.
		CreatedTime = share.getCreatedTime().getTimeInMillis();
		ImageSource = share.imageSource;
		Href = share.href;
		AttachmentName = share.attachmentName;
		AttachmentCaption = share.attachmentCaption;
		AttachmentDescription = share.attachmentDescription;
		
		// Any nonzero source type is collapsed to 1, so fetched 5 is stored as 1 and only 0 stays
		// 0.
		if (share.sourceType==0) {
			SourceType = 0;
		} else {
			SourceType = 1;
		}

		// Video details are only kept for media type other than 1
		if (share.mediaType==1) {
			MediaType = 1;
		} else {
			// Any media type other than 1 is stored as 2, for example fetched 3 becomes 2 with its
			// video source and length copied.
			MediaType = 2;
			VideoSource = share.videoSource;
			VideoLength = share.videoLength;
		}
		
		UserId = userId;
		RefreshTime = 0;
	}

	/**
	 * Copies the two identity fields here and the rest through update(dbShare), so both share one
	 * field list.
	 */
	protected dbShare(dbShare share) {
		_Id = share._Id;
		PostId = share.PostId;
		update(share);
	}
	
	/**
	 * Refreshes only the fetched content and keeps PostId, UserId and RefreshTime. When the media
	 * type is 1, VideoSource and VideoLength keep their earlier values.
	 */
	public void update(FqlShareInfo share) {
		Description = share.description;
		Message = share.message;
		LikeCount = share.like_count;
		CommentCount = share.comment_count;
		UserLikes = share.user_likes;
		CreatedTime = share.getCreatedTime().getTimeInMillis();
		ImageSource = share.imageSource;
		Href = share.href;
		AttachmentName = share.attachmentName;
		AttachmentCaption = share.attachmentCaption;
		AttachmentDescription = share.attachmentDescription;
		
		if (share.sourceType==0) {
			SourceType = 0;
		} else {
			SourceType = 1;
		}

		if (share.mediaType==1) {
			MediaType = 1;
		} else {
			MediaType = 2;
			VideoSource = share.videoSource;
			VideoLength = share.videoLength;
		}
	}

	/**
	 * Copies every field except _Id and PostId, including UserId and RefreshTime, so the target
	 * keeps its own row identity.
	 */
	public void update(dbShare share) {
		Description = share.Description;
		Message = share.Message;
		LikeCount = share.LikeCount;
		CommentCount = share.CommentCount;
		UserLikes = share.UserLikes;
		CreatedTime = share.CreatedTime;
		ImageSource = share.ImageSource;
		Href = share.Href;
		SourceType = share.SourceType;
		MediaType = share.MediaType;
		AttachmentName = share.AttachmentName;
		VideoSource = share.VideoSource;
		AttachmentCaption = share.AttachmentCaption;
		AttachmentDescription = share.AttachmentDescription;
		VideoLength = share.VideoLength;
		UserId = share.UserId;
		RefreshTime = share.RefreshTime;
	}

	// /////////////////////////////////////////////////////////////////////////////////////////
	// To support IRecord
	// /////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public String getTableName() {
		return dbShareSchema.TABLE_NAME;
	}

	// /////////////////////////////////////////////////////////////////////////////////////////
	// To support IAdded
	// /////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public ContentValues getInsertValues() {
		// PostId is added only on insert, so updates never rewrite it, and _Id is never written by
		// this class.
		ContentValues result = getUpdateValues();
		result.put(dbShareSchema.COLUMN_NAME.PostId, PostId);
		return result;
	}
	
	// /////////////////////////////////////////////////////////////////////////////////////////
	// To support IUpdated
	// /////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public ContentValues getUpdateValues() {
		ContentValues result = new ContentValues();
		result.put(dbShareSchema.COLUMN_NAME.Description, Description);
		result.put(dbShareSchema.COLUMN_NAME.Message, Message);
		result.put(dbShareSchema.COLUMN_NAME.LikeCount, LikeCount);
		result.put(dbShareSchema.COLUMN_NAME.CommentCount, CommentCount);
		// Put as a Boolean, and read back through getInt in the cursor constructor.
		result.put(dbShareSchema.COLUMN_NAME.UserLikes, UserLikes);
		result.put(dbShareSchema.COLUMN_NAME.CreatedTime, CreatedTime);
		result.put(dbShareSchema.COLUMN_NAME.ImageSource, ImageSource);
		result.put(dbShareSchema.COLUMN_NAME.Href, Href);
		result.put(dbShareSchema.COLUMN_NAME.SourceType, SourceType);
		result.put(dbShareSchema.COLUMN_NAME.MediaType, MediaType);
		result.put(dbShareSchema.COLUMN_NAME.AttachmentName, AttachmentName);
		result.put(dbShareSchema.COLUMN_NAME.VideoSource, VideoSource);
		result.put(dbShareSchema.COLUMN_NAME.AttachmentCaption, AttachmentCaption);
		result.put(dbShareSchema.COLUMN_NAME.AttachmentDescription, AttachmentDescription);
		result.put(dbShareSchema.COLUMN_NAME.VideoLength, VideoLength);
		result.put(dbShareSchema.COLUMN_NAME.UserId, UserId);
		result.put(dbShareSchema.COLUMN_NAME.RefreshTime, RefreshTime);
		return result;
	}
	
	@Override
	public String getPrimaryKeyWhere() {
		// The placeholder is bound to _Id by getPrimaryKeyArgs, so the two must stay in step.
		return dbShareSchema.COLUMN_NAME._Id + "=?";
	}

	@Override
	public String[] getPrimaryKeyArgs() {
		// The integer key is passed as decimal text, for example 42 becomes "42".
		return new String[] {Integer.toString(_Id)};
	}

	// /////////////////////////////////////////////////////////////////////////////////////////
	// To check the difference with new fetched information
	// /////////////////////////////////////////////////////////////////////////////////////////
	public boolean IsDifferent(FqlShareInfo share) {
		// Any single changed field is enough, for example a stored LikeCount of 3 against a
		// fetched like_count of 4 returns true.
		if ( 
				Description.equals(share.description)==false ||
				Message.equals(share.message)==false ||
				LikeCount!=share.like_count ||
				CommentCount!=share.comment_count ||
				UserLikes!=share.user_likes ||
				ImageSource.equals(share.imageSource)==false ||
				Href.equals(share.href)==false ||
				CreatedTime!=share.getCreatedTime().getTimeInMillis() ||
				AttachmentName.equals(share.attachmentName)==false ||
				AttachmentCaption.equals(share.attachmentCaption)==false ||
				AttachmentDescription.equals(share.attachmentDescription)==false
			   ) {
			return true;
		}

		// Video details are only compared for media type 2
		if (share.mediaType==2) {
			// For any other media type the video fields are not compared.
			if (VideoSource.equals(share.videoSource)==false || VideoLength.equals(share.videoLength)==false) {
				return true;
			}
		}
		
		// Reached only when every compared field matches, so the caller can skip rewriting the
		// record.
		return false;
	}

}
