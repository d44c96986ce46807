/*
 * Version 4 upgrade: adds Beloved to User with 0 on every row, sets version 4, and logs the step
 * in design mode.
 */
package cmsp.fbphotos.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cmsp.fbphotos.common.Common;

public class dbUpgrade4 {
	protected static void convertStruct(SQLiteDatabase db) {
		/*
		 * 紀錄愛心
		 */
		dbUpgrade.addColumn(db,"User","Beloved","INTEGER",0);
		db.setVersion(4);
		if (Common.isDesignMode()) {
			Log.d("cmsp.fbphotos.db"
					,new StringBuilder(dbUpgrade4.class.getSimpleName()).append(":upgrade version 4 - convertStruct").toString());
		}
	}
}
