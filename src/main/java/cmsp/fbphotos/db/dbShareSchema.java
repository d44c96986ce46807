/*
 * Holds the SQL and column metadata for the Share table: the CREATE TABLE text and two index
 * statements that the version 6 upgrade runs, plain and table-qualified column names, and integer
 * code constants. A single shared instance, created on the first getInstance call, also caches a
 * COLUMN_INDEX built from a Cursor. That object maps each column name to its position in that
 * cursor's result, so rows can be read by index. setColumnIndex must be called with a cursor
 * before getColumnIndex returns anything but null, and the cached positions fit only cursors with
 * the same column layout.
 */
package cmsp.fbphotos.db;

import android.database.Cursor;

public class dbShareSchema {
	/**
	 * Table name reused by the CREATE statement, both index statements and every COLUMN_FULLNAME
	 * constant, so changing it here changes all of them together.
	 */
	public static final String TABLE_NAME = "Share";

	/**
	 * Nineteen columns, Href already among them, so on a table created from this text the Href
	 * addColumn call of the version 7 step fails with a duplicate column error that dbUpgrade
	 * ignores. Column order here does not affect reads through COLUMN_INDEX, which looks positions
	 * up by name.
	 */
	protected static final String CREATE_TABLE = "create table " + TABLE_NAME + " ("
			+ COLUMN_NAME._Id + " INTEGER PRIMARY KEY,"
			+ COLUMN_NAME.PostId + " TEXT,"
			+ COLUMN_NAME.Description + " TEXT,"
			+ COLUMN_NAME.Message + " TEXT,"
			+ COLUMN_NAME.LikeCount + " INTEGER,"
			+ COLUMN_NAME.CommentCount + " INTEGER,"
			+ COLUMN_NAME.UserLikes + " INTEGER,"
			+ COLUMN_NAME.CreatedTime + " INTEGER,"
			+ COLUMN_NAME.ImageSource + " TEXT,"
			+ COLUMN_NAME.Href + " TEXT,"
			+ COLUMN_NAME.AttachmentName + " TEXT,"
			+ COLUMN_NAME.AttachmentCaption + " TEXT,"
			+ COLUMN_NAME.AttachmentDescription + " TEXT,"
			+ COLUMN_NAME.SourceType + " INTEGER,"
			+ COLUMN_NAME.MediaType + " INTEGER,"
			+ COLUMN_NAME.VideoSource + " TEXT,"
			+ COLUMN_NAME.VideoLength + " TEXT,"
			+ COLUMN_NAME.UserId + " INTEGER,"
			+ COLUMN_NAME.RefreshTime + " INTEGER"
			+ ");";

	/**
	 * Index on UserId, the column the version 7 data step groups by and filters its deletes on.
	 */
	private static final String CREATE_INDEX1 = "create index IX_Share_UserId on " + TABLE_NAME + " ( " + COLUMN_NAME.UserId + " )";
	/**
	 * Both index names are fixed and have no IF NOT EXISTS, so running a statement against a table
	 * that already has that index fails.
	 */
	private static final String CREATE_INDEX2 = "create index IX_Share_PostId on " + TABLE_NAME + " ( " + COLUMN_NAME.PostId + " )";

	/**
	 * Run in array order right after CREATE_TABLE by the version 6 upgrade; the trailing comma
	 * adds no element, so the array holds exactly two statements.
	 */
	protected static final String [] CREATE_INDEXS = {CREATE_INDEX1,CREATE_INDEX2,};

	private static dbShareSchema INSTANCE = null;
	/**
	 * Creates the instance on the first call and returns that same object afterwards, so every
	 * caller shares the cached COLUMN_INDEX.
	 */
	public static dbShareSchema getInstance()
	{
		if (INSTANCE == null)
		{
			INSTANCE = new dbShareSchema();
		}
		return INSTANCE;
	}

	/**
	 * Plain column names used in SQL text and for Cursor lookups; the protected ones can be
	 * reached only from this package or subclasses.
	 */
	public class COLUMN_NAME {
		public COLUMN_NAME() {
		}

		public static final String _Id = "_Id";
		public static final String PostId = "PostId";
		protected static final String Description = "Description";
		protected static final String Message = "Message";
		public static final String LikeCount = "LikeCount";
		public static final String CommentCount = "CommentCount";
		protected static final String UserLikes = "UserLikes";
		public static final String CreatedTime = "CreatedTime";
		public static final String ImageSource = "ImageSource";
		public static final String Href = "Href";
		public static final String AttachmentName = "AttachmentName";
		public static final String AttachmentCaption = "AttachmentCaption";
		public static final String AttachmentDescription = "AttachmentDescription";
		public static final String SourceType = "SourceType";
		public static final String MediaType = "MediaType";
		public static final String VideoSource = "VideoSource";
		public static final String VideoLength = "VideoLength";
		public static final String UserId = "UserId";
		public static final String RefreshTime = "RefreshTime";
	}
	/**
	 * Constants live in an inner class only as a namespace; reading them needs no instance.
	 */
	public class SourceType {
		public SourceType() {
		}

		public static final int facebook = 0;
		public static final int unknown = 1;
	}
	/**
	 * Media codes start at 1, not 0, so a stored 0 matches neither constant.
	 */
	public class MediaType {
		public MediaType() {
		}

		public static final int photo = 1;
		public static final int video = 2;
	}
	/**
	 * Table-qualified names such as Share.PostId, for SQL where a bare name could be ambiguous.
	 * The lower-case field names likeCount, imageSource and href still resolve to the capitalised
	 * column names.
	 */
	protected class COLUMN_FULLNAME {
		protected COLUMN_FULLNAME() {
		}

		protected static final String _Id = TABLE_NAME + "." + COLUMN_NAME._Id;
		protected static final String PostId = TABLE_NAME + "." + COLUMN_NAME.PostId;
		protected static final String Description = TABLE_NAME + "." + COLUMN_NAME.Description;
		protected static final String Message = TABLE_NAME + "." + COLUMN_NAME.Message;
		protected static final String likeCount = TABLE_NAME + "." + COLUMN_NAME.LikeCount;
		protected static final String CommentCount = TABLE_NAME + "." + COLUMN_NAME.CommentCount;
		protected static final String UserLikes = TABLE_NAME + "." + COLUMN_NAME.UserLikes;
		protected static final String CreatedTime = TABLE_NAME + "." + COLUMN_NAME.CreatedTime;
		protected static final String imageSource = TABLE_NAME + "." + COLUMN_NAME.ImageSource;
		protected static final String href = TABLE_NAME + "." + COLUMN_NAME.Href;
		protected static final String AttachmentName = TABLE_NAME + "." + COLUMN_NAME.AttachmentName;
		protected static final String AttachmentCaption = TABLE_NAME + "." + COLUMN_NAME.AttachmentCaption;
		protected static final String AttachmentDescription = TABLE_NAME + "." + COLUMN_NAME.AttachmentDescription;
		protected static final String SourceType = TABLE_NAME + "." + COLUMN_NAME.SourceType;
		protected static final String MediaType = TABLE_NAME + "." + COLUMN_NAME.MediaType;
		protected static final String VideoSource = TABLE_NAME + "." + COLUMN_NAME.VideoSource;
		protected static final String VideoLength = TABLE_NAME + "." + COLUMN_NAME.VideoLength;
		protected static final String UserId = TABLE_NAME + "." + COLUMN_NAME.UserId;
		protected static final String RefreshTime = TABLE_NAME + "." + COLUMN_NAME.RefreshTime;
	}
	protected class COLUMN_INDEX {
		/**
		 * Resolves each column's position once per cursor. Cursor.getColumnIndex returns -1 for a
		 * column the cursor lacks, so a query that selects only some columns leaves the other
		 * fields at -1.
		 */
		protected COLUMN_INDEX(Cursor cursor) {
			this._Id = cursor.getColumnIndex(COLUMN_NAME._Id);
			this.PostId = cursor.getColumnIndex(COLUMN_NAME.PostId);
			this.Description = cursor.getColumnIndex(COLUMN_NAME.Description);
			this.Message = cursor.getColumnIndex(COLUMN_NAME.Message);
			this.LikeCount = cursor.getColumnIndex(COLUMN_NAME.LikeCount);
			this.CommentCount = cursor.getColumnIndex(COLUMN_NAME.CommentCount);
			this.UserLikes = cursor.getColumnIndex(COLUMN_NAME.UserLikes);
			this.CreatedTime = cursor.getColumnIndex(COLUMN_NAME.CreatedTime);
			this.ImageSource = cursor.getColumnIndex(COLUMN_NAME.ImageSource);
			this.Href = cursor.getColumnIndex(COLUMN_NAME.Href);
			this.AttachmentName = cursor.getColumnIndex(COLUMN_NAME.AttachmentName);
			this.AttachmentCaption = cursor.getColumnIndex(COLUMN_NAME.AttachmentCaption);
			this.AttachmentDescription = cursor.getColumnIndex(COLUMN_NAME.AttachmentDescription);
			this.SourceType = cursor.getColumnIndex(COLUMN_NAME.SourceType);
			this.MediaType = cursor.getColumnIndex(COLUMN_NAME.MediaType);
			this.VideoSource = cursor.getColumnIndex(COLUMN_NAME.VideoSource);
			this.VideoLength = cursor.getColumnIndex(COLUMN_NAME.VideoLength);
			this.UserId = cursor.getColumnIndex(COLUMN_NAME.UserId);
			this.RefreshTime = cursor.getColumnIndex(COLUMN_NAME.RefreshTime);
		}
		protected int _Id;
		protected int PostId;
		protected int Description;
		protected int Message;
		protected int LikeCount;
		protected int CommentCount;
		protected int UserLikes;
		protected int CreatedTime;
		protected int ImageSource;
		protected int Href;
		protected int AttachmentName;
		protected int AttachmentCaption;
		protected int AttachmentDescription;
		protected int SourceType;
		protected int MediaType;
		protected int VideoSource;
		protected int VideoLength;
		protected int UserId;
		protected int RefreshTime;
	}
	/**
	 * Null until setColumnIndex receives a non-null cursor. Because the schema is a shared
	 * singleton, a later call replaces the positions for every caller of getInstance.
	 */
	private COLUMN_INDEX columnIndex = null;
	protected COLUMN_INDEX getColumnIndex() {
		return columnIndex;
	}
	/**
	 * Null clears the cache, so getColumnIndex returns null again. A non-null cursor builds a new
	 * COLUMN_INDEX, which as an inner class needs this instance as its enclosing object.
	 */
	protected void setColumnIndex(Cursor cursor) {
		if (cursor != null) {
			columnIndex = new COLUMN_INDEX(cursor);
		}else {
			columnIndex = null;
		}
	}
}
