/*
 * Version 6 upgrade in two steps. convertStruct adds User and PhotoComment columns, creates the
 * Share table with its indexes and sets version 6. convertData then rewrites User values from
 * existing Photo and Video rows, relying on columns such as MaxLastDate and Beloved that exist
 * only after the structure steps. getAllUserIds supplies the User keys its per-user loop walks.
 */
package cmsp.fbphotos.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cmsp.fbphotos.common.Common;

import java.util.ArrayList;
import java.util.List;

public class dbUpgrade6 {
	protected static void convertStruct(SQLiteDatabase db) {
		/*
		 * 紀錄影片已閱覽
		 */
		dbUpgrade.addColumn(db,"User","LastViewVideoId","INTEGER","0");
		dbUpgrade.addColumn(db,"User","LastViewSharePostId","INTEGER","0");
		dbUpgrade.addColumn(db,"User","FirstName","TEXT","");
		dbUpgrade.addColumn(db,"User","LastName","TEXT","");
		// These three start at -1. convertData later overwrites MaxLastDate on every row, but
		// LastVideoDate only for users with a Video row, so other users keep -1.
		dbUpgrade.addColumn(db,"User","LastShareDate","INTEGER",-1);
		dbUpgrade.addColumn(db,"User","LastVideoDate","INTEGER",-1);
		dbUpgrade.addColumn(db,"User","MaxLastDate","INTEGER",-1);
		// The 0L literals select the long overload of addColumn.
		dbUpgrade.addColumn(db,"User","ShareRefreshTime","INTEGER",0L);
		dbUpgrade.addColumn(db,"User","ShareRequestLastTime","INTEGER",0L);
		dbUpgrade.addColumn(db,"User","ShareViewRecentSinceTime","INTEGER",0L);
		dbUpgrade.addColumn(db,"User","ShareViewNextUntilTime","INTEGER",0L);
		dbUpgrade.addColumn(db,"User","FriendCount","INTEGER",0);
		dbUpgrade.addColumn(db,"PhotoComment","RefreshTime","INTEGER",0);
		db.execSQL(dbShareSchema.CREATE_TABLE);
		String [] queries = dbShareSchema.CREATE_INDEXS;
		for (String query:queries) {
			db.execSQL(query);
		}
		db.setVersion(6);
		if (Common.isDesignMode()) {
			Log.d("cmsp.fbphotos.db"
					,new StringBuilder(dbUpgrade6.class.getSimpleName()).append(":upgrade version 6 - convertStruct").toString());
		}
	}

	protected static void convertData(SQLiteDatabase db) {
		try {
			/*
			 * MaxLastDate = LastPhotoDate
			 * 將 Beloved != 0 的值，轉成 2
			 */
			String sql = "update User set MaxLastDate=LastPhotoDate";
			// Runs before the per-user loop recomputes LastPhotoDate, so MaxLastDate takes the
			// previously stored value.
			db.execSQL(sql);
			sql = "update User set Beloved=2 where Beloved<>0";
			// Any nonzero value, negative included, becomes 2; 0 stays 0.
			db.execSQL(sql);
			List<String> userIds = getAllUserIds(db);
			for (String userId:userIds) {
				String userUpdate = "";
				// MAX always yields one row, so moveToFirst succeeds even for a user with no
				// photos, and LastPhotoDate is still written.
				Cursor cursor = db.rawQuery("select MAX(UpdatedTime) from Photo where UserId=?", new String[] {userId});
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						userUpdate += "LastPhotoDate="+cursor.getLong(0) + ",";
					}
					cursor.close();
				}
				// Takes the newest CreatedTime through order by and limit 0,1. Unlike the
				// aggregate above, this returns no row when the user has no videos, so
				// LastVideoDate stays untouched.
				cursor = db.rawQuery(String.format("select %s from %s where %s=? order by %s desc limit 0,1",
						"CreatedTime",
						"Video",
						"UserId",
						"CreatedTime"
						),new String[] {userId});
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						userUpdate += "LastVideoDate="+cursor.getLong(0) + ",";
					}
					cursor.close();
				}
				// Each value found appends "name=value,". For example,
				// "LastPhotoDate=500,LastVideoDate=300," loses its final comma and becomes the SET
				// list.
				if (!userUpdate.equals("")) {
					db.execSQL("update User set "+userUpdate.substring(0,userUpdate.length()-1)+" where _Id=?",
							new Object[] {userId});
				}
			}
			if (Common.isDesignMode()) {
				Log.d("cmsp.fbphotos.db"
						,new StringBuilder(dbUpgrade6.class.getSimpleName()).append(":upgrade version 6 - convertData").toString());
			}
		}catch(Exception e) {
			// Failures are printed and swallowed; statements that already ran are not undone here.
			e.printStackTrace();
		}
	}

	/**
	 * Returns every User _Id as text. The list is empty for no rows or a null cursor, and the
	 * method returns null if the cursor cannot move to a counted position.
	 */
	public static List<String> getAllUserIds(SQLiteDatabase db) {
		Cursor c = db.rawQuery(String.format("select %s from %s",
				"_Id",
				"User"
				),null);
		List<String> _IdList = new ArrayList<String>();
		if (c != null) {
			for(int i=0; i< c.getCount() ; i++) {
				if (c.moveToPosition(i)) {
					_IdList.add(c.getString(0));
				}else {
					_IdList = null;
					break;
				}
			}
			c.close();
		}
		return _IdList;
	}

}
