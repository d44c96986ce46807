/*
 * Version 7 upgrade. convertStruct adds link columns to Share, Photo and Video and sets version 7.
 * convertData trims Share down to each user's newest rows and resets several User and Album
 * values.
 */
package cmsp.fbphotos.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.KeyValue;

import java.util.ArrayList;
import java.util.List;

public class dbUpgrade7 {
	protected static void convertStruct(SQLiteDatabase db) {
		/*
		 *  Share: Href
		 *  Photo: Link
		 *  Video: link
		 */
		dbUpgrade.addColumn(db, dbShareSchema.TABLE_NAME, dbShareSchema.COLUMN_NAME.Href, "TEXT", "");
		dbUpgrade.addColumn(db, "Photo", "Link", "TEXT", "");
		dbUpgrade.addColumn(db, "Video", "link", "TEXT", "");
		db.setVersion(7);
		if (Common.isDesignMode()) {
			Log.d("cmsp.fbphotos.db"
					,new StringBuilder(dbUpgrade7.class.getSimpleName()).append(":upgrade version 7 - convertStruct").toString());
		}
	}

	protected static void convertData(SQLiteDatabase db) {
		try {
			/*
			 * 將Share中的資料, 只保留每個User最新的資料
			 */
			List<KeyValue> userShareTimeList = new ArrayList<KeyValue>();
			// Returns one row per UserId with its newest CreatedTime. The list is filled and the
			// cursor closed before any delete runs.
			Cursor c = db.rawQuery(String.format("select %s, MAX(%s) from %s group by %s",
					dbShareSchema.COLUMN_NAME.UserId,
					dbShareSchema.COLUMN_NAME.CreatedTime,
					dbShareSchema.TABLE_NAME,
					dbShareSchema.COLUMN_NAME.UserId
					),null);
			if (c != null) {
				for(int i=0; i< c.getCount() ; i++) {
					c.moveToPosition(i);
					userShareTimeList.add(new KeyValue(c.getString(0),Long.valueOf(c.getLong(1))));
				}
				c.close();
			}
			for(KeyValue keyValue:userShareTimeList) {
				// Keeps only the rows whose CreatedTime equals the user's maximum; for example,
				// times 100, 200 and 200 leave the two rows at 200. The key and value are written
				// into the SQL text unquoted.
				db.execSQL("delete from "+dbShareSchema.TABLE_NAME+" where "
						+dbShareSchema.COLUMN_NAME.UserId+"="+keyValue.getKey()+" and "
						+dbShareSchema.COLUMN_NAME.CreatedTime+"<"+keyValue.getStringValue());
				// These two resets sit inside the loop, so they run once per user that has shares
				// and not at all when Share is empty.
				db.execSQL("update User set ShareViewNextUntilTime=0");
				db.execSQL("update User set ShareViewRecentSinceTime=0");
			}
			/*
			 * 將Album Updated Time 減1
			 * 將VideoCount = -1
			 */
			db.execSQL("update Album set UpdatedTime=UpdatedTime-1");
			db.execSQL("update User set VideoCount=-1");
			if (Common.isDesignMode()) {
				Log.d("cmsp.fbphotos.db"
						,new StringBuilder(dbUpgrade7.class.getSimpleName()).append(":upgrade version 7 - convertData").toString());
			}
		}catch(Exception e) {
			// Any failure is printed and swallowed, and the deletes and updates that already ran
			// stay in place.
			e.printStackTrace();
		}
	}
}
