/*
 * Version 3 upgrade: adds two zero-seeded User columns and one Album column, sets version 3, and
 * logs the step in design mode.
 */
package cmsp.fbphotos.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cmsp.fbphotos.common.Common;

public class dbUpgrade3 {
	protected static void convertStruct(SQLiteDatabase db) {
		/*
		 * 紀錄上次瀏覽過的相簿
		 */
		dbUpgrade.addColumn(db,"User","LastViewAlbumId","INTEGER",0);
		dbUpgrade.addColumn(db,"User","LastViewCommentPhotoId","INTEGER",0);
		dbUpgrade.addColumn(db,"Album","LastViewPhotoId","INTEGER",0);
		// Reached even when a column add failed, because addColumn never rethrows.
		db.setVersion(3);
		if (Common.isDesignMode()) {
			Log.d("cmsp.fbphotos.db"
					,new StringBuilder(dbUpgrade3.class.getSimpleName()).append(":upgrade version 3 - convertStruct").toString());
		}
	}
}
