/*
 * Adds one column to an existing table and fills every existing row with a starting value, in
 * three overloads for int, long and String values. Each overload runs ALTER TABLE and then an
 * update with no where clause. A failure whose message contains duplicate_column_name is ignored,
 * so a step can be rerun on a table that already has the column. Any other failure is printed and,
 * in design mode, logged, and is never rethrown to the caller.
 */
package cmsp.fbphotos.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import cmsp.fbphotos.common.Common;

public class dbUpgrade {
	/**
	 * Matched as a substring of the SQLite error text to recognise a column that already exists.
	 */
	private static String duplicate_column_name = "duplicate column name";

	protected static void addColumn(SQLiteDatabase db, String tableName, String columeName,String columnType, int value) {
		try {
			// Names are formatted straight into the statement text. If this throws, the update
			// below is skipped, so a column that already existed keeps its current values.
			db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s;",tableName,columeName,columnType));
			ContentValues cv = new ContentValues();
			cv.put(columeName,value);
			// Null where clause and arguments make the update apply to all rows; for example,
			// ViewTimes becomes 0 on every User row.
			db.update(tableName,cv,null,null);
		} catch (SQLiteException e) {
			if (!e.getMessage().contains(duplicate_column_name)) {
				e.printStackTrace();
				if (Common.isDesignMode()) {
					Log.d("cmsp.fbphotos.db"
							,String.format("%s:addColumn table=%s,column=%s,type=%s,value=%s",
									dbUpgrade.class.getSimpleName(),tableName,columeName,columnType,value));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (Common.isDesignMode()) {
				Log.d("cmsp.fbphotos.db"
						,String.format("%s:addColumn table=%s,column=%s,type=%s,value=%s",
								dbUpgrade.class.getSimpleName(),tableName,columeName,columnType,value));
			}
		}
	}

	/**
	 * Same steps as the int version; callers passing a long literal such as 0L reach this
	 * overload.
	 */
	protected static void addColumn(SQLiteDatabase db, String tableName, String columeName,String columnType, long value) {
		try {
			db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s;",tableName,columeName,columnType));
			ContentValues cv = new ContentValues();
			cv.put(columeName,value);
			db.update(tableName,cv,null,null);
		} catch (SQLiteException e) {
			if (!e.getMessage().contains(duplicate_column_name)) {
				e.printStackTrace();
				if (Common.isDesignMode()) {
					Log.d("cmsp.fbphotos.db"
							,String.format("%s:addColumn table=%s,column=%s,type=%s,value=%s",
									dbUpgrade.class.getSimpleName(),tableName,columeName,columnType,value));
				}
			}
		} catch (Exception e) {
			if (Common.isDesignMode()) {
				Log.d("cmsp.fbphotos.db"
						,String.format("%s:addColumn table=%s,column=%s,type=%s,value=%s",
								dbUpgrade.class.getSimpleName(),tableName,columeName,columnType,value));
			}
			e.printStackTrace();
		}
	}

	/**
	 * Used for TEXT seeds and also for quoted numbers such as "0" given for INTEGER columns;
	 * SQLite's INTEGER affinity stores such text as a number.
	 */
	protected static void addColumn(SQLiteDatabase db, String tableName, String columeName,String columnType, String value) {
		try {
			db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s;",tableName,columeName,columnType));
			ContentValues cv = new ContentValues();
			cv.put(columeName,value);
			db.update(tableName,cv,null,null);
		} catch (SQLiteException e) {
			if (!e.getMessage().contains(duplicate_column_name)) {
				if (Common.isDesignMode()) {
					Log.d("cmsp.fbphotos.db"
							,String.format("%s:addColumn table=%s,column=%s,type=%s,value=%s",
									dbUpgrade.class.getSimpleName(),tableName,columeName,columnType,value));
				}
				e.printStackTrace();
			}
		} catch (Exception e) {
			if (Common.isDesignMode()) {
				Log.d("cmsp.fbphotos.db"
						,String.format("%s:addColumn table=%s,column=%s,type=%s,value=%s",
								dbUpgrade.class.getSimpleName(),tableName,columeName,columnType,value));
			}
			e.printStackTrace();
		}
	}


}
