/*
 * Reads and writes the Album table through the dbHelper it is given, which supplies the database,
 * single-row lookup and batch add, update and delete. The list sync methods load all of a user's
 * stored albums and match each fetched FqlAlbumInfo by object_id. They queue new and changed rows,
 * write them in batches, and return one UpdateInfo per change with a photo-count figure. The
 * remaining methods set one column only when its value differs, delete an album, or answer counts,
 * ids and positions with SQL built from column names.
 */
package cmsp.fbphotos.db;

import android.content.ContentValues;
import android.database.Cursor;

import cmsp.fbphotos.common.exception.DatabaseException;
import cmsp.fbphotos.common.fb.model.FqlAlbumInfo;

import java.util.ArrayList;
import java.util.List;

public class opAlbum {
	/**
	 * Owning helper; every query and write in this class goes through it.
	 */
	private dbHelper parent = null;

	protected opAlbum(dbHelper parent) {
		this.parent = parent;
	}

	public dbAlbum getRow(String id) {
		return (dbAlbum) parent.getRow(enTables.Album, id);
	}

	/**
	 * Syncs one album and writes at once: inserts it if unknown, updates it if IsDifferent reports
	 * a change, and returns false only when nothing was written.
	 */
	@Deprecated
	public boolean InsertAndUpdate(String userId, FqlAlbumInfo info)
			throws DatabaseException {

		boolean updated = true;

		dbAlbum row = this.getRow(info.object_id);

		if (row == null) {
			parent.addRows(new dbAlbum(userId, info));
		} else if (row.IsDifferent(info)) {
			row.update(info);
			parent.updateRows(row);
		} else {
			updated = false;
		}

		return updated;
	}

	public List<UpdateInfo> InsertAndUpdate(String userId,
			List<FqlAlbumInfo> infos) throws DatabaseException {

		List<UpdateInfo> infoList = new ArrayList<UpdateInfo>();
		List<IAdded> addedList = new ArrayList<IAdded>();
		List<IUpdated> updatedList = new ArrayList<IUpdated>();

		// A limitCount of -1 loads every album of the user; a null result means a cursor row could
		// not be read, and the sync then returns null without writing.
		List<dbAlbum> rows = parent.opAlbum().getAlbums(userId, null, 0, -1);
		if (rows == null) {
			return null;
		}

		int found = 0;
		FqlAlbumInfo info = null;
		dbAlbum row = null;

		for (FqlAlbumInfo n : infos) {
			info = n;

			found = dbUtil.getdbAlbumIndexOf(rows, info.object_id);

			if (found == -1) {
				row = new dbAlbum(userId, info);
				addedList.add(row);

				infoList.add(new UpdateInfo(info.object_id, enStateType.AddNew,
						info.photo_count));
			} else {
				row = rows.get(found);
				if (row.IsDifferent(info)) {
					// The delta is taken before update() overwrites PhotoCount: stored 10 and
					// fetched 14 give an Update entry of 4, fetched 7 gives -3.
					int update = info.photo_count - row.PhotoCount;
					row.update(info);
					updatedList.add(row);
					infoList.add(new UpdateInfo(info.object_id,
							enStateType.Update, update));
				}

				// Removing the matched row leaves rows holding only unmatched albums, so each
				// stored album is matched once; a repeated object_id in infos finds nothing the
				// second time and is queued as a new album.
				rows.remove(found);
			}
		}

		// Updates are written before inserts, each only when its list is non-empty; albums left in
		// rows are not touched by this method.
		if (updatedList.size() > 0) {
			parent.updateRows(updatedList);
		}

		if (addedList.size() > 0) {
			parent.addRows(addedList);
		}

		return infoList;
	}

	/**
	 * Works like the list InsertAndUpdate, but also treats every stored album missing from infos
	 * as deleted, so infos has to be the user's full album list.
	 */
	public List<UpdateInfo> UpdateAll(String userId, List<FqlAlbumInfo> infos)
			throws DatabaseException {

		List<UpdateInfo> infoList = new ArrayList<UpdateInfo>();
		List<IAdded> addedList = new ArrayList<IAdded>();
		List<IUpdated> updatedList = new ArrayList<IUpdated>();
		List<IDeleted> deletedList = new ArrayList<IDeleted>();

		List<dbAlbum> rows = parent.opAlbum().getAlbums(userId, null, 0, -1);
		if (rows == null) {
			return null;
		}

		int found = 0;
		FqlAlbumInfo info = null;
		dbAlbum row = null;

		for (FqlAlbumInfo n : infos) {
			info = n;

			found = dbUtil.getdbAlbumIndexOf(rows, info.object_id);

			if (found == -1) {
				row = new dbAlbum(userId, info);
				addedList.add(row);

				infoList.add(new UpdateInfo(info.object_id, enStateType.AddNew,
						info.photo_count));
			} else {
				row = rows.get(found);
				if (row.IsDifferent(info)) {
					int update = info.photo_count - row.PhotoCount;
					row.update(info);
					updatedList.add(row);
					infoList.add(new UpdateInfo(info.object_id,
							enStateType.Update, update));
				}

				rows.remove(found);
			}
		}

		// albums left over no longer exist remotely
		for (dbAlbum n : rows) {
			row = n;

			// The Delete entry carries the stored PhotoCount, e.g. 12 for an album that held 12
			// photos.
			deletedList.add(new dbAlbum(row));
			infoList.add(new UpdateInfo(row.getId(), enStateType.Delete,
					row.PhotoCount));
		}

		if (updatedList.size() > 0) {
			parent.updateRows(updatedList);
		}

		if (addedList.size() > 0) {
			parent.addRows(addedList);
		}

		// Photos are removed per deleted album, after the album rows themselves have been deleted.
		if (deletedList.size() > 0) {
			parent.deleteRows(deletedList);

			for (IDeleted n : deletedList) {
				parent.opPhoto().removePhotos(((dbAlbum) n).getId());
			}
		}

		return infoList;
	}

	/**
	 * The <> test skips the write when PhotoCount already equals photoCount, so an unchanged value
	 * touches no row; the affected-row count is discarded.
	 */
	public void UpdateAlbumPhotoInfo(String albumId, int photoCount) {
		ContentValues values = new ContentValues();
		values.put("PhotoCount", photoCount);

		String whereClause = String.format(
				"%s=? and (%s<>?)",
				"_Id", "PhotoCount");

		String[] whereArgs = { albumId, Integer.toString(photoCount) };

		parent.getdb().update("Album", values, whereClause, whereArgs);
	}

	/**
	 * Same pattern as UpdateAlbumPhotoInfo: writes UpdatedTime only when it differs from
	 * updateTime.
	 */
	public void UpdateAlbumUpdateTime(String albumId, long updateTime) {
		ContentValues values = new ContentValues();
		values.put("UpdatedTime", updateTime);

		String whereClause = String.format(
				"%s=? and (%s<>?)",
				"_Id", "UpdatedTime");

		String[] whereArgs = { albumId, Long.toString(updateTime) };

		parent.getdb().update("Album", values, whereClause, whereArgs);
	}

	/**
	 * Writes LastViewPhotoId only when it differs from viewPhotoId.
	 */
	public void UpdateViewPhotoId(String albumId, String viewPhotoId) {
		ContentValues values = new ContentValues();
		values.put("LastViewPhotoId", viewPhotoId);

		String whereClause = String.format(
				"%s=? and %s<>?",
				"_Id", "LastViewPhotoId");

		String[] whereArgs = { albumId, viewPhotoId };

		parent.getdb().update("Album", values, whereClause, whereArgs);
	}

	/**
	 * Returns how many rows the delete removed, 0 when no album has that id.
	 */
	public int removeAlbum(String albumId) {
		String where = String.format("%s=?", "_Id");
		String[] whereArgs = new String[] { albumId };
		return parent.getdb().delete("Album", where, whereArgs);
	}

	/**
	 * orderBy is appended as raw SQL. A limitCount of 0 or below means no limit; otherwise
	 * SQLite's limit offset,count applies, so startIndex 20 and limitCount 10 give the 21st to
	 * 30th rows.
	 */
	public List<dbAlbum> getAlbums(String userId, String orderBy, int startIndex, int limitCount) {
		String sql = String.format("select * from %s where %s=?", "Album",
				"UserId");
		String[] whereArgs = new String[] { userId };

		if (orderBy != null) {
			sql += " order by " + orderBy;
		}

		if (limitCount > 0) {
			sql += " limit " + startIndex + "," + limitCount;
		}

		Cursor cursor = parent.getdb().rawQuery(sql, whereArgs);
		List<dbAlbum> rows = new ArrayList<dbAlbum>();

		// A null cursor yields an empty list, while a row the cursor cannot reach turns the whole
		// result into null.
		if (cursor != null) {
			for (int i = 0; i < cursor.getCount(); i++) {
				if (cursor.moveToPosition(i)) {
					rows.add(new dbAlbum(cursor));
				} else {
					rows = null;
					break;
				}
			}
			cursor.close();
		}

		return rows;
	}

	// returns the 1-based position of matchId, or -1 if not found
	public int getIdPosition(String userId, long notReadyUpdateTime, String orderBy,
			String matchId) {
		// Only albums with UpdatedTime at or above notReadyUpdateTime are ranked, in orderBy
		// order; a match at cursor index 2 is returned as 3.
		String sql = String.format("select %s from %s where ", "_Id",
				"Album")
				+ String.format("%s=? and %s>=?", "UserId",
						"UpdatedTime");
		String[] whereArgs = new String[] { userId, Long.toString(notReadyUpdateTime) };

		if (orderBy != null) {
			sql += " order by " + orderBy;
		}

		Cursor cursor = parent.getdb().rawQuery(sql, whereArgs);

		if (cursor != null) {
			int count = cursor.getCount();
			int position = 0;
			boolean matched = false;

			for (position = 0; position < count; position++) {
				if (cursor.moveToPosition(position)) {
					if (cursor.getString(cursor.getColumnIndex("_Id")).equals(
							matchId)) {
						matched = true;
						position += 1;
						break;
					}
				} else {
					// A row the cursor cannot reach ends the scan before any match, so the method
					// returns -1.
					break;
				}
			}

			cursor.close();

			if (matched) {
				return position;
			}
		}

		return -1;
	}

	public List<String> getAlbumIds(String userId) {
		String sql = String.format("select %s from %s where ", "_Id",
				"Album") + String.format("%s=?", "UserId");
		String[] whereArgs = new String[] { userId };

		Cursor cursor = parent.getdb().rawQuery(sql, whereArgs);
		List<String> rows = new ArrayList<String>();

		if (cursor != null) {
			for (int i = 0; i < cursor.getCount(); i++) {
				if (cursor.moveToPosition(i)) {
					// Column 0 is _Id, the only column selected.
					rows.add(cursor.getString(0));
				} else {
					rows = null;
					break;
				}
			}
			cursor.close();
		}

		return rows;
	}

	/**
	 * Counts albums whose PhotoCount is negative, for one user or, when userId is null, across all
	 * users.
	 */
	public int getUnloadCount(String userId) {
		String sql = String.format("select COUNT(*) from %s where ", "Album");
		String[] whereArgs = null;

		if (userId != null) {
			sql += String.format("%s=? and %s<?", "UserId",
					"PhotoCount");
			whereArgs = new String[] { userId, "0" };
		} else {
			sql += String.format("%s<?", "PhotoCount");
			whereArgs = new String[] { "0" };
		}

		return parent.getSingleInteger(sql, whereArgs);
	}

	/**
	 * Adds up only negative PhotoCount values, so any match gives a negative sum: two albums at -1
	 * give -2.
	 */
	public int getUnloadPhotoCount(String userId) {
		String sql = String.format("select SUM(%s) from %s where ",
				"PhotoCount",
				"Album");

		String[] whereArgs = null;

		if (userId != null) {
			sql += String.format("%s=? and %s<?",
					"UserId",
					"PhotoCount");
			whereArgs = new String[] { userId, "0" };
		} else {
			sql += String.format("%s<?", "PhotoCount");
			whereArgs = new String[] { "0" };
		}

		return parent.getSingleInteger(sql, whereArgs);
	}

	/**
	 * MAX over no rows is NULL, so a user with no albums, or whose albums all lack UpdatedTime,
	 * gets null rather than a zero count.
	 */
	public dbCountTimeInfo getAlbumCount(String userId) {
		String sql = String.format(
				"select COUNT(*), MAX(%s) from %s",
				"UpdatedTime",
				"Album");

		String[] whereArgs = null;

		if (userId != null) {
			sql += String.format(" where %s=?", "UserId");
			whereArgs = new String[] { userId };
		}

		Cursor cursor = parent.getdb().rawQuery(sql, whereArgs);
		dbCountTimeInfo info = null;

		if (cursor != null) {
			if (cursor.moveToFirst() && !cursor.isNull(1)) {
				info = new dbCountTimeInfo(cursor.getInt(0),
						cursor.getLong(1));
			}

			cursor.close();
		}

		return info;
	}

	/**
	 * SUM includes negative PhotoCount values, so albums at 5, 7 and -1 give 11; null is returned
	 * under the same rule as getAlbumCount.
	 */
	public dbCountTimeInfo getPhotoCount(String userId) {
		String sql = String.format("select SUM(%s), MAX(%s) from %s",
				"PhotoCount",
				"UpdatedTime",
				"Album");

		String[] whereArgs = null;

		if (userId != null) {
			sql += String.format(" where %s=?", "UserId");
			whereArgs = new String[] { userId };
		}

		Cursor cursor = parent.getdb().rawQuery(sql, whereArgs);
		dbCountTimeInfo info = null;

		if (cursor != null) {
			if (cursor.moveToFirst() && !cursor.isNull(1)) {
				info = new dbCountTimeInfo(cursor.getInt(0),
						cursor.getLong(1));
			}

			cursor.close();
		}

		return info;
	}

	/**
	 * Counts albums with PhotoCount zero or more, the opposite test to getUnloadCount.
	 */
	public int getFullCount(String userId) {
		String sql = String.format(
				"select COUNT(*) from %s where ",
				"Album");

		String[] whereArgs = null;

		if (userId != null) {
			sql += String.format("%s=? and %s>=?",
					"UserId",
					"PhotoCount");
			whereArgs = new String[] { userId, "0" };
		} else {
			sql += String.format("%s>=?", "PhotoCount");
			whereArgs = new String[] { "0" };
		}

		return parent.getSingleInteger(sql, whereArgs);
	}

	/**
	 * Picks the most recently updated album named Profile Pictures that has at least one photo;
	 * limit 0,1 keeps a single row, and null means none matched.
	 */
	public dbAlbum getProfileAlbum(String userId) {
		String sql = String.format(
				"select * from %s where %s=? and %s>? and %s=? order by %s desc limit 0,1",
				"Album",
				"UserId",
				"PhotoCount",
				"Name",
				"UpdatedTime");

		String[] whereArgs = {
				userId,
				"0",
				"Profile Pictures"
		};

		Cursor cursor = parent.getdb().rawQuery(sql, whereArgs);
		dbAlbum row = null;

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				row = new dbAlbum(cursor);
			}
			cursor.close();
		}

		return row;
	}
}
