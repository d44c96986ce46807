/*
 * Lets a record describe how to write itself: its target table, its insert and update values, and
 * a parameterized primary-key match.
 */
package cmsp.fbphotos.db;

import android.content.ContentValues;

public interface IRecord {
	/**
	 * 取得默認關聯的TableName.
	 */
	String getTableName();

	/**
	 * 取得新增資料的ContentValues.
	 */
	ContentValues getInsertValues();

	/**
	 * 取得更新資料的ContentValues.
	 */
	ContentValues getUpdateValues();
	
	/**
	 * 取得主鍵的where statement.
	 */
	String getPrimaryKeyWhere();

	/**
	 * 取得主鍵所有Paramater的Value.
	 */
	String[] getPrimaryKeyArgs();
}
