/*
 * Version 5 upgrade: adds VideoCount and RefreshTime to User, creates the Video table from a fixed
 * statement, runs dbVideoSchema's index statements, then sets version 5.
 */
package cmsp.fbphotos.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cmsp.fbphotos.common.Common;

public class dbUpgrade5 {
	protected static void convertStruct(SQLiteDatabase db) {
		/*
		 * 紀錄影片數和影片更新時間
		 */
		dbUpgrade.addColumn(db,"User","VideoCount","INTEGER",0);
		dbUpgrade.addColumn(db,"User","RefreshTime","INTEGER",0);
		// Unlike addColumn, these execSQL calls are not wrapped. An existing Video table or index
		// throws out of the method before setVersion(5) runs.
		db.execSQL("create table Video (_Id INTEGER PRIMARY KEY,UserId TEXT,Title TEXT,Description TEXT,CreatedTime INTEGER,Length INTEGER,ThumbnailLink TEXT,link TEXT,src TEXT,src_hq TEXT,likeCount INTEGER,CommentCount INTEGER,UserLikes INTEGER,RefreshTime INTEGER);");
		String [] queries = dbVideoSchema.CREATE_INDEXS;
		for (String query:queries) {
			db.execSQL(query);
		}
		db.setVersion(5);
		if (Common.isDesignMode()) {
			Log.d("cmsp.fbphotos.db"
					,new StringBuilder(dbUpgrade5.class.getSimpleName()).append(":upgrade version 5 - convertStruct").toString());
		}
	}
}
