/*
 * Manages the PhotoComment table, which pairs a CommentUserId with a PhotoId and records per-pair
 * times and counts. Rows are addressed by that pair; Update merges a fetched comment list in one
 * transaction, inserting new pairs and refreshing UserCommentsTime on existing ones, and returns
 * only the newly inserted photo ids. Other methods change single columns of one pair, and the
 * listing and position queries share the CommentUserId filter and optional sort so positions
 * follow list order.
 */
package cmsp.fbphotos.db;

import android.content.ContentValues;
import android.database.Cursor;

import cmsp.fbphotos.common.fb.model.FqlPhotoUserCommentInfo;

import java.util.ArrayList;
import java.util.List;

public class opPhotoUserComment {
	private dbHelper parent = null;

	protected opPhotoUserComment(dbHelper parent) {
		this.parent = parent;
	}

	/**
	 * Returns the first row for the pair, or null when none exists; table and column names are
	 * filled in by format while the values go through ? arguments.
	 */
	public dbPhotoUserComment getRow(String commentUserId,String photoId) {
		String name1,name2,name3;
		name1 = "CommentUserId";
		name2 = "PhotoId";
		name3 = "PhotoComment";
		String sql = String.format("select * from %s where %s=? and %s=?", name3,name1,name2);
		String[] args = new String[] { commentUserId,photoId};
		Cursor c = parent.getdb().rawQuery(sql, args);
		dbPhotoUserComment rtn = null;
		if (c != null) {
			if (c.moveToFirst()) {
				rtn = new dbPhotoUserComment(c);
			}
			c.close();
		}
		return rtn;
	}

	/**
	 * count > 0 appends limit start,count; count <= 0 returns every row of the commenter. Returns
	 * null if a cursor move fails.
	 */
	public List<dbPhotoUserComment> getPhotoUserComment(String commentUserId,String sortby,int start,int count) {
		String name1,name3;
		name1 = "CommentUserId";
		name3 = "PhotoComment";
		String sql = String.format("select * from %s where %s=?", name3,name1);
		String[] args = new String[] { commentUserId};
		if( sortby != null)
			sql += " order by " + sortby;
		if( count > 0 )
			sql += " limit " + start + "," + count;
		Cursor c = parent.getdb().rawQuery(sql, args);
		List<dbPhotoUserComment> rtn = new ArrayList<dbPhotoUserComment>();
		if (c != null) {
			for( int i =0;i< c.getCount();i++) {
				if( c.moveToPosition(i)) {
					rtn.add(new dbPhotoUserComment(c));
				} else {
					rtn = null;
					break;
				}
			}
			c.close();
		}
		return rtn;
	}

	// Returns the 1-based position of the photo, or -1 if not found
	public int getIdPosition(String commentUserId,String sortby,String photoId)  {
		String name1,name2,name3;
		name1 = "CommentUserId";
		name2 = "PhotoId";
		name3 = "PhotoComment";
		// Selects only PhotoId so the loop can compare it against photoId; a match on the first
		// row returns 1.
		String sql = String.format("select %s from %s where %s=?",name2,name3,name1);
		String[] args = new String[] { commentUserId};
		if( sortby != null)
			sql += " order by " + sortby;
		Cursor c = parent.getdb().rawQuery(sql, args);
		int id_position = -1;
		if (c != null) {
			for( int i =0;i< c.getCount();i++) {
				if( !c.moveToPosition(i)) {
					id_position = -1;
					break;
				}
				if( c.getString(c.getColumnIndex(name2)).equals(photoId)) {
					id_position = i+1;
					break;
				}
			}
			c.close();
		}
		return id_position;
	}

	/**
	 * Returns each distinct PhotoUserId value once for this commenter, since the group by
	 * collapses repeats.
	 */
	public List<String> getPhotoUserIds(String commentUserId) {
		String sql = String.format("select %s from %s where %s=? group by %s",
				"PhotoUserId",
				"PhotoComment",
				"CommentUserId",
				"PhotoUserId");

		Cursor c = parent.getdb().rawQuery(sql, new String[] {commentUserId});
		List<String> rtn = new ArrayList<String>();
		if(c != null) {
			for( int i =0;i< c.getCount();i++) {
				if( c.moveToPosition(i)) {
					rtn.add(c.getString(0));
				} else {
					rtn = null;
					break;
				}
			}
			c.close();
		}
		return rtn;
	}

	/**
	 * Returns ids of photos newly inserted for this commenter; existing pairs only get their
	 * UserCommentsTime refreshed and are not returned. All writes share one transaction, so an
	 * exception rolls back every insert and update of the call.
	 */
	public List<String> Update(String commentUserId,String photoUserId,List<FqlPhotoUserCommentInfo> comments) {
		List<String> photoid = new ArrayList<String>();
		ContentValues cv = null;
		dbPhotoUserComment ppc;
		try {
			// wait until no other transaction is running
			while( parent.getdb().inTransaction() )
				;
			parent.getdb().beginTransaction();
			for( FqlPhotoUserCommentInfo comment:comments) {
				String sql = String.format("select %s from %s where %s=? and %s=?",
						"_Id",	"PhotoComment",
						"CommentUserId",
						"PhotoId");
				String args[] = new String[] {commentUserId,comment.object_id};
				Cursor c = parent.getdb().rawQuery(sql, args);
				// The cursor is closed in both branches before writing, as only the existence
				// check is needed.
				if( c!=null && c.moveToFirst()) {
					c.close();
					cv = new ContentValues();
					cv.put("UserCommentsTime", comment.time);
					// The <> condition skips the write when the stored time already equals
					// comment.time.
					sql = String.format("%s=? and %s=? and %s<>?",
							"CommentUserId",
							"PhotoId",
							"UserCommentsTime");
					args = new String[] {commentUserId,comment.object_id,
							Long.toString(comment.time)};
					parent.getdb().update("PhotoComment", cv, sql, args);
				} else {
					if( c != null )
						c.close();
					// Every row inserted in one call gets the same photoUserId value passed in.
					ppc = new dbPhotoUserComment(commentUserId, photoUserId, comment);
					parent.getdb().insert("PhotoComment", null, ppc.getInsertValues());
					photoid.add(comment.object_id);
				}
			}
			parent.getdb().setTransactionSuccessful();
			return photoid;
		} catch( Exception ex) {
			throw ex;
		} finally {
			parent.getdb().endTransaction();
		}
	}

	public void UpdatePhotoUserCommentTime(String commentUserId,String photoId,long last_comments_time) {
		ContentValues cv = new ContentValues();
		cv.put("UserCommentsTime", last_comments_time);
		String sql = String.format("%s=? and %s=? and %s<>?",
				"CommentUserId",
				"PhotoId",
				"UserCommentsTime");
		String args[] = new String[] {commentUserId,photoId,Long.toString(last_comments_time)};
		parent.getdb().update("PhotoComment", cv, sql, args);
	}
	
	public void removePhoto(String commentUserId,String photoId) {
		String sql = String.format("%s=? and %s=?",
				"CommentUserId",
				"PhotoId");
		String args[] = new String[] {commentUserId,photoId};
		parent.getdb().delete("PhotoComment", sql, args);
	}

	/**
	 * Returns true only when exactly one row changed; false when the pair is missing or both
	 * values already match. Example: stored count 4 and time T, incoming 4 and T, gives false.
	 */
	public boolean UpdatePhotoUserCommentInfo(String commentUserId,String photoId,int comments_count,long last_comments_time) {
		ContentValues cv = new ContentValues();
		cv.put("AfterCommentsCount", comments_count);
		cv.put("LastCommentsTime", last_comments_time);
		String sql = String.format("%s=? and %s=? and (%s<>? or %s<>?)",
				"CommentUserId",
				"PhotoId",
				"AfterCommentsCount",
				"LastCommentsTime");
		String args[] = new String[] {commentUserId,photoId,
				Integer.toString(comments_count),
				Long.toString(last_comments_time)};
		int rtn = parent.getdb().update("PhotoComment", cv, sql, args);
		return rtn == 1;
	}

	/**
	 * Writes the refresh time for the pair without comparing to the stored value.
	 */
	public void UpdateRefreshTime(String commentUserId,String photoId,long refresh_time) {
		ContentValues cv = new ContentValues();
		cv.put("RefreshTime", refresh_time);
		String sql = String.format("%s=? and %s=?",
				"CommentUserId",
				"PhotoId");
		String args[] = new String[] {commentUserId,photoId};
		parent.getdb().update("PhotoComment", cv, sql, args);
	}
	
	/**
	 * Counts distinct _Id values in PhotoComment by grouping and counting the result rows.
	 */
	public int getUserCount() {
		String sql = String.format("select %s from %s group by %s",
				"_Id",
				"PhotoComment",
				"_Id");

		int rtn = 0;
		Cursor c = parent.getdb().rawQuery(sql,null);
		if(c != null) {
			rtn = c.getCount();
			c.close();
		}		
		return rtn;
	}
}
