/*
 * Holds one row of the Album table and converts it both ways. It is built from a query Cursor,
 * from an FqlAlbumInfo fetched from Facebook, or copied from another dbAlbum. It yields the
 * ContentValues, primary-key clause and arguments for writing itself back. IsDifferent reports
 * whether fresh FqlAlbumInfo data differs from the stored fields.
 */
package cmsp.fbphotos.db;

import android.content.ContentValues;
import android.database.Cursor;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.dateTool;
import cmsp.fbphotos.common.fb.model.FqlAlbumInfo;

import java.util.Calendar;

public class dbAlbum extends BaseRecord implements IAdded, IDeleted, IRecord,
		IUpdated {
	private String Id;
	private String Name;
	private String CoverPhoto;
	private String Type;
	protected long UpdatedTime;
	protected int PhotoCount;
	protected String UserId;
	private String LastViewPhotoId;

	public String getId() {
		return Id;
	}

	public String getName() {
		return Name;
	}

	public String getCoverPhoto() {
		return CoverPhoto;
	}

	public String getType() {
		return Type;
	}

	public long getUpdatedTime() {
		return UpdatedTime;
	}

	public Calendar getUpdateTimeCalendar() {
		return dateTool.getCalendarFromTimeMillis(UpdatedTime);
	}

	public int getPhotoCount() {
		return PhotoCount;
	}

	public String getUserId() {
		return UserId;
	}

	public String getLastViewPhotoId() {
		return LastViewPhotoId;
	}

	public void setLastViewPhotoId(String lastViewPhotoId) {
		this.LastViewPhotoId = lastViewPhotoId;
	}

	public dbAlbum(Cursor c) {
		super(c);
		// Column positions are read from the first cursor and cached on the schema singleton.
		// Later cursors must have the same column layout unless the cache is cleared with
		// setColumnIndex(null).
		if (dbAlbumSchema.getInstance().getColumnIndex() == null) {
			dbAlbumSchema.getInstance().setColumnIndex(c);
		}
		Id = c.getString(dbAlbumSchema.getInstance().getColumnIndex()._Id);
		Name = c.getString(dbAlbumSchema.getInstance().getColumnIndex().Name);
		CoverPhoto = c.getString(dbAlbumSchema.getInstance().getColumnIndex().CoverPhoto);
		Type = c.getString(dbAlbumSchema.getInstance().getColumnIndex().Type);
		UpdatedTime = c.getLong(dbAlbumSchema.getInstance().getColumnIndex().UpdatedTime);
		PhotoCount = c.getInt(dbAlbumSchema.getInstance().getColumnIndex().PhotoCount);
		UserId = c.getString(dbAlbumSchema.getInstance().getColumnIndex().UserId);
		LastViewPhotoId = c.getString(dbAlbumSchema.getInstance().getColumnIndex().LastViewPhotoId);
	}

	/**
	 * Copies Id here because update(dbAlbum) copies every field except Id.
	 */
	protected dbAlbum(dbAlbum copyData) {
		Id = copyData.Id;
		update(copyData);
	}

	public void update(dbAlbum copyData) {
		Name = copyData.Name;
		CoverPhoto = copyData.CoverPhoto;
		Type = copyData.Type;
		UpdatedTime = copyData.UpdatedTime;
		PhotoCount = copyData.PhotoCount;
		UserId = copyData.UserId;
		LastViewPhotoId = copyData.LastViewPhotoId;
	}

	/**
	 * A new album starts with LastViewPhotoId "0", and a null name is stored as an empty string.
	 * UpdatedTime is kept in milliseconds.
	 */
	public dbAlbum(String userId, FqlAlbumInfo copyData) {
		Id = copyData.object_id;
		Name = copyData.name != null ? copyData.name:"";
		CoverPhoto = copyData.cover_photo;
		Type = copyData.type;
		UpdatedTime = copyData.getUpdateTime().getTimeInMillis();
		PhotoCount = copyData.photo_count;
		UserId = userId;
		LastViewPhotoId = "0";
	}

	/**
	 * Unlike the constructor, this keeps UserId and LastViewPhotoId, so refreshing from Facebook
	 * does not reset the last viewed photo.
	 */
	public void update(FqlAlbumInfo copyData) {
		Id = copyData.object_id;
		Name = copyData.name != null ? copyData.name:"";
		CoverPhoto = copyData.cover_photo;
		Type = copyData.type;
		UpdatedTime = copyData.getUpdateTime().getTimeInMillis();
		PhotoCount = copyData.photo_count;
	}

	@Override
	public String getTableName() {
		return dbAlbumSchema.TABLE_NAME;
	}

	@Override
	public ContentValues getInsertValues() {
		// Builds on the update values and adds _Id, since an update finds its row through
		// getPrimaryKeyWhere instead.
		ContentValues values = getUpdateValues();
		values.put(dbAlbumSchema.COLUMN_NAME._Id, this.Id);
		return values;
	}

	@Override
	public ContentValues getUpdateValues() {
		ContentValues values = new ContentValues();
		values.put(dbAlbumSchema.COLUMN_NAME.Name, Name);
		values.put(dbAlbumSchema.COLUMN_NAME.CoverPhoto, CoverPhoto);
		values.put(dbAlbumSchema.COLUMN_NAME.Type, Type);
		values.put(dbAlbumSchema.COLUMN_NAME.UpdatedTime, UpdatedTime);
		values.put(dbAlbumSchema.COLUMN_NAME.PhotoCount, PhotoCount);
		values.put(dbAlbumSchema.COLUMN_NAME.UserId, UserId);
		values.put(dbAlbumSchema.COLUMN_NAME.LastViewPhotoId, LastViewPhotoId);
		return values;
	}

	@Override
	public String getPrimaryKeyWhere() {
		// Used together with getPrimaryKeyArgs as a bound parameter, for example "_Id=?" with {
		// "123" }.
		return dbAlbumSchema.COLUMN_NAME._Id + "=?";
	}

	@Override
	public String[] getPrimaryKeyArgs() {
		return new String[] { this.Id };
	}

	/**
	 * Returns true at the first field that differs, checked in this order: name, cover, type,
	 * updated time, photo count. A null name, cover or type in info counts as unchanged.
	 */
	public boolean IsDifferent(FqlAlbumInfo info) {
		boolean answer = true;
		if (info.name != null && !Name.equals(info.name)) {
			if(Common.isDesignMode()){
			}
		} else if (info.cover_photo != null
				&& (CoverPhoto == null || !CoverPhoto
						.equals(info.cover_photo))) {
			if(Common.isDesignMode()){
			}
		} else if (info.type != null && !Type.toString().equals(info.type)) {
			if(Common.isDesignMode()){
			}
		} else if (UpdatedTime != info.getUpdateTime().getTimeInMillis()) {
			if(Common.isDesignMode()){
			}
		}  else if (PhotoCount != info.photo_count) {
			if(Common.isDesignMode()){
			}
		} else {
			answer = false;
		}
		return answer;
	}
}
