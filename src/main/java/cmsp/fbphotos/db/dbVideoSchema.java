/*
 * Describes the Video table: its create statement and UserId index, the bare column names, the
 * same names prefixed with the table name, and the positions of those columns in a cursor. One
 * lazily created instance holds the column positions. setColumnIndex must be given a cursor before
 * getColumnIndex returns anything but null, and passing it null clears them again.
 */
package cmsp.fbphotos.db;

import android.database.Cursor;

public class dbVideoSchema {

	public static final String TABLE_NAME = "Video";

	/**
	 * The column order here fixes the table's column order; declaring _Id as INTEGER PRIMARY KEY
	 * makes it SQLite's rowid alias.
	 */
	protected static final String CREATE_TABLE = "create table " + TABLE_NAME
			+ " (" + COLUMN_NAME._Id + " INTEGER PRIMARY KEY,"
			+ COLUMN_NAME.UserId + " TEXT," + COLUMN_NAME.Title + " TEXT,"
			+ COLUMN_NAME.Description + " TEXT,"
			+ COLUMN_NAME.CreatedTime + " INTEGER,"
			+ COLUMN_NAME.Length + " INTEGER,"
			+ COLUMN_NAME.ThumbnailLink + " TEXT,"
			+ COLUMN_NAME.link + " TEXT,"
			+ COLUMN_NAME.src + " TEXT,"
			+ COLUMN_NAME.src_hq + " TEXT,"
			+ COLUMN_NAME.likeCount + " INTEGER,"
			+ COLUMN_NAME.CommentCount + " INTEGER,"
			+ COLUMN_NAME.UserLikes + " INTEGER,"
			+ COLUMN_NAME.RefreshTime + " INTEGER" + ");";

	/**
	 * Indexing UserId lets SQLite answer queries filtered by user without scanning the whole Video
	 * table.
	 */
	private static final String CREATE_INDEX1 = "create index IX_Video_UserId on "
			+ TABLE_NAME + " ( " + COLUMN_NAME.UserId + " )";

	/**
	 * Holds the table's index statements; it has one entry, so a new index needs its string added
	 * here.
	 */
	protected static final String[] CREATE_INDEXS = {
		CREATE_INDEX1,
	};

	/**
	 * Created on the first getInstance call and then shared, so the cached column positions are
	 * shared too.
	 */
	private static dbVideoSchema INSTANCE = null;

	public static dbVideoSchema getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new dbVideoSchema();
		}
		return INSTANCE;
	}

	/**
	 * Positions taken from the cursor last passed to setColumnIndex; null before that call or
	 * after a null cursor.
	 */
	private COLUMN_INDEX columnIndex = null;

	protected COLUMN_INDEX getColumnIndex() {
		return columnIndex;
	}

	/**
	 * Positions depend on the cursor's selected columns, so they must be reset for each cursor
	 * with a different column list, or reads would hit the wrong columns.
	 */
	protected void setColumnIndex(Cursor cursor) {
		if (cursor != null) {
			columnIndex = new COLUMN_INDEX(cursor);
		} else {
			columnIndex = null;
		}
	}

	/**
	 * Qualifies each column with the table name, e.g. Video.UserId, so the name stays unambiguous
	 * when a query names more than one table.
	 */
	public class COLUMN_FULLNAME {
		protected final static String _Id = TABLE_NAME + "." + COLUMN_NAME._Id;
		protected final static String UserId = TABLE_NAME + "." + COLUMN_NAME.UserId;
		protected final static String Title = TABLE_NAME + "." + COLUMN_NAME.Title;
		protected final static String Description = TABLE_NAME + "." + COLUMN_NAME.Description;
		protected final static String CreatedTime = TABLE_NAME + "." + COLUMN_NAME.CreatedTime;
		protected final static String Length = TABLE_NAME + "." + COLUMN_NAME.Length;
		protected final static String ThumbnailLink = TABLE_NAME + "." + COLUMN_NAME.ThumbnailLink;
		protected final static String link = TABLE_NAME + "." + COLUMN_NAME.link;
		protected final static String src = TABLE_NAME + "." + COLUMN_NAME.src;
		protected final static String src_hq = TABLE_NAME + "." + COLUMN_NAME.src_hq;
		protected final static String likeCount = TABLE_NAME + "." + COLUMN_NAME.likeCount;
		protected final static String CommentCount = TABLE_NAME + "." + COLUMN_NAME.CommentCount;
		protected final static String UserLikes = TABLE_NAME + "." + COLUMN_NAME.UserLikes;
		protected final static String RefreshTime = TABLE_NAME + "." + COLUMN_NAME.RefreshTime;

		protected COLUMN_FULLNAME() {
		}
	}

	public class COLUMN_INDEX {
		protected int _Id;
		protected int UserId;
		protected int Title;
		protected int Description;
		protected int CreatedTime;
		protected int Length;
		protected int ThumbnailLink;
		protected int link;
		protected int src;
		protected int src_hq;
		protected int likeCount;
		protected int CommentCount;
		protected int UserLikes;
		protected int RefreshTime;

		/**
		 * Cursor.getColumnIndex returns -1 for a column the cursor lacks, so a cursor selecting
		 * only some columns leaves the others at -1.
		 */
		protected COLUMN_INDEX(Cursor cursor) {
			_Id	= cursor.getColumnIndex(COLUMN_NAME._Id);
			UserId	= cursor.getColumnIndex(COLUMN_NAME.UserId);
			Title	= cursor.getColumnIndex(COLUMN_NAME.Title);
			Description = cursor.getColumnIndex(COLUMN_NAME.Description);
			CreatedTime = cursor.getColumnIndex(COLUMN_NAME.CreatedTime);
			Length = cursor.getColumnIndex(COLUMN_NAME.Length);
			ThumbnailLink = cursor.getColumnIndex(COLUMN_NAME.ThumbnailLink);
			link = cursor.getColumnIndex(COLUMN_NAME.link);
			src = cursor.getColumnIndex(COLUMN_NAME.src);
			src_hq = cursor.getColumnIndex(COLUMN_NAME.src_hq);
			likeCount = cursor.getColumnIndex(COLUMN_NAME.likeCount);
			CommentCount = cursor.getColumnIndex(COLUMN_NAME.CommentCount);
			UserLikes = cursor.getColumnIndex(COLUMN_NAME.UserLikes);
			RefreshTime = cursor.getColumnIndex(COLUMN_NAME.RefreshTime);
		}
	}

	/**
	 * Bare column names; the create statement, the index and the full names are all built from
	 * these, so renaming one here renames it everywhere in this class.
	 */
	public class COLUMN_NAME {
		public final static String _Id = "_Id";
		public final static String UserId = "UserId";
		protected final static String Title = "Title";
		protected final static String Description = "Description";
		public final static String CreatedTime = "CreatedTime";
		protected final static String Length = "Length";
		protected final static String ThumbnailLink = "ThumbnailLink";
		public final static String link = "link";
		public final static String src = "src";
		public final static String src_hq = "src_hq";
		public final static String likeCount = "likeCount";
		public final static String CommentCount = "CommentCount";
		protected final static String UserLikes = "UserLikes";
		public final static String RefreshTime = "RefreshTime";

		public COLUMN_NAME() {
		}
	}

}
