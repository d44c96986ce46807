/*
 * Version 2 upgrade: adds four User columns, each seeded on every row through dbUpgrade.addColumn,
 * then marks the database as version 2.
 */
package cmsp.fbphotos.db;

import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateFormat;

import java.util.Calendar;

public class dbUpgrade2 {
	protected static void convertStruct(SQLiteDatabase db) {
		/*
		 * ViewLastDate TEXT: 檢視照片作者的最近日期 yyyyMMdd
		 * ViewTimes INTEGER: 檢視照片的次數.
		 * IsRecommend INTEGER: 是否帶入推薦值
		 * IsInstall INTEGER: 是否安裝動作
		 */
		Calendar calendar = Calendar.getInstance();
		// Steps back one day so ViewLastDate starts at yesterday, not today, in eight-digit
		// yyyyMMdd form.
		calendar.add(Calendar.DAY_OF_YEAR,-1);
		String dateStr = (String)DateFormat.format("yyyyMMdd",calendar);
		dbUpgrade.addColumn(db,"User","ViewLastDate","TEXT",dateStr);
		dbUpgrade.addColumn(db,"User","ViewTimes","INTEGER",0);
		dbUpgrade.addColumn(db,"User","IsRecommend","INTEGER",0);
		dbUpgrade.addColumn(db,"User","IsInstall","INTEGER",0);
		// Set last; addColumn swallows its errors, so the version advances even if a column could
		// not be added.
		db.setVersion(2);
	}
}
