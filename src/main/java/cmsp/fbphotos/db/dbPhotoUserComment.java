/*
 * Models one row of the PhotoComment table, where each row links a commenting user to a photo and
 * its owner. A row is built either from a database cursor, from freshly fetched
 * FqlPhotoUserCommentInfo, or by copying another record. It is written back through ContentValues
 * and the "_Id=?" key clause. Column positions come from the shared dbPhotoUserCommentSchema
 * cache, which the first cursor-based construction fills. Only the comment time is taken from
 * fetched info, while the comment counts and times from later steps are set through setters.
 */
package cmsp.fbphotos.db;

import android.content.ContentValues;
import android.database.Cursor;

import cmsp.fbphotos.common.dateTool;
import cmsp.fbphotos.common.fb.model.FqlPhotoUserCommentInfo;

import java.util.Calendar;

public class dbPhotoUserComment extends BaseRecord implements IRecord, IDeleted, IAdded, IUpdated {

	// /////////////////////////////////////////////////////////////////////////////////////////
	// Variables
	// /////////////////////////////////////////////////////////////////////////////////////////
	private String Id;
	
	protected String CommentUserId;
	protected String PhotoId;
	protected String PhotoUserId;
	/**
	 * Held as Unix time, the form getUserCommentsCalendar hands to
	 * dateTool.getCalendarFromUnixTime.
	 */
	protected long UserCommentsTime;
	/**
	 * Starts at -1 in records built from fetched info until a caller sets it.
	 */
	protected int AfterCommentsCount;
	/**
	 * Also starts at -1 for fetched records, and is converted as Unix time by
	 * getLastCommentsCalendar.
	 */
	protected long LastCommentsTime;
	private long RefreshTime;
	
	public String getCommentUserId() { return CommentUserId; }
	public String getPhotoId() { return PhotoId; }
	public String getPhotoUserId() { return PhotoUserId; }
	public long getUserCommentsTime() { return UserCommentsTime; }
	public int getAfterCommentsCount() { return AfterCommentsCount; }
	public void setAfterCommentsCount(int afterCommentsCount) { AfterCommentsCount=afterCommentsCount; }
	public long getLastCommentsTime() { return LastCommentsTime; }
	public void setLastCommentsTime(long lastCommentsTime) { LastCommentsTime=lastCommentsTime; }
	/**
	 * Stores the given total directly as RefreshTime, which getRefreshTime returns.
	 */
	public void setRefreshing(long total) { RefreshTime = total; }
	public long getRefreshTime() { return RefreshTime; }
	
	// /////////////////////////////////////////////////////////////////////////////////////////
	// Basic Constructor
	// /////////////////////////////////////////////////////////////////////////////////////////
	protected dbPhotoUserComment(Cursor cursor) {
		super(cursor);
		
		// Only the first cursor fills the shared position cache, so every later cursor is read
		// with that cursor's positions and must offer the same columns.
		if (dbPhotoUserCommentSchema.getInstance().getColumnIndex()==null) {
			dbPhotoUserCommentSchema.getInstance().setColumnIndex(cursor);
		}
		
		// The schema declares _Id as INTEGER, but it is kept as a string, so it can later serve
		// directly as the primary-key argument.
		Id = cursor.getString(dbPhotoUserCommentSchema.getInstance().getColumnIndex()._Id);
		CommentUserId = cursor.getString(dbPhotoUserCommentSchema.getInstance().getColumnIndex().CommentUserId);
		PhotoId = cursor.getString(dbPhotoUserCommentSchema.getInstance().getColumnIndex().PhotoId);
		PhotoUserId = cursor.getString(dbPhotoUserCommentSchema.getInstance().getColumnIndex().PhotoUserId);
		UserCommentsTime = cursor.getLong(dbPhotoUserCommentSchema.getInstance().getColumnIndex().UserCommentsTime);
		AfterCommentsCount = cursor.getInt(dbPhotoUserCommentSchema.getInstance().getColumnIndex().AfterCommentsCount);
		LastCommentsTime = cursor.getLong(dbPhotoUserCommentSchema.getInstance().getColumnIndex().LastCommentsTime);
		RefreshTime = cursor.getLong(dbPhotoUserCommentSchema.getInstance().getColumnIndex().RefreshTime);
	}

	/**
	 * Id is left null here, so getInsertValues puts a null _Id; SQLite then assigns a new key for
	 * the INTEGER PRIMARY KEY column.
	 */
	public dbPhotoUserComment(String commentUserId, String photoUserId, FqlPhotoUserCommentInfo info) {
		this.CommentUserId = commentUserId;
		this.PhotoId = info.object_id;
		this.PhotoUserId = photoUserId;
		this.UserCommentsTime = info.time;
		// A new fetched record starts with both comment fields at -1 and RefreshTime at 0.
		AfterCommentsCount = -1;
		LastCommentsTime = -1;
		RefreshTime = 0;
	}

	/**
	 * Changes only the comment time, the same single field that IsDifferent compares against
	 * fetched info.
	 */
	public void update(FqlPhotoUserCommentInfo info) {
		this.UserCommentsTime = info.time;
	}

	/**
	 * The identity fields are copied here, and the rest goes through update, so the copy and the
	 * in-place update share one field list.
	 */
	protected dbPhotoUserComment(dbPhotoUserComment photoUserComment) {
		Id = photoUserComment.Id;
		CommentUserId = photoUserComment.CommentUserId;
		PhotoId = photoUserComment.PhotoId;
		PhotoUserId = photoUserComment.PhotoUserId;
		update(photoUserComment);
	}

	/**
	 * Leaves Id, CommentUserId, PhotoId and PhotoUserId untouched, so the record keeps its
	 * identity and its target row.
	 */
	public void update(dbPhotoUserComment photoUserComment) {
		UserCommentsTime = photoUserComment.UserCommentsTime;
		AfterCommentsCount = photoUserComment.AfterCommentsCount; 
		LastCommentsTime = photoUserComment.LastCommentsTime;
		RefreshTime = photoUserComment.RefreshTime;
	}

	// /////////////////////////////////////////////////////////////////////////////////////////
	// To support IRecord
	// /////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public String getTableName() {
		return dbPhotoUserCommentSchema.TABLE_NAME;
	}

	// /////////////////////////////////////////////////////////////////////////////////////////
	// To support IAdded
	// /////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public ContentValues getInsertValues() {
		// Starts from the update values and adds _Id, so an insert writes every column while an
		// update never rewrites the key.
		ContentValues result = getUpdateValues();
		result.put(dbPhotoUserCommentSchema.COLUMN_NAME._Id, Id);
		return result;
	}
	
	// /////////////////////////////////////////////////////////////////////////////////////////
	// To support IUpdated
	// /////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public ContentValues getUpdateValues() {
		ContentValues result = new ContentValues();
		result.put(dbPhotoUserCommentSchema.COLUMN_NAME.CommentUserId, CommentUserId);
		result.put(dbPhotoUserCommentSchema.COLUMN_NAME.PhotoId, PhotoId);
		result.put(dbPhotoUserCommentSchema.COLUMN_NAME.PhotoUserId, PhotoUserId);
		result.put(dbPhotoUserCommentSchema.COLUMN_NAME.UserCommentsTime, UserCommentsTime);
		result.put(dbPhotoUserCommentSchema.COLUMN_NAME.AfterCommentsCount, AfterCommentsCount);
		result.put(dbPhotoUserCommentSchema.COLUMN_NAME.LastCommentsTime, LastCommentsTime);
		result.put(dbPhotoUserCommentSchema.COLUMN_NAME.RefreshTime, RefreshTime);
		return result;
	}
	
	@Override
	public String getPrimaryKeyWhere() {
		// The single placeholder is bound to Id by getPrimaryKeyArgs, and both must change
		// together.
		return dbPhotoUserCommentSchema.COLUMN_NAME._Id + "=?";
	}

	@Override
	public String[] getPrimaryKeyArgs() {
		return new String[] {Id};
	}

	// /////////////////////////////////////////////////////////////////////////////////////////
	// To check the difference with new fetched information
	// /////////////////////////////////////////////////////////////////////////////////////////
	public boolean IsDifferent(FqlPhotoUserCommentInfo info) {
		// Only the comment time is compared, for example stored 1000 against fetched 1005 gives
		// true. Any other fetched field never marks the record as changed.
		if (UserCommentsTime!=info.time) {
			return true;
		}
		
		return false;
	}

	public Calendar getUserCommentsCalendar() {
		return dateTool.getCalendarFromUnixTime(UserCommentsTime);
	}

	public Calendar getLastCommentsCalendar() {
		return dateTool.getCalendarFromUnixTime(LastCommentsTime);
	}

}
