/*
 * Base for table records; neither constructor reads anything, so subclasses read the cursor
 * themselves.
 */
package cmsp.fbphotos.db;

import android.database.Cursor;

public abstract class BaseRecord {
	public BaseRecord(){}
	public BaseRecord(Cursor c){}
}
