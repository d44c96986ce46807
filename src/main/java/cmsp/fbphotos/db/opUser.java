/*
 * Reads and writes rows of the "User" SQLite table through the owning dbHelper, which supplies the
 * database, the signed-in account's id and generic row helpers. Rows other than that account's are
 * treated as friends, so most friend queries start with "_Id<>?" bound to parent.getFacebookId().
 * Update and InsertAndUpdate compare incoming FqlUserInfo objects against stored dbUser rows and
 * send them in batches to parent.addRows or parent.updateRows. The per-column Update* methods each
 * write one or two columns of the row with a given _Id. Several of them add a "column differs"
 * condition, so passing the stored value writes nothing. Query methods build SQL text step by
 * step, walk the Cursor into lists and close it before returning.
 */
package cmsp.fbphotos.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.exception.DatabaseException;
import cmsp.fbphotos.common.fb.model.FqlUserInfo;
import cmsp.fbphotos.common.fb.model.fbFriendListInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class opUser {
	@SuppressWarnings("unused")
	private dbHelper parent = null;
	/**
	 * Protected, so only classes in this package (such as dbHelper) create it; every database
	 * access below goes through the parent passed here.
	 */
	protected opUser(dbHelper parent) { this.parent = parent; }
	
	/**
	 * Delegates to the helper's generic row lookup and casts the result; Update treats a null
	 * return as "no stored row for this id".
	 */
	public dbUser getRow(String id) {
		return (dbUser) parent.getRow(enTables.User, id);
	}
	
	/**
	 * Inserts or refreshes one user. A missing row is inserted as a new dbUser. A stored row is
	 * changed in place and written only when IsDifferent reports a change. An identical row causes
	 * no write. The single rows are wrapped in lists because addRows and updateRows take batches.
	 */
	public void Update(FqlUserInfo info) throws DatabaseException {

		dbUser currentDbUser = getRow(info.getId());
		if (currentDbUser == null) {
			List<IAdded> tmp = new ArrayList<IAdded>();
			tmp.add(new dbUser(info));
			parent.addRows(tmp);
		}
		else if (currentDbUser.IsDifferent(info)) {
			currentDbUser.update(info);
			List<IUpdated> tmp = new ArrayList<IUpdated>();
			tmp.add(currentDbUser);
			parent.updateRows(tmp);			
		}		
	}

	/**
	 * Syncs a batch of fetched users against the stored friends and returns the ids that were
	 * newly inserted. The list is empty when none are new, and the method returns null when the
	 * friend list could not be read.
	 */
	public List<String> InsertAndUpdate(List<FqlUserInfo> userInfos) throws DatabaseException {
		List<String> result = null;
		List<String> newFriendsId = new ArrayList<String>();;
		
		List<IUpdated> users2update = new ArrayList<IUpdated>();
		List<IAdded> users2add = new ArrayList<IAdded>();
		
		// A count of -1 fails getFriends' count>0 test, so no limit is added and every non-self
		// row is loaded once for matching. No list, name or beloved filter is applied.
		List<dbUser> friends = parent.opUser().getFriends(0, -1, null, null, false, null);
		if (friends != null) {
			for (FqlUserInfo info : userInfos) {
				dbUser currentDbUser = null;

				int index = dbUtil.getdbUserIndexOf(friends, info.getId());
				// An index of -1 means no stored friend has this id, so the user is queued for
				// insert and reported back to the caller.
				if (index == -1) {
					users2add.add(new dbUser(info));
					newFriendsId.add(info.getId());
				}
				else {
					currentDbUser = friends.get(index);
					if (currentDbUser.IsDifferent(info)) {
						currentDbUser.update(info);
						users2update.add(currentDbUser);
					}
				}
			}
			
			// Empty batches are skipped so no needless call reaches the helper; updates are
			// written before inserts.
			if (users2update.size() > 0) {
				parent.updateRows(users2update);
			}
			
			if (users2add.size() > 0) {
				parent.addRows(users2add);
			}
			
			// The result is only assigned here, so it stays null when getFriends returned null
			// after a failed cursor move.
			result = newFriendsId;
		}
		
		return result;
	}

	/**
	 * The "AlbumCount<>?" condition limits the write to rows whose value actually changes. For
	 * example, a stored count of 5 with AlbumCount 5 matches no row and leaves it untouched.
	 */
	public void UpdateUserAlbumInfo(String userId, int AlbumCount) {
		ContentValues val = new ContentValues();
		val.put("AlbumCount", AlbumCount);
		String singleWhere = String.format("%s=? and %s<>?", "_Id", "AlbumCount");
		String[] args = { userId, Integer.toString(AlbumCount) };
		
		parent.getdb().update("User", val, singleWhere, args);
	}

	public void UpdateUserPhotoInfo(String userId, int photoCount, long lastPhotoDate) {
		ContentValues val = new ContentValues();
		val.put("PhotoCount", photoCount);
		val.put("LastPhotoDate", lastPhotoDate);
		// Both columns are written when either one differs. For example, stored (10, 1000) with
		// arguments (10, 2000) passes on LastPhotoDate, and the row becomes (10, 2000).
		String singleWhere = String.format("%s=? and (%s<>? or %s<>?)", "_Id", "PhotoCount", "LastPhotoDate");
		String[] args = { userId, Integer.toString(photoCount), Long.toString(lastPhotoDate) };
		
		parent.getdb().update("User", val, singleWhere, args);
	}
	
	public void UpdateUserVideoInfo(String userId, int videoCount, long lastVideoTime) {
		ContentValues val = new ContentValues();
		val.put("VideoCount", videoCount);
		val.put("LastVideoDate", lastVideoTime);
		// Same pattern as the photo update; the lastVideoTime argument is stored in the
		// LastVideoDate column.
		String singleWhere = String.format("%s=? and (%s<>? or %s<>?)", "_Id", "VideoCount", "LastVideoDate");
		String[] args = { userId, Integer.toString(videoCount), Long.toString(lastVideoTime) };
		
		parent.getdb().update("User", val, singleWhere, args);
	}

	public void UpdateUserShareInfo(String userId, long lastShareDate) {
		ContentValues val = new ContentValues();
		
		val.put("LastShareDate", lastShareDate);
		// Writes LastShareDate only when it differs from the stored value.
		String singleWhere = String.format("%s=? and (%s<>?)", "_Id", "LastShareDate");
		String[] args = { userId, Long.toString(lastShareDate) };
		
		parent.getdb().update("User", val, singleWhere, args);
	}

	/**
	 * With checkOld the value can only grow, because the row matches only when the stored
	 * MaxLastDate is smaller. Without it, any different value is written. For example, stored 500
	 * and new 300 leaves 500 when checkOld is true and writes 300 when it is false.
	 */
	public void UpdateUserMaxLastDate(String userId, long maxLastDate, boolean checkOld) {
		ContentValues val = new ContentValues();
		val.put("MaxLastDate", maxLastDate);
		String singleWhere = checkOld ? String.format("%s=? and %s<?", "_Id", "MaxLastDate") : String.format("%s=? and %s<>?", "_Id", "MaxLastDate");
		String[] args = { userId, Long.toString(maxLastDate) };
		
		parent.getdb().update("User", val, singleWhere, args);
	}

	/**
	 * Unconditional write keyed by _Id alone; no comparison with the stored flag.
	 */
	public void UpdateUserRequestMyCommentsFlag(String userId, boolean flag) {
		ContentValues val = new ContentValues();
		val.put("MustRequestMyComments", flag);
		String singleWhere = String.format("%s=?", "_Id");
		String[] args = { userId };
		
		parent.getdb().update("User", val, singleWhere, args);
	}
	
	/**
	 * Unlike the long date columns above, ViewLastDate is passed and stored as a String; both
	 * columns are written unconditionally.
	 */
	public void UpdateUserViewInfo(String userId, String viewLastDate, int viewTimes) {
		ContentValues val = new ContentValues();
		val.put("ViewLastDate", viewLastDate);
		val.put("ViewTimes", viewTimes);
		String singleWhere = String.format("%s=?", "_Id");
		String[] args = { userId };
		
		parent.getdb().update("User", val, singleWhere, args);
	}

	public void UpdateUserRecommendFlag(String userId, boolean flag) {
		ContentValues val = new ContentValues();
		val.put("IsRecommend", flag);
		String singleWhere = String.format("%s=?", "_Id");
		String[] args = { userId };
		
		parent.getdb().update("User", val, singleWhere, args);
	}

	/**
	 * Beloved is an int rather than a boolean. getMustRequestLastShareUsers reads the levels 2, 1
	 * and 0, and getFriends' belovedOnly keeps any non-zero value.
	 */
	public void UpdateUserBelovedFlag(String userId, int beloved) {
		ContentValues val = new ContentValues();
		val.put("Beloved", beloved);
		String singleWhere = String.format("%s=?", "_Id");
		String[] args = { userId };
		
		parent.getdb().update("User", val, singleWhere, args);
	}

	/**
	 * Writes the id only when it differs from the stored one.
	 */
	public void UpdateViewAlbumId(String userId, String lastViewAlbumId) {
		ContentValues val = new ContentValues();
		val.put("LastViewAlbumId", lastViewAlbumId);
		String singleWhere = String.format("%s=? and %s<>?", "_Id", "LastViewAlbumId");
		String[] args = { userId, lastViewAlbumId };
		
		parent.getdb().update("User", val, singleWhere, args);
	}

	public void UpdateViewCommentPhotoId(String userId, String lastViewCommentPhotoId) {
		ContentValues val = new ContentValues();
		val.put("LastViewCommentPhotoId", lastViewCommentPhotoId);
		String singleWhere = String.format("%s=? and %s<>?", "_Id", "LastViewCommentPhotoId");
		String[] args = { userId, lastViewCommentPhotoId };
		
		parent.getdb().update("User", val, singleWhere, args);
	}

	public void UpdateViewVideoId(String userId, String lastViewVideoId) {
		ContentValues val = new ContentValues();
		val.put("LastViewVideoId", lastViewVideoId);
		String singleWhere = String.format("%s=? and %s<>?", "_Id", "LastViewVideoId");
		String[] args = { userId, lastViewVideoId };
		
		parent.getdb().update("User", val, singleWhere, args);
	}
	
	public void UpdateViewSharePostId(String userId, String lastViewSharePostId) {
		ContentValues val = new ContentValues();
		val.put("LastViewSharePostId", lastViewSharePostId);
		String singleWhere = String.format("%s=? and %s<>?", "_Id", "LastViewSharePostId");
		String[] args = { userId, lastViewSharePostId };
		
		parent.getdb().update("User", val, singleWhere, args);
	}	
	
	/**
	 * Unconditional timestamp write; the share timing setters below follow the same single-column
	 * pattern.
	 */
	public void UpdateRefreshTime(String userId, long refreshTime) {
		ContentValues val = new ContentValues();
		val.put("RefreshTime", refreshTime);
		String singleWhere = String.format("%s=?", "_Id");
		String[] args = { userId };
		
		parent.getdb().update("User", val, singleWhere, args);
	}
	

	public void UpdateShareRefreshTime(String userId, long shareRefreshTime) {
		ContentValues val = new ContentValues();
		val.put("ShareRefreshTime", shareRefreshTime);
		String singleWhere = String.format("%s=?", "_Id");
		String[] args = { userId };
		
		parent.getdb().update("User", val, singleWhere, args);		
	}
	
	public void UpdateShareRequestLastTime(String userId, long shareRequestLastTime) {
		ContentValues val = new ContentValues();
		val.put("ShareRequestLastTime", shareRequestLastTime);
		String singleWhere = String.format("%s=?", "_Id");
		String[] args = { userId };
		
		parent.getdb().update("User", val, singleWhere, args);		
	}
	
	public void UpdateShareViewNextUntilTime(String userId, long shareViewNextUntilTime) {
		ContentValues val = new ContentValues();
		val.put("ShareViewNextUntilTime", shareViewNextUntilTime);
		String singleWhere = String.format("%s=?", "_Id");
		String[] args = { userId };
		
		parent.getdb().update("User", val, singleWhere, args);		
	}	
	
	public void UpdateShareViewRecentSinceTime(String userId, long shareViewRecentSinceTime) {
		ContentValues val = new ContentValues();
		val.put("ShareViewRecentSinceTime", shareViewRecentSinceTime);
		String singleWhere = String.format("%s=?", "_Id");
		String[] args = { userId };
		
		parent.getdb().update("User", val, singleWhere, args);		
	}
	
	/**
	 * Looks up the signed-in account's own row by the helper's id. It returns null when there is
	 * no such row or no cursor, and only the first row is read.
	 */
	public dbUser getMe() {
		String sql = String.format("select * from %s where %s=?", "User", "_Id");
		String[] args = new String[] { parent.getFacebookId() };
		
		Cursor cs = parent.getdb().rawQuery(sql, args);
		dbUser result = null;
		if (cs != null) {
			if (cs.moveToFirst()) {
				result = new dbUser(cs);
			}
			
			cs.close();
			cs = null;
		}
		
		return result;
	}
	
	/**
	 * Returns non-self users, optionally limited to a friend list's members, a name substring and
	 * non-zero Beloved. orderBy is appended as raw SQL. Paging is added only when count > 0, so
	 * for count ≤ 0 every row is returned and begin is ignored. For example, begin 20 and count 10
	 * gives " limit 20,10", which is rows 21–30.
	 */
	public List<dbUser> getFriends(int begin, int count, fbFriendListInfo friendList, String nameFilter, boolean belovedOnly, String orderBy) {

		String sql = String.format("select * from %s where %s<>?", "User", "_Id");
		List<String> args = new ArrayList<String>();
		args.add(parent.getFacebookId());
		
		if (friendList != null) {
			// An empty memberIds list adds no IN clause, so it returns all friends rather than
			// none.
			if (friendList.memberIds.size() > 0) {
				// Each id is quoted by sqlEscapeString and followed by a comma, and the last comma
				// is cut off. For example, ids a and b become "'a','b'".
				String idlist = "";
				for (String id : friendList.memberIds) {
					idlist += DatabaseUtils.sqlEscapeString(id) + ",";
				}
				idlist = idlist.substring(0, idlist.length() - 1);
				sql += " and _Id IN (" + idlist + ")";
			}
		}
		
		if (nameFilter != null && !nameFilter.equals("")) {
			sql += " and Name LIKE ?";
			// The filter is bound as a parameter and wrapped in % wildcards, so it matches
			// anywhere in Name.
			args.add("%" + nameFilter + "%");
		}

		if (belovedOnly) 
			sql += " and Beloved<>0";
		
		if (orderBy != null)
			sql += " order by " + orderBy;

		if (count > 0)
			sql += " limit " + begin + "," + count;

		Cursor cs = parent.getdb().rawQuery(sql, args.toArray(new String[args.size()]));
		List<dbUser> result = new ArrayList<dbUser>();
		if (cs != null) {
			// Returns an empty list when the cursor is null, and null when moveToPosition fails
			// partway.
			for (int i = 0; i < cs.getCount(); ++i) {
				if (cs.moveToPosition(i)) {
					result.add(new dbUser(cs));
				}
				else {
					result = null;
					break;
				}
			}

			cs.close();
			cs = null;
		}

		return result;
	}

	/**
	 * Collects up to count ids for share refreshing in three tiers: Beloved 2 first, then 1, then
	 * 0, each ordered by ascending ShareRefreshTime. Rows whose ShareRefreshTime equals recentTime
	 * are skipped. The last tier also skips rows whose ShareRefreshTime is 0. For example, count 5
	 * with two tier-2 rows queries tier 1 with limit 3, and if that yields one row, tier 0 with
	 * limit 2.
	 */
	public List<String> getMustRequestLastShareUsers(long recentTime, int count) {
		List<String> result = new ArrayList<String>();
		
		String sql = String.format("select %s from %s where %s=? and %s<>? order by %s",
					"_Id", "User", "Beloved", "ShareRefreshTime", "ShareRefreshTime");
		// The limit placeholder is appended after the first format has used up the %s slots, then
		// filled per query. Locale.US keeps the number in ASCII digits.
		sql += " limit %d";
		result = getRequestUserIds(
				String.format(Locale.US, sql, count),
				new String[]{ Integer.toString(2), 
							  Long.toString(recentTime) });
				
	    
	    if (result.size() < count) {
	    	List<String> gap = getRequestUserIds(
	    						String.format(Locale.US, sql, count - result.size()), 
	    						new String[] { Integer.toString(1),
	    									   Long.toString(recentTime)});
	    	result.addAll(gap);
	    	
	    	if (result.size() < count) {
				// Same query shape with an extra ShareRefreshTime<>? slot. The args bind
				// Beloved=0, exclude ShareRefreshTime 0 and exclude recentTime.
				String mygap = String.format(Locale.US, 
						String.format("select %s from %s where %s=? and %s<>? and %s<>? order by %s", 
						"_Id", "User", "Beloved", "ShareRefreshTime", "ShareRefreshTime", "ShareRefreshTime") + " limit %d",
						count - result.size());
				
	    		result.addAll(getRequestUserIds(mygap, 
	    						new String[] { Integer.toString(0), 
											   Long.toString(0),
											   Long.toString(recentTime) }));
	    	}
	    }
	    
		return result;
	}
	
	/**
	 * Collects column 0 of each row. Unlike the other readers, a failed move stops the loop but
	 * keeps the partial list, so this never returns null.
	 */
	private List<String> getRequestUserIds(String sql, String[] args) {
		List<String> result = new ArrayList<String>();
		
		Cursor cs = parent.getdb().rawQuery(sql, args);
		if (cs != null) {
			for (int i = 0 ; i < cs.getCount(); ++i) {
				if (cs.moveToPosition(i)) {
					result.add(cs.getString(0));
				}
				else {
					break;
				}
			}

			cs.close();
			cs = null;
		}
		
		return result;
	}
	
	/**
	 * Returns the 1-based position of userId among the rows getFriends would list with the same
	 * friend list, name filter and order. For example, a match in the third row gives 3, and -1
	 * means it was not found. It takes no beloved flag or paging and scans rows one by one.
	 */
	public int getIdPosition(fbFriendListInfo friendList, String nameFilter, String orderBy,
							 String userId) {
		
		String sql = String.format("select %s from %s where %s<>?", "_Id", "User", "_Id");
		List<String> args = new ArrayList<String>();
		args.add(parent.getFacebookId());
		
		if (friendList != null) {
			if (friendList.memberIds.size() > 0) {
				String idlist = "";
				for (String id : friendList.memberIds) {
					idlist += DatabaseUtils.sqlEscapeString(id) + ",";
				}
				idlist = idlist.substring(0, idlist.length() - 1);
				sql += " and _Id IN (" + idlist + ")";
			}
		}
		
		if (nameFilter != null && !nameFilter.equals("")) {
			sql += " and Name LIKE ?";
			args.add("%" + nameFilter + "%");
		}

		if (orderBy != null)
			sql += " order by " + orderBy;
		
		int result = -1;
		Cursor cs = parent.getdb().rawQuery(sql, args.toArray(new String[args.size()]));
		if (cs != null) {
			for (int i = 0; i < cs.getCount(); ++i) {
				if (cs.moveToPosition(i)) {
					if (cs.getString(cs.getColumnIndex("_Id")).equals(userId)) {
						result = i + 1;
						break;
					}
				}
				else {
					break;
				}
			}

			cs.close();
			cs = null;
		}

		return result;		
	}
	
	/**
	 * Counts with the same self, member and name filters as getFriends. There is no beloved
	 * filter, order or limit, so the count covers every page.
	 */
	public int getFriendCount(fbFriendListInfo friendList, String nameFilter) {
		String sql = String.format("select COUNT(*) from %s where %s<>?", "User", "_Id");
		List<String> args = new ArrayList<String>();
		args.add(parent.getFacebookId());
		
		if (friendList != null) {
			if (friendList.memberIds.size() > 0) {
				String idlist = "";
				for (String id : friendList.memberIds) {
					idlist += DatabaseUtils.sqlEscapeString(id) + ",";
				}
				idlist = idlist.substring(0, idlist.length() - 1);
				sql += " and _Id IN (" + idlist + ")";
			}
		}
		
		if (nameFilter != null && !nameFilter.equals("")) {
			sql += " and Name LIKE ?";
			args.add("%" + nameFilter + "%");
		}

		Common.isDesignMode();
        return parent.getSingleInteger(sql, args.toArray(new String[args.size()]));
	}
	
	/**
	 * Lists every id including the signed-in account's. That id is moved to index 0, and the
	 * others keep the query order. orderBy is raw SQL. The result is null after a failed cursor
	 * move.
	 */
	public List<String> getAllUserIds(String orderBy) {
		String sql = String.format("select %s from %s", "_Id", "User");
		
		if (orderBy != null)
			sql += " order by " + orderBy;
		
		Cursor cs = parent.getdb().rawQuery(sql, null);
		List<String> result = new ArrayList<String>();
		if (cs != null) {
			for (int i = 0; i < cs.getCount(); ++i) {
				if (cs.moveToPosition(i)) {
					String id = cs.getString(0);
					if (id.equals(parent.getFacebookId()))
						result.add(0, id);
					else
						result.add(id);
				}
				else {
					result = null;
					break;
				}
			}

			cs.close();
			cs = null;
		}
		
		return result;
	}
	
	/**
	 * Selects rows whose VideoCount holds -1, newest LastPhotoDate first. The next method returns
	 * the complement, in no set order.
	 */
	public List<String> getUserIdWhenMustRequestVideo() {
		
		String sql = String.format("select %s from %s where %s=? order by %s desc",
					"_Id", "User", "VideoCount", "LastPhotoDate");
		String[] args = new String[] { "-1" };
		
		Cursor cs = parent.getdb().rawQuery(sql, args);
		List<String> result = new ArrayList<String>();
		if (cs != null) {
			for (int i = 0; i < cs.getCount(); ++i) {
				if (cs.moveToPosition(i))
					result.add(cs.getString(0));
				else {
					result = null;
					break;
				}
			}

			cs.close();
			cs = null;
		}
		
		return result;
	}

	public List<String> getUserIdWhenAleadyRequestVideo() {
		
		String sql = String.format("select %s from %s where %s<>?", "_Id", "User", "VideoCount");
		String[] args = new String[] { "-1" };
				
		Cursor cs = parent.getdb().rawQuery(sql, args);
		List<String> result = new ArrayList<String>();
		if (cs != null) {
			for (int i = 0; i < cs.getCount(); ++i) {
				if (cs.moveToPosition(i))
					result.add(cs.getString(0));
				else {
					result = null;
					break;
				}
			}

			cs.close();
			cs = null;
		}
		
		return result;
	}	

	/**
	 * Same -1 test on AlbumCount; the following method returns the complementary ids.
	 */
	public List<String> getUserIdWhenMustRequestAlbum() {
		
		String sql = String.format("select %s from %s where %s=?",
					"_Id", "User", "AlbumCount");
		String[] args = new String[] { "-1" };
		
		Cursor cs = parent.getdb().rawQuery(sql, args);
		List<String> result = new ArrayList<String>();
		if (cs != null) {
			for (int i = 0; i < cs.getCount(); ++i) {
				if (cs.moveToPosition(i))
					result.add(cs.getString(0));
				else {
					result = null;
					break;
				}
			}

			cs.close();
			cs = null;
		}
		
		return result;
	}
	
	public List<String> getUserIdWhenAleadyRequestAlbum() {
		
		String sql = String.format("select %s from %s where %s<>?", "_Id", "User", "AlbumCount");
		String[] args = new String[] { "-1" };
				
		Cursor cs = parent.getdb().rawQuery(sql, args);
		List<String> result = new ArrayList<String>();
		if (cs != null) {
			for (int i = 0; i < cs.getCount(); ++i) {
				if (cs.moveToPosition(i))
					result.add(cs.getString(0));
				else {
					result = null;
					break;
				}
			}

			cs.close();
			cs = null;
		}
		
		return result;
	}	

	/**
	 * Ids of rows with a non-zero HaveAndroid column.
	 */
	public List<String> getHaveAndroidUserIds() {
		
		String sql = "select _Id from User where HaveAndroid<>0";
		Cursor cs = parent.getdb().rawQuery(sql, null);
		List<String> result = new ArrayList<String>();
		if (cs != null) {
			for (int i = 0; i < cs.getCount(); ++i) {
				if (cs.moveToPosition(i))
					result.add(cs.getString(0));
				else {
					result = null;
					break;
				}
			}

			cs.close();
			cs = null;
		}
		
		return result;
	}

	/**
	 * True when at least one row other than the signed-in account's own row exists.
	 */
	public boolean haveFriends() {
		String sql = String.format("select COUNT(*) from %s where %s<>?", "User", "_Id");
		String[] args = new String[] { parent.getFacebookId() };
		
		return parent.getSingleInteger(sql, args) > 0;
	}

	/**
	 * Counts every row, including the signed-in account's own.
	 */
	public int getUserCount() {
		String sql = String.format("select COUNT(*) from %s", "User");
		return parent.getSingleInteger(sql, null);
	}

	/**
	 * Maximum over all rows; what comes back for an empty table depends on getSingleLong.
	 */
	public long getLastPhotoDate() {
		String sql = String.format("select MAX(%s) from %s", "LastPhotoDate", "User");
		return parent.getSingleLong(sql, null);
	}

	public long getLastVideoDate() {
		String sql = String.format("select MAX(%s) from %s", "LastVideoDate", "User");
		return parent.getSingleLong(sql, null);
	}
	
	/**
	 * Counts rows with a non-zero IsRecommend flag, including the signed-in account's row if it is
	 * flagged.
	 */
	public int getRecommendUsersCount() {
		String sql = String.format("select COUNT(*) from %s where %s<>0", "User", "IsRecommend");
		
		Common.isDesignMode();
		return parent.getSingleInteger(sql, null);
	}
}
