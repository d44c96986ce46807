/*
 * Describes the Album table: its name, its column names, its table-qualified column names, and the
 * SQL that creates the table and its UserId index. A single shared instance caches the column
 * positions of a query cursor, so each dbAlbum can read columns by index without looking them up
 * per row.
 */
package cmsp.fbphotos.db;

import android.database.Cursor;

public class dbAlbumSchema {
	
	public static final String TABLE_NAME = "Album";

	private static dbAlbumSchema INSTANCE = null;
	
	/**
	 * Created on the first call and reused afterwards, so every dbAlbum shares the cached column
	 * positions.
	 */
	public static dbAlbumSchema getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new dbAlbumSchema();
		}
		return INSTANCE;
	}

	// 欄位名稱區
	public static class COLUMN_NAME {
		final dbAlbumSchema schema;
		public COLUMN_NAME(dbAlbumSchema schema) {
			this.schema = schema;
		}

		public static final String _Id = "_Id";// INTEGER PRIMARY KEY
		public static final String Name = "Name"; //TEXT
		protected static final String CoverPhoto = "CoverPhoto";//, TEXT
		protected static final String Type = "Type";//, TEXT
		public static final String UpdatedTime = "UpdatedTime";//, INTEGER
		public static final String PhotoCount = "PhotoCount";//, INTEGER
		public static final String UserId = "UserId";//, INTEGER
		public static final String LastViewPhotoId = "LastViewPhotoId";//, INTEGER
	}

	/**
	 * Prefixes each column with the table name, for example Album.Name, for use where a query
	 * names more than one table.
	 */
	public static class COLUMN_FULLNAME {
		final dbAlbumSchema schema;
		protected COLUMN_FULLNAME(dbAlbumSchema schema) {
			this.schema = schema;
		}
		protected static final String _Id = TABLE_NAME+"."+ COLUMN_NAME._Id;
		protected static final String Name = TABLE_NAME+"."+ COLUMN_NAME.Name;
		protected static final String CoverPhoto = TABLE_NAME+"."+ COLUMN_NAME.CoverPhoto;
		protected static final String Type = TABLE_NAME+"."+ COLUMN_NAME.Type;
		protected static final String UpdatedTime = TABLE_NAME+"."+ COLUMN_NAME.UpdatedTime;
		protected static final String PhotoCount = TABLE_NAME+"."+ COLUMN_NAME.PhotoCount;
		protected static final String UserId = TABLE_NAME+"."+ COLUMN_NAME.UserId;
		protected static final String LastViewPhotoId = TABLE_NAME+"."+ COLUMN_NAME.LastViewPhotoId;
	}
	
	
	public static class COLUMN_INDEX {
		final dbAlbumSchema schema;
		/**
		 * Cursor.getColumnIndex returns -1 for a column the cursor lacks, so such a field then
		 * holds -1.
		 */
		protected COLUMN_INDEX(dbAlbumSchema schema, Cursor c) {
			this.schema = schema;
			_Id = c.getColumnIndex(COLUMN_NAME._Id);
			Name = c.getColumnIndex(COLUMN_NAME.Name);
			CoverPhoto = c.getColumnIndex(COLUMN_NAME.CoverPhoto);
			Type = c.getColumnIndex(COLUMN_NAME.Type);
			UpdatedTime = c.getColumnIndex(COLUMN_NAME.UpdatedTime);
			PhotoCount = c.getColumnIndex(COLUMN_NAME.PhotoCount);
			UserId = c.getColumnIndex(COLUMN_NAME.UserId);
			LastViewPhotoId = c.getColumnIndex(COLUMN_NAME.LastViewPhotoId);
		}
		protected int _Id;
		protected int Name;
		protected int CoverPhoto;
		protected int Type;
		protected int UpdatedTime;
		protected int PhotoCount;
		protected int UserId;
		protected int LastViewPhotoId;
	}
	
	private COLUMN_INDEX columnIndex = null;
	protected COLUMN_INDEX getColumnIndex(){
		return columnIndex;
	}
	
	/**
	 * A null cursor clears the cache, so the next dbAlbum built from a cursor reads the positions
	 * again.
	 */
	protected void setColumnIndex(Cursor c){
		if(c!=null){
			columnIndex = new COLUMN_INDEX(this, c);
		}
		else{
			columnIndex = null;
		}
	}

	/**
	 * Indexes UserId so albums can be looked up by user without scanning the table.
	 */
	private static final String CREATE_INDEX1 = "create index IX_Album_UserId on Album ( UserId )";
	
	protected static final String[] CREATE_INDEXS = new String[]{
		CREATE_INDEX1
	};
	
	/**
	 * Column order matches COLUMN_NAME; because _Id is INTEGER PRIMARY KEY, SQLite uses it as the
	 * row id.
	 */
	protected static final String CREATE_TABLE = "create table Album (" +
			"_Id INTEGER PRIMARY KEY," +
			"Name TEXT," +
			"CoverPhoto TEXT," +
			"Type TEXT," +
			"UpdatedTime INTEGER," +
			"PhotoCount INTEGER," +
			"UserId INTEGER," +
			"LastViewPhotoId INTEGER" +
			");";
}
