/*
 * Stores and queries posts in the Share table, keyed by PostId and filtered by UserId.
 * InsertAndUpdate merges fetched posts by looking each up with getRow, inserting missing ones and
 * updating changed ones, and reports each as AddNew or Update. The counter and refresh-time
 * setters serve the shared update interfaces; RefreshTime is then read by
 * getRequestCommentAndLikePostIds to pick posts whose stored refresh time differs from a given
 * value. Paging and position queries share the UserId filter and optional sort.
 */
package cmsp.fbphotos.db;

import android.content.ContentValues;
import android.database.Cursor;

import cmsp.fbphotos.common.exception.DatabaseException;
import cmsp.fbphotos.common.fb.model.FqlShareInfo;

import java.util.ArrayList;
import java.util.List;

public class opShare implements IUpdateCommentInfo,IUpdateLikeInfo,IUpdateRefreshTimeInfo {

	private dbHelper parent = null;

	protected opShare(dbHelper parent) {
		this.parent = parent;
	}

	@Override
	public void UpdateLikeInfo(String postId, int like_count) {
		ContentValues cv = new ContentValues();
		cv.put("LikeCount", like_count);
		String where= String.format("%s=? and (%s<>?)","PostId","LikeCount");
		String[] args= new String[] {postId,Long.toString(like_count)};
		parent.getdb().update("Share", cv, where, args);
	}

	@Override
	public void UpdateLikeInfo(String postId, int like_count,boolean user_likes) {
		ContentValues cv = new ContentValues();
		cv.put("UserLikes", user_likes);
		cv.put("LikeCount", like_count);
		parent.getdb().update("Share", cv, "PostId=?", new String[] {postId});
	}

	@Override
	public void UpdateCommentInfo(String postId, int comment_count) {
		ContentValues cv = new ContentValues();
		cv.put("CommentCount", comment_count);
		String where= String.format("%s=? and (%s<>?)","PostId","CommentCount");
		String[] args= new String[] {postId,Long.toString(comment_count)};
		parent.getdb().update("Share", cv, where, args);
	}

	@Override
	public void UpdateRefreshTime(String postId, long refresh_time) {
		ContentValues cv = new ContentValues();
		cv.put("RefreshTime", refresh_time);
		String where= String.format("%s=?","PostId");
		String[] args= new String[] {postId};
		parent.getdb().update("Share", cv, where, args);
	}

	public dbShare getRow(String postid) {
		String sql = String.format("select * from %s where PostId=?","Share"); 
		String[] args = new String[] {postid};
		dbShare rtn = null;
		Cursor c = parent.getdb().rawQuery(sql, args);
		if (c != null) {
			if (c.moveToFirst()) {
				rtn = new dbShare(c);
			}
			c.close();
		}
		return rtn;
	}

	/**
	 * Unchanged posts produce no entry, so an empty list means nothing was added or changed; each
	 * entry carries null as its third value.
	 */
	public List<UpdateInfo> InsertAndUpdate(String userid,
			List<FqlShareInfo> shares) throws DatabaseException {
		dbShare shareInfo;
		List<UpdateInfo> shareids = new ArrayList<UpdateInfo>();
		for(FqlShareInfo share:shares) {
			shareInfo = parent.opShare().getRow(share.post_id);
			if( shareInfo == null ) {
				parent.addRows(new dbShare(userid,share));
				shareids.add(new UpdateInfo(share.post_id,enStateType.AddNew,null));
			} else  if( shareInfo.IsDifferent(share) ) {
					shareInfo.update(share);
					parent.updateRows(shareInfo);
					shareids.add(new UpdateInfo(share.post_id,enStateType.Update,null));
			}
		}
		return shareids;
	}
	
	public int removeShare(String postid) {
		return parent.getdb().delete("Share", "PostId=?",
				new String[] { postid });
	}

	/**
	 * Newest share of the user by CreatedTime, or null if the user has none; limit 0,1 keeps only
	 * one row.
	 */
	public dbShare getLastShare(String userid) {
		String sql = String.format("select * from %s where UserId=? order by CreatedTime desc limit 0,1",
				"Share");
		dbShare rtn = null;
		Cursor c = parent.getdb().rawQuery(sql,new String[] {userid});
		if( c != null) {
			if(c.moveToFirst())
				rtn = new dbShare(c);
			c.close();
		}
		return rtn;
	}

	/**
	 * A null userid counts across all users. Returns null when no rows match, since
	 * MAX(CreatedTime) is then NULL.
	 */
	public dbCountTimeInfo getShareCount(String userid) {
		String sql = String.format("select COUNT(*), MAX(%s) from %s","CreatedTime","Share"); 
		String[] args = null;
		if(userid != null) {
			sql += " where UserId=?";
			args = new String[] { userid };
		}
		dbCountTimeInfo rtn = null;
		Cursor c = parent.getdb().rawQuery(sql,args);
		if( c != null) {
			if( c.moveToFirst() && !c.isNull(1)) 
				rtn = new dbCountTimeInfo(c.getInt(0), c.getLong(1));
			c.close();
		}
		return rtn;
	}

	/**
	 * count > 0 appends limit start,count; count <= 0 returns every share of the user. Returns
	 * null if a cursor move fails.
	 */
	public List<dbShare> getShares(String userid,int start,int count,String orderby) {
		String sql = String.format("select * from %s where %s=?","Share","UserId"); 
		String[] sqlArgs = new String[] { userid };
		Cursor c = null;
		if( orderby != null)
			sql += " order by " + orderby;
		if( count > 0 )
			sql += " limit " + start + "," + count;
		List<dbShare> rtn = new ArrayList<dbShare>();
		c = parent.getdb().rawQuery(sql, sqlArgs);
		if( c != null) {
			for( int i =0;i< c.getCount();i++) {
				if( c.moveToPosition(i))
					rtn.add(new dbShare(c));
				else {
					rtn = null;
					break;
				}
			}
			c.close();
		}
		return rtn;
	}

	/**
	 * Returns post ids newest first whose RefreshTime differs from refresh_time; rows whose
	 * RefreshTime is NULL are not returned, because <> against NULL is never true in SQL.
	 */
	public List<String> getRequestCommentAndLikePostIds(String userid, long refresh_time) {
		String sql = String.format("select %s from %s where %s=? and %s<>? order by %s desc ",
				"PostId",
				"Share",
				"UserId",
				"RefreshTime",
				"CreatedTime");
		String args[] = new String[] {userid,Long.toString(refresh_time)};
		List<String> postids = new ArrayList<String>();
		Cursor c = parent.getdb().rawQuery(sql, args);
		if(c != null) {
			for(int i=0;i<c.getCount();i++) {
				if( c.moveToPosition(i))
					postids.add(c.getString(0));
				else {
					postids = null;
					break;
				}
			}
			c.close();
		}
		return postids;
	}

	// Returns the 1-based position of the share, or -1 if not found
	public int getIdPosition(String userid, String sortby,String shareId)  {
		// Uses the same UserId filter and order as getShares, so the 1-based result lines up with
		// that list when it starts at 0.
		String sql = "select PostId from Share where UserId=?";
		String[] sqlArgs = new String[] { userid };
		if( sortby != null)
			sql += " order by " + sortby;
		Cursor c = parent.getdb().rawQuery(sql, sqlArgs);
		int id_position = -1;
		if (c != null) {
			for( int i =0;i< c.getCount();i++) {
				if( !c.moveToPosition(i)) {
					id_position = -1;
					break;
				}
				if( c.getString(c.getColumnIndex("PostId")).equals(shareId)) {
					id_position = i+1;
					break;
				}
			}
			c.close();
		}
		return id_position;
	}
}
