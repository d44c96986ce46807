/*
 * Reads and writes rows of the Photo table through the dbHelper passed to the constructor, which
 * supplies the database handle and the generic row helpers. Fetched photo records are merged by
 * looking up each id with getRow, inserting when absent and updating only when IsDifferent reports
 * a change, and the ids that changed are handed back to the caller. The like and comment counters
 * are written straight to the table, while the batch Update wraps all its writes in one
 * transaction. The paging and position queries build the same AlbumId filter and optional order by
 * clause, so a position counts rows in the same order the page lists them.
 */
package cmsp.fbphotos.db;

import android.content.ContentValues;
import android.database.Cursor;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.exception.DatabaseException;
import cmsp.fbphotos.common.fb.model.FqlPhotoCommentAndLikeInfo;
import cmsp.fbphotos.common.fb.model.FqlPhotoInfo;

import java.util.ArrayList;
import java.util.List;

public class opPhoto implements IUpdateCommentInfo,IUpdateLikeInfo {
	/**
	 * Supplies the database and row helpers for every method, so it must be non-null before any
	 * call.
	 */
	private dbHelper parent = null;
	protected opPhoto(dbHelper parent) {
		this.parent = parent;
	}

	public dbPhoto getRow(String id) {
		return (dbPhoto)parent.getRow(enTables.Photo, id);
	}

	/**
	 * Returns ids of photos that were inserted or whose stored values differed; identical photos
	 * are left untouched and not listed, so an empty list means nothing changed. Example: three
	 * photos where one is new, one changed and one identical give two ids, in input order.
	 */
	public List<String> InsertAndUpdate(String albumId, String userId,List<FqlPhotoInfo> photos) throws DatabaseException {
		dbPhoto photo;
		List<String> photoIds = new ArrayList<String>();
		for(FqlPhotoInfo p: photos) {
			photo = parent.opPhoto().getRow(p.id);
			if( photo == null ) {
				parent.addRows(new dbPhoto(albumId,userId,p));
				photoIds.add(p.id);
			} else {
				if( photo.IsDifferent(p, albumId,userId) ) {
					photo.update(p, albumId,userId);
					parent.updateRows(photo);
					photoIds.add(p.id);
				}
			}
		}
		return photoIds;
	}

	// Returns true when the photo was inserted or changed
	public boolean InsertAndUpdate(String albumId, String userId,FqlPhotoInfo photo) throws DatabaseException {
		// Starts true so both the insert branch and the changed-row branch report a change; only
		// the identical case clears it.
		boolean is_update = true;
		dbPhoto photoInfo = parent.opPhoto().getRow(photo.id);
		if( photoInfo == null ) {
			parent.addRows(new dbPhoto(albumId,userId,photo));
		} else {
			if( photoInfo.IsDifferent(photo, albumId,userId) ) {
				photoInfo.update(photo, albumId,userId);
				parent.updateRows(photoInfo);
			} else {
				is_update = false;
			}
		}
		return is_update;
	}

	/**
	 * Deletes every photo row of the album and returns how many rows went; 0 when the album has
	 * none.
	 */
	protected int removePhotos(String albumid) {
		return parent.getdb().delete("Photo", "AlbumId=?", new String[] { albumid });
	}

	public int removePhoto(String id) {
		return parent.getdb().delete("Photo", "_Id=?",
				new String[] { id });
	}

	/**
	 * Applies like and comment counts in one transaction, so an exception before
	 * setTransactionSuccessful rolls back every row of the call. Returns an album and photo pair
	 * for each photo whose stored counts actually changed.
	 */
	public List<dbAlbumPhoto> Update(List<FqlPhotoCommentAndLikeInfo> infos) {
		try {
			List<dbAlbumPhoto> updated_dbAlbumPhoto = new ArrayList<dbAlbumPhoto>();
			// wait until no other transaction is running
			while( parent.getdb().inTransaction())
				;
			parent.getdb().beginTransaction();
			int UserLikes = 0;
			for( FqlPhotoCommentAndLikeInfo info :infos) {
				// The flag is stored as 0 or 1 so it can also be passed as a text argument to the
				// where clause below.
				if( info.user_likes)
					UserLikes = 1;
				else
					UserLikes = 0;
				ContentValues cv = new ContentValues();
				cv.put("likeCount", info.like_count);
				cv.put("UserLikes", UserLikes);
				cv.put("CommentCount", info.comment_count);
				// The inequality checks make the update match nothing when all three values
				// already equal the stored ones. Example: stored 5, 0, 2 and incoming 5, false, 3
				// match on CommentCount, so the row is written and update_count is 1.
				String where= "_Id=? and (likeCount<>? or UserLikes<>? or CommentCount<>?)";
				String selectArgs[] = new String[] {info.object_id,Integer.toString(info.like_count),Integer.toString(UserLikes),Integer.toString(info.comment_count)};
				int update_count = parent.getdb().update("Photo",cv,where,selectArgs);
				// A photo id not present in the table also gives 0 and is not reported.
				if( update_count == 1 )
					updated_dbAlbumPhoto.add(new dbAlbumPhoto(info.album_object_id, info.object_id));
			}
			parent.getdb().setTransactionSuccessful();
			return updated_dbAlbumPhoto;
		} catch( Exception ex) {
			throw ex;
		} finally {
			// Runs on success and on failure; the work is committed only if
			// setTransactionSuccessful was reached.
			parent.getdb().endTransaction();
		}
	}

	@Override
	public void UpdateCommentInfo(String photoId, int count) {
		ContentValues cv = new ContentValues();
		cv.put("CommentCount", count);
		parent.getdb().update("Photo",cv,"_Id=?",new String[] {photoId});
	}

	@Override
	public void UpdateLikeInfo(String photoId, int count,boolean user_likes) {
		ContentValues cv = new ContentValues();
		cv.put("UserLikes", user_likes);
		cv.put("likeCount", count);
		parent.getdb().update("Photo",cv,"_Id=?",new String[] {photoId});
	}

	@Override
	public void UpdateLikeInfo(String photoId, int count) {
		ContentValues cv = new ContentValues();
		cv.put("likeCount", count);
		parent.getdb().update("Photo",cv,"_Id=?",new String[] {photoId});
	}

	/**
	 * Returns one page of an album's photos: count > 0 appends limit start,count, while count <= 0
	 * returns every photo and ignores start. sortby is appended as raw SQL after order by. Gives
	 * null if a cursor move fails, and an empty list when there is no cursor or no rows.
	 */
	public List<dbPhoto> getPhotosByAlbumId(String albumId,String sortby,int start,int count) {
		String sql = "select * from Photo where AlbumId=?";
		String[] sqlArgs = new String[] { albumId };
		if( sortby != null)
			sql += " order by " + sortby;
		if( count > 0 )
			sql += " limit " + start + "," + count;
		Common.isDesignMode();
		Cursor c = parent.getdb().rawQuery(sql, sqlArgs);
		List<dbPhoto> rtn = new ArrayList<dbPhoto>();
		if (c != null) {
			Common.isDesignMode();
			for( int i =0;i< c.getCount();i++) {
				if( c.moveToPosition(i)) {
					rtn.add(new dbPhoto(c));
				} else {
					rtn = null;
					break;
				}
			}
			c.close();
		}
		return rtn;
	}

	// Returns the 1-based position of the photo in the album, or -1 if not found
	public int getIdPosition(String albumId,String sortby,String photoId)  {
		String sql = "select _Id from Photo where AlbumId=?";
		String[] sqlArgs = new String[] { albumId };
		if( sortby != null)
			sql += " order by " + sortby;
		Common.isDesignMode();
		Cursor c = parent.getdb().rawQuery(sql, sqlArgs);
		// A failed cursor move also ends with -1, so the caller cannot tell it from a photo that
		// is not in the album.
		int id_position = -1;
		if (c != null) {
			Common.isDesignMode();
			for( int i =0;i< c.getCount();i++) {
				if( !c.moveToPosition(i)) {
					id_position = -1;
					break;
				}
				if( c.getString(c.getColumnIndex("_Id")).equals(photoId)) {
					// Converts the 0-based row index to a 1-based position: a match on the third
					// row has i = 2 and returns 3.
					id_position = i+1;
					break;
				}
			}
			c.close();
		}
		return id_position;
	}

	public int getPhotoCount() {
		return parent.getSingleInteger("select COUNT(*) from Photo", null);
	}

	/**
	 * Counts albums that hold at least one stored photo by grouping on AlbumId and counting the
	 * result rows.
	 */
	public int getAlbumCount() {
		int rtn = 0;
		String sql =String.format("select %s from %s group by %s","AlbumId","Photo","AlbumId");
		Cursor c = parent.getdb().rawQuery(sql,null);
		if( c != null) {
			rtn =  c.getCount();
			c.close();
		}
		return rtn;
	}

	public int getPhotoCount(String albumId) {
		return parent.getSingleInteger("select COUNT(*) from Photo where AlbumId=?", new String[] {albumId});
	}

	/**
	 * The aggregate always yields one row, but MAX is NULL when the user has no photos, so the
	 * isNull(1) check makes the method return null instead of a zero count.
	 */
	public dbCountTimeInfo getUserPhotoInfo(String userId) {
		String sql = "select COUNT(*), MAX(UpdatedTime) from Photo where UserId=?";
		Common.isDesignMode();
		Cursor c = parent.getdb().rawQuery(sql, new String[] {userId});
		dbCountTimeInfo rtn = null;
		if( c != null) {
			Common.isDesignMode();
			if( c.moveToFirst() && !c.isNull(1)) 
				rtn = new dbCountTimeInfo(c.getInt(0), c.getLong(1));
			c.close();
		}
		return rtn;
	}
	
	/**
	 * Same pattern as getUserPhotoInfo but filtered by album; null when the album holds no photos.
	 */
	public dbCountTimeInfo getAlbumPhotoInfo(String albumid) {
		String sql = "select COUNT(*), MAX(UpdatedTime) from Photo where AlbumId=?";
		Common.isDesignMode();
		Cursor c = parent.getdb().rawQuery(sql, new String[] {albumid});
		dbCountTimeInfo rtn = null;
		if( c != null) {
			Common.isDesignMode();
			if( c.moveToFirst() && !c.isNull(1)) 
				rtn = new dbCountTimeInfo(c.getInt(0), c.getLong(1));
			c.close();
		}
		return rtn;
	}

	/**
	 * Sums like and comment counts over the album; returns null when no rows match, since the null
	 * check is on the comment sum only.
	 */
	@Deprecated
	public dbPhotoLikeCommentInfo getAlbumPhotoLikeComment(String albumid) {
		Common.isDesignMode();
		dbPhotoLikeCommentInfo rtn = null;
		String sql = "select SUM(likeCount), SUM(CommentCount) from Photo where AlbumId=?";
		Cursor c = parent.getdb().rawQuery(sql, new String[] {albumid});
		if( c != null ) {
			Common.isDesignMode();
			if(c.moveToFirst() && !c.isNull(1)) {
				rtn = new dbPhotoLikeCommentInfo(c.getInt(0),c.getInt(1));
			}
			c.close();
		}
		return rtn;
	}
}
