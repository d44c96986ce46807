/*
 * Helpers for the database layer: they build the path and measure the size of a database file,
 * find an item's position in a list of records by id, count update entries by type, and escape
 * single quotes for SQL text.
 */
package cmsp.fbphotos.db;

import cmsp.fbphotos.common.fileTool;

import java.io.File;
import java.util.List;

public class dbUtil {

	/**
	 * Joins the application folder, a slash, the name and a .db suffix; for the name photos the
	 * result ends in /photos.db.
	 */
	protected static String getDatabaseFullName(String name) {
		return new StringBuilder(String.valueOf(fileTool.getApplicationFolder())).append("/").append(name).append(".db").toString();
	}

	/**
	 * Returns the file length in bytes. File.length gives 0 for a missing file, and any exception
	 * is swallowed, so the result is also 0 in that case.
	 */
	public static long getDatabaseSize(String name) {
		long size = 0;
		try {
			File dbFile = new File(getDatabaseFullName(name));
			size = dbFile.length();
		} catch (Exception e) {
		}

		return size;
	}

	/**
	 * Linear search that returns the index of the first user whose id equals userId, or -1 if none
	 * matches; null entries are skipped. The other IndexOf methods below follow the same pattern
	 * for their own record types.
	 */
	public static int getdbUserIndexOf(List<dbUser> dbUserList, String userId) {
		int iPos = -1;
		for (int i = 0; i < dbUserList.size(); i++) {
			dbUser user = dbUserList.get(i);
			if (user != null && user.getId().equals(userId)) {
				iPos = i;
				break;
			}
		}

		return iPos;
	}

	public static int getdbAlbumIndexOf(List<dbAlbum> dbAlbumList, String albumId) {
		int iPos = -1;
		for (int i = 0; i < dbAlbumList.size(); i++) {
			dbAlbum album = dbAlbumList.get(i);
			if (album != null && album.getId().equals(albumId)) {
				iPos = i;
				break;
			}
		}

		return iPos;
	}

	public static int getdbPhotoIndexOf(List<dbPhoto> dbPhotoList, String photoId) {
		int iPos = -1;
		for (int i = 0; i < dbPhotoList.size(); i++) {
			dbPhoto photo = dbPhotoList.get(i);
			if (photo != null && photo.getId().equals(photoId)) {
				iPos = i;
				break;
			}
		}

		return iPos;
	}

	public static int getdbVideoIndexOf(List<dbVideo> dbVideoList, String videoId) {
		int iPos = -1;
		for (int i = 0; i < dbVideoList.size(); i++) {
			dbVideo video = dbVideoList.get(i);
			if (video != null && video.getId().equals(videoId)) {
				iPos = i;
				break;
			}
		}

		return iPos;
	}

	public static int getdbPhotoUserCommentIndexOf(List<dbPhotoUserComment> dbPhotoUserCommentList, String photoId) {
		int iPos = -1;
		for (int i = 0; i < dbPhotoUserCommentList.size(); i++) {
			dbPhotoUserComment item = dbPhotoUserCommentList.get(i);
			if (item != null && item.getPhotoId().equals(photoId)) {
				iPos = i;
				break;
			}
		}

		return iPos;
	}

	public static int getUpdateInfoIndexOf(List<UpdateInfo> updateInfoList, String Id) {
		int iPos = -1;
		for (int i = 0; i < updateInfoList.size(); i++) {
			UpdateInfo item = updateInfoList.get(i);
			if (item != null && item.getId().equals(Id)) {
				iPos = i;
				break;
			}
		}

		return iPos;
	}

	/**
	 * Counts AddNew entries as inserts, Update entries as updates and every other type as other;
	 * an empty list yields three zeros.
	 */
	public static enStateCount getStateCount(List<UpdateInfo> updateList) {
		int insertCount = 0;
		int updateCount = 0;
		int otherCount = 0;
		for (UpdateInfo info : updateList) {
			switch (info.getType()) {
				case AddNew:
					++insertCount;
					break;
				case Update:
					++updateCount;
					break;
				default:
					++otherCount;
					break;
			}
		}

		return new enStateCount(insertCount, updateCount, otherCount);
	}

	/**
	 * Doubles each single quote so the text can sit inside a quoted SQL literal; for example it's
	 * becomes it''s, and other characters pass through unchanged.
	 */
	protected static String escape(String text) {
		String temp = "";
		for (int i = 0; i < text.length(); i++) {
			String onechar = text.substring(i, i + 1);
			if (onechar.equals("'"))
				temp += "'" + onechar;
			else
				temp += onechar;
		}

		return temp;
	}


}
