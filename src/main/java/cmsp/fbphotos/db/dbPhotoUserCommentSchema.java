/*
 * Describes the SQLite table "PhotoComment" by building its create-table and index statements from
 * the column-name constants and offering table-qualified names. It also caches cursor column
 * positions on one lazily created instance. Schema setup runs CREATE_TABLE before the
 * CREATE_INDEXS statements. dbPhotoUserComment fills the cache from its first cursor through
 * setColumnIndex and reads positions through getColumnIndex, so every later cursor is assumed to
 * share that layout.
 */
package cmsp.fbphotos.db;

import android.database.Cursor;

public class dbPhotoUserCommentSchema {

	// ////////////////////////////////////////////////////////////////////////////////////////
	// Variables
	// ////////////////////////////////////////////////////////////////////////////////////////
	public static final String TABLE_NAME = "PhotoComment"; 
			
	/**
	 * Created on the first getInstance call, and the same object is returned afterwards, which
	 * makes the column cache shared by all readers.
	 */
	private static dbPhotoUserCommentSchema INSTANCE = null;
	
	/**
	 * Null until setColumnIndex gets a non-null cursor, and dbPhotoUserComment tests for this null
	 * to decide when to fill it.
	 */
	private COLUMN_INDEX columnIndex = null; 
	
	// ////////////////////////////////////////////////////////////////////////////////////////
	// Table and index creation
	// ////////////////////////////////////////////////////////////////////////////////////////
	protected static final String CREATE_TABLE = 
			"create table "+TABLE_NAME
			+" (" + COLUMN_NAME._Id 
			+ " INTEGER PRIMARY KEY," + COLUMN_NAME.CommentUserId 
			+ " INTEGER," + COLUMN_NAME.PhotoId 
			+ " INTEGER," + COLUMN_NAME.PhotoUserId 
			+ " INTEGER,"+ COLUMN_NAME.UserCommentsTime
			+ " INTEGER,"+ COLUMN_NAME.AfterCommentsCount 
			+ " INTEGER,"+ COLUMN_NAME.LastCommentsTime 
			+ " INTEGER,"+ COLUMN_NAME.RefreshTime 
			+ " INTEGER);";

	/**
	 * Index name and column come from one constant, giving "create index
	 * IX_PhotoComment_CommentUserId on PhotoComment ( CommentUserId )".
	 */
	private static final String CREATE_INDEX1 = 
			"create index IX_"+TABLE_NAME+"_"+COLUMN_NAME.CommentUserId
			+" on "+TABLE_NAME+" ( "+COLUMN_NAME.CommentUserId+" )";
	
	/**
	 * Yields "create index IX_PhotoComment_PhotoUserId on PhotoComment ( PhotoUserId )", so
	 * lookups by either user column can use an index.
	 */
	private static final String CREATE_INDEX2 = 
			"create index IX_"+TABLE_NAME+"_"+COLUMN_NAME.PhotoUserId
			+" on "+TABLE_NAME+" ( "+COLUMN_NAME.PhotoUserId+" )";
	
	/**
	 * Both statements need the PhotoComment table, so they run only after CREATE_TABLE.
	 */
	protected static final String[] CREATE_INDEXS = {CREATE_INDEX1, CREATE_INDEX2};

	// ////////////////////////////////////////////////////////////////////////////////////////
	// Get an instance
	// ////////////////////////////////////////////////////////////////////////////////////////
	static public dbPhotoUserCommentSchema getInstance() {
		// The first caller creates the instance, and each later call returns that same object.
		if (INSTANCE == null) {
			INSTANCE = new dbPhotoUserCommentSchema();
		}
		
		return INSTANCE;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////
	// Get/Set the column index
	// ////////////////////////////////////////////////////////////////////////////////////////
	protected COLUMN_INDEX getColumnIndex() {
		// Returns null before any cursor has been given to setColumnIndex.
		return columnIndex;
	}
	
	/**
	 * A null cursor clears the cache, which makes the next dbPhotoUserComment read resolve the
	 * positions again.
	 */
	protected void setColumnIndex(Cursor cursor) {
		if (cursor!=null) {
			// Resolves every position from this cursor alone, so a cursor lacking a column leaves
			// -1 cached for it.
			columnIndex = new COLUMN_INDEX(this, cursor);
		} else {
			columnIndex = null;
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////////
	// The column name
	// ////////////////////////////////////////////////////////////////////////////////////////
	static public class COLUMN_NAME {
		/**
		 * _Id and PhotoUserId are protected, so code outside the package and subclasses cannot
		 * name them, unlike the other columns.
		 */
		protected static final String _Id = "_Id";
		public static final String CommentUserId = "CommentUserId";
		public static final String PhotoId = "PhotoId";
		protected static final String PhotoUserId = "PhotoUserId";
		public static final String UserCommentsTime = "UserCommentsTime";
		public static final String AfterCommentsCount = "AfterCommentsCount";
		public static final String LastCommentsTime = "LastCommentsTime";
		public static final String RefreshTime = "RefreshTime";

		protected final dbPhotoUserCommentSchema schema;

		public COLUMN_NAME(dbPhotoUserCommentSchema schema) {
			this.schema = schema;
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////////
	// The column full name
	// ////////////////////////////////////////////////////////////////////////////////////////
	static public class COLUMN_FULLNAME {
		/**
		 * The table prefix, for example "PhotoComment._Id", keeps this _Id apart from the _Id of
		 * the Photo table in joined queries.
		 */
		protected static final String _Id = TABLE_NAME + "." + COLUMN_NAME._Id;
		protected static final String CommentUserId = TABLE_NAME + "." + COLUMN_NAME.CommentUserId;
		protected static final String PhotoId = TABLE_NAME + "." + COLUMN_NAME.PhotoId;
		protected static final String PhotoUserId = TABLE_NAME + "." + COLUMN_NAME.PhotoUserId;
		protected static final String UserCommentsTime = TABLE_NAME + "." + COLUMN_NAME.UserCommentsTime;
		protected static final String AfterCommentsCount = TABLE_NAME + "." + COLUMN_NAME.AfterCommentsCount;
		protected static final String LastCommentsTime = TABLE_NAME + "." + COLUMN_NAME.LastCommentsTime;
		protected static final String RefreshTime = TABLE_NAME + "." + COLUMN_NAME.RefreshTime;

		protected final dbPhotoUserCommentSchema schema;

		protected COLUMN_FULLNAME(dbPhotoUserCommentSchema schema) {
			this.schema = schema;
		}
	}
	  
	// ////////////////////////////////////////////////////////////////////////////////////////
	// The column index
	// ////////////////////////////////////////////////////////////////////////////////////////
	static public class COLUMN_INDEX {
		/**
		 * Each field holds the cursor position of its like-named column, or -1 if the cursor lacks
		 * it.
		 */
		protected int _Id;
		protected int CommentUserId;
		protected int PhotoId;
		protected int PhotoUserId;
		protected int UserCommentsTime;
		protected int AfterCommentsCount;
		protected int LastCommentsTime;
		protected int RefreshTime;

		protected final dbPhotoUserCommentSchema schema;

		/**
		 * Looks columns up by name, so a query may return them in any order as long as all of them
		 * are present.
		 */
		protected COLUMN_INDEX(dbPhotoUserCommentSchema schema, Cursor cursor) {
			this.schema = schema;
			
			_Id = cursor.getColumnIndex(COLUMN_NAME._Id);
			CommentUserId = cursor.getColumnIndex(COLUMN_NAME.CommentUserId);
			PhotoId = cursor.getColumnIndex(COLUMN_NAME.PhotoId);
			PhotoUserId = cursor.getColumnIndex(COLUMN_NAME.PhotoUserId);
			UserCommentsTime = cursor.getColumnIndex(COLUMN_NAME.UserCommentsTime);
			AfterCommentsCount = cursor.getColumnIndex(COLUMN_NAME.AfterCommentsCount);
			LastCommentsTime = cursor.getColumnIndex(COLUMN_NAME.LastCommentsTime);
			RefreshTime = cursor.getColumnIndex(COLUMN_NAME.RefreshTime);
		}
	}

}
