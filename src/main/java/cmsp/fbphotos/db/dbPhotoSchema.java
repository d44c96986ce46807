/*
 * Describes the SQLite table "Photo" by building its create-table and index statements from the
 * column-name constants, offering table-qualified column names, and caching cursor column
 * positions in one lazily created instance. Schema setup code reads CREATE_TABLE and then runs
 * each statement in CREATE_INDEXS. Row readers call setColumnIndex once with a cursor over this
 * table and afterwards read positions through getColumnIndex. The cached positions live on the
 * single instance until setColumnIndex is called again, so later cursors are read as if they had
 * the same column layout as the first.
 */
package cmsp.fbphotos.db;

import android.database.Cursor;

public class dbPhotoSchema {

	// ////////////////////////////////////////////////////////////////////////////////////////
	// Variables
	// ////////////////////////////////////////////////////////////////////////////////////////
	public static final String TABLE_NAME = "Photo"; 
		
	/**
	 * Created on the first getInstance call and then returned by every later call, so the
	 * column-position cache is shared process-wide.
	 */
	private static dbPhotoSchema INSTANCE = null;
	
	/**
	 * Stays null until setColumnIndex receives a non-null cursor, and getColumnIndex returns null
	 * in that state.
	 */
	private COLUMN_INDEX columnIndex = null; 
	
	// ////////////////////////////////////////////////////////////////////////////////////////
	// Table and index creation
	// ////////////////////////////////////////////////////////////////////////////////////////
	protected static final String CREATE_TABLE = 
			"create table "+TABLE_NAME
			+" (" + COLUMN_NAME._Id 
			+ " INTEGER PRIMARY KEY," + COLUMN_NAME.Name 
			+ " TEXT,"+ COLUMN_NAME.Width 
			+ " INTEGER,"+ COLUMN_NAME.Height 
			+ " INTEGER,"+ COLUMN_NAME.PictureSource 
			+ " TEXT,"+ COLUMN_NAME.IconSource 
			+ " TEXT,"+ COLUMN_NAME.Link
			+ " TEXT,"+ COLUMN_NAME.UpdatedTime
			+ " INTEGER,"+ COLUMN_NAME.likeCount 
			+ " INTEGER,"+ COLUMN_NAME.CommentCount 
			+ " INTEGER,"+ COLUMN_NAME.UserLikes 
			+ " INTEGER,"+ COLUMN_NAME.AlbumId 
			+ " INTEGER,"+ COLUMN_NAME.UserId 
			+ " INTEGER);";

	/**
	 * Index name and column come from the same constant, so the statement reads "create index
	 * IX_Photo_UserId on Photo ( UserId )".
	 */
	private static final String CREATE_INDEX1 = 
			"create index IX_"+TABLE_NAME+"_"+COLUMN_NAME.UserId
			+" on "+TABLE_NAME+" ( "+COLUMN_NAME.UserId+" )";
	
	/**
	 * Built the same way as the first index, giving "create index IX_Photo_AlbumId on Photo (
	 * AlbumId )".
	 */
	private static final String CREATE_INDEX2 = 
			"create index IX_"+TABLE_NAME+"_"+COLUMN_NAME.AlbumId
			+" on "+TABLE_NAME+" ( "+COLUMN_NAME.AlbumId+" )";
	
	/**
	 * Both statements name the Photo table, so they can only run after CREATE_TABLE has created
	 * it.
	 */
	protected static final String[] CREATE_INDEXS = {CREATE_INDEX1, CREATE_INDEX2};

	// ////////////////////////////////////////////////////////////////////////////////////////
	// Get an instance
	// ////////////////////////////////////////////////////////////////////////////////////////
	static public dbPhotoSchema getInstance() {
		// The null check makes the first caller create the instance and hands every later caller
		// the same object.
		if (INSTANCE == null) {
			INSTANCE = new dbPhotoSchema();
		}
		
		return INSTANCE;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////
	// Get/Set the column index
	// ////////////////////////////////////////////////////////////////////////////////////////
	protected COLUMN_INDEX getColumnIndex() {
		// Returns null until a cursor has been given to setColumnIndex, so callers check for null
		// and fill the cache first.
		return columnIndex;
	}
	
	/**
	 * Passing null clears the cache, so the next reader that checks for null resolves the
	 * positions again from its own cursor.
	 */
	protected void setColumnIndex(Cursor cursor) {
		if (cursor!=null) {
			// Every position is resolved from this one cursor's column list; Android's
			// Cursor.getColumnIndex gives -1 for a column the cursor lacks.
			columnIndex = new COLUMN_INDEX(this, cursor);
		} else {
			columnIndex = null;
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////////
	// The column name
	// ////////////////////////////////////////////////////////////////////////////////////////
	static public class COLUMN_NAME {
		public static final String _Id = "_Id";
		public static final String Name = "Name";
		/**
		 * Width, Height and UserLikes are protected, so only this package and subclasses can name
		 * them, unlike the public columns.
		 */
		protected static final String Width = "Width";
		protected static final String Height = "Height";
		public static final String PictureSource = "PictureSource";
		public static final String IconSource = "IconSource";
		public static final String Link = "Link";
		public static final String UpdatedTime = "UpdatedTime";
		public static final String likeCount = "likeCount";
		public static final String CommentCount = "CommentCount";
		protected static final String UserLikes = "UserLikes";
		public static final String AlbumId = "AlbumId";
		public static final String UserId = "UserId";
		
		protected final dbPhotoSchema schema;

		public COLUMN_NAME(dbPhotoSchema schema) {
			this.schema = schema;
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////////
	// The column full name
	// ////////////////////////////////////////////////////////////////////////////////////////
	static public class COLUMN_FULLNAME {
		/**
		 * Qualifying with the table name, for example "Photo._Id", keeps names such as _Id apart
		 * from the same name in other tables like PhotoComment when queries join them.
		 */
		protected static final String _Id = TABLE_NAME + "." + COLUMN_NAME._Id;
		protected static final String Name = TABLE_NAME + "." + COLUMN_NAME.Name;
		protected static final String Width = TABLE_NAME + "." + COLUMN_NAME.Width;
		protected static final String Height = TABLE_NAME + "." + COLUMN_NAME.Height;
		protected static final String PictureSource = TABLE_NAME + "." + COLUMN_NAME.PictureSource;
		protected static final String IconSource = TABLE_NAME + "." + COLUMN_NAME.IconSource;
		protected static final String Link = TABLE_NAME + "." + COLUMN_NAME.Link;
		protected static final String UpdatedTime = TABLE_NAME + "." + COLUMN_NAME.UpdatedTime;
		protected static final String likeCount = TABLE_NAME + "." + COLUMN_NAME.likeCount;
		protected static final String CommentCount = TABLE_NAME + "." + COLUMN_NAME.CommentCount;
		protected static final String UserLikes = TABLE_NAME + "." + COLUMN_NAME.UserLikes;
		protected static final String AlbumId = TABLE_NAME + "." + COLUMN_NAME.AlbumId;
		protected static final String UserId = TABLE_NAME + "." + COLUMN_NAME.UserId;
		
		protected final dbPhotoSchema schema;

		protected COLUMN_FULLNAME(dbPhotoSchema schema) {
			this.schema = schema;
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////////
	// The column index
	// ////////////////////////////////////////////////////////////////////////////////////////
	static public class COLUMN_INDEX {
		/**
		 * Each field holds the cursor position of the like-named column, or -1 when the cursor did
		 * not include it.
		 */
		protected int _Id;
		protected int Name;
		protected int Width;
		protected int Height;
		protected int PictureSource;
		protected int IconSource;
		protected int Link;
		protected int UpdatedTime;
		protected int likeCount;
		protected int CommentCount;
		protected int UserLikes;
		protected int AlbumId;
		protected int UserId;

		protected final dbPhotoSchema schema;

		/**
		 * Reads positions by name, not by order, so the cursor's column order does not matter,
		 * only which columns it contains.
		 */
		protected COLUMN_INDEX(dbPhotoSchema schema, Cursor cursor) {
			this.schema = schema;
			
			_Id = cursor.getColumnIndex(COLUMN_NAME._Id);
			Name = cursor.getColumnIndex(COLUMN_NAME.Name);
			Width = cursor.getColumnIndex(COLUMN_NAME.Width);
			Height = cursor.getColumnIndex(COLUMN_NAME.Height);
			PictureSource = cursor.getColumnIndex(COLUMN_NAME.PictureSource);
			IconSource = cursor.getColumnIndex(COLUMN_NAME.IconSource);
			Link = cursor.getColumnIndex(COLUMN_NAME.Link);
			UpdatedTime = cursor.getColumnIndex(COLUMN_NAME.UpdatedTime);
			likeCount = cursor.getColumnIndex(COLUMN_NAME.likeCount);
			CommentCount = cursor.getColumnIndex(COLUMN_NAME.CommentCount);
			UserLikes = cursor.getColumnIndex(COLUMN_NAME.UserLikes);
			AlbumId = cursor.getColumnIndex(COLUMN_NAME.AlbumId);
			UserId = cursor.getColumnIndex(COLUMN_NAME.UserId);
		}
	}

}
