/*
 * Describes the SQLite table that stores one row per user: its table name, bare and
 * table-qualified column names, the CREATE TABLE statement, and sentinel values for several
 * integer columns. A single shared schema object from getInstance also caches a COLUMN_INDEX,
 * which maps each column name to its position in a query cursor. Callers fill that cache from a
 * cursor with setColumnIndex and then read positions through getColumnIndex. Passing null clears
 * the cache, so the next setColumnIndex with a cursor recomputes it. The nested constant classes
 * are inner classes that carry an owner reference, but their constants are static and need no
 * instance.
 */
package cmsp.fbphotos.db;

import android.database.Cursor;

public class dbUserSchema {

    /**
     * Table name used in CREATE_TABLE and as the prefix of every COLUMN_FULLNAME constant, so
     * changing it changes both.
     */
    public static final String TABLE_NAME = "User";

    /**
     * Column names prefixed with the table name and a dot, for example User.Name, for queries
     * where a bare column name could be ambiguous across tables. Each value is built from the
     * matching COLUMN_NAME constant, so the two sets stay in step.
     */
    protected class COLUMN_FULLNAME {
        protected static final String _Id = TABLE_NAME + "." + COLUMN_NAME._Id;
        protected static final String Name = TABLE_NAME + "." + COLUMN_NAME.Name;
        protected static final String FirstName = TABLE_NAME + "." + COLUMN_NAME.FirstName;
        protected static final String LastName = TABLE_NAME + "." + COLUMN_NAME.LastName;
        protected static final String Gender = TABLE_NAME + "." + COLUMN_NAME.Gender;
        protected static final String HaveAndroid = TABLE_NAME + "." + COLUMN_NAME.HaveAndroid;
        protected static final String AlbumCount = TABLE_NAME + "." + COLUMN_NAME.AlbumCount;
        protected static final String PhotoCount = TABLE_NAME + "." + COLUMN_NAME.PhotoCount;
        protected static final String VideoCount = TABLE_NAME + "." + COLUMN_NAME.VideoCount;
        protected static final String FriendCount = TABLE_NAME + "." + COLUMN_NAME.FriendCount;
        protected static final String LastPhotoDate = TABLE_NAME + "." + COLUMN_NAME.LastPhotoDate;
        protected static final String LastVideoDate = TABLE_NAME + "." + COLUMN_NAME.LastVideoDate;
        protected static final String MaxLastDate = TABLE_NAME + "." + COLUMN_NAME.MaxLastDate;
        protected static final String MustRequestMyComments = TABLE_NAME + "." + COLUMN_NAME.MustRequestMyComments;
        protected static final String ViewLastDate = TABLE_NAME + "." + COLUMN_NAME.ViewLastDate;
        protected static final String ViewTimes = TABLE_NAME + "." + COLUMN_NAME.ViewTimes;
        protected static final String IsRecommend = TABLE_NAME + "." + COLUMN_NAME.IsRecommend;
        protected static final String IsInstall = TABLE_NAME + "." + COLUMN_NAME.IsInstall;
        protected static final String LastViewAlbumId = TABLE_NAME + "." + COLUMN_NAME.LastViewAlbumId;
        protected static final String LastViewCommentPhotoId = TABLE_NAME + "." + COLUMN_NAME.LastViewCommentPhotoId;
        protected static final String LastViewVideoId = TABLE_NAME + "." + COLUMN_NAME.LastViewVideoId;
        protected static final String Beloved = TABLE_NAME + "." + COLUMN_NAME.Beloved;
        protected static final String RefreshTime = TABLE_NAME + "." + COLUMN_NAME.RefreshTime;
        protected static final String LastViewSharePostId = TABLE_NAME + "." + COLUMN_NAME.LastViewSharePostId;
        protected static final String LastShareDate = TABLE_NAME + "." + COLUMN_NAME.LastShareDate;
        protected static final String ShareViewNextUntilTime = TABLE_NAME + "." + COLUMN_NAME.ShareViewNextUntilTime;
        protected static final String ShareViewRecentSinceTime = TABLE_NAME + "." + COLUMN_NAME.ShareViewRecentSinceTime;
        protected static final String ShareRequestLastTime = TABLE_NAME + "." + COLUMN_NAME.ShareRequestLastTime;
        protected static final String ShareRefreshTime = TABLE_NAME + "." + COLUMN_NAME.ShareRefreshTime;

        /**
         * Reference to the schema this instance was created for; the static constants do not
         * depend on it.
         */
        final dbUserSchema owner;

        protected COLUMN_FULLNAME(dbUserSchema schema) {
            owner = schema;
        }
    }

    /**
     * Bare column names as written in CREATE_TABLE and looked up in COLUMN_INDEX. Some are public
     * and others protected, so code outside this package and its subclasses sees only the public
     * ones.
     */
    public class COLUMN_NAME {
        public final static String _Id = "_Id";
        public final static String Name = "Name";
        public final static String FirstName = "FirstName";
        public final static String LastName = "LastName";
        protected final static String Gender = "Gender";
        protected final static String HaveAndroid = "HaveAndroid";
        protected final static String AlbumCount = "AlbumCount";
        protected final static String PhotoCount = "PhotoCount";
        public final static String VideoCount = "VideoCount";
        public final static String LastPhotoDate = "LastPhotoDate";
        public final static String LastVideoDate = "LastVideoDate";
        public final static String MaxLastDate = "MaxLastDate";
        public final static String MustRequestMyComments = "MustRequestMyComments";
        protected final static String ViewLastDate = "ViewLastDate";
        protected final static String ViewTimes = "ViewTimes";
        protected final static String IsRecommend = "IsRecommend";
        protected final static String IsInstall = "IsInstall";
        protected final static String LastViewAlbumId = "LastViewAlbumId";
        protected final static String LastViewCommentPhotoId = "LastViewCommentPhotoId";
        public final static String LastViewVideoId = "LastViewVideoId";
        public final static String Beloved = "Beloved";
        public final static String RefreshTime = "RefreshTime";
        public final static String LastViewSharePostId = "LastViewSharePostId";
        public final static String LastShareDate = "LastShareDate";
        public final static String ShareViewNextUntilTime = "ShareViewNextUntilTime";
        public final static String ShareViewRecentSinceTime = "ShareViewRecentSinceTime";
        public final static String ShareRequestLastTime = "ShareRequestLastTime";
        public final static String ShareRefreshTime = "ShareRefreshTime";
        public final static String FriendCount = "FriendCount";

        final dbUserSchema owner;

        public COLUMN_NAME(dbUserSchema schema) {
            owner = schema;
        }
    }

    /**
     * Positions of each column within one cursor's result set, filled once in the constructor.
     * Cursor.getColumnIndex returns -1 for a name the cursor does not contain, so a query that
     * selects only some columns leaves the others at -1.
     */
    protected class COLUMN_INDEX {
        final dbUserSchema owner;

        protected int _Id;
        protected int Name;
        protected int FirstName;
        protected int LastName;
        protected int Gender;
        protected int HaveAndroid;
        protected int AlbumCount;
        protected int PhotoCount;
        protected int VideoCount;
        protected int FriendCount;
        protected int LastPhotoDate;
        protected int LastVideoDate;
        protected int MaxLastDate;
        protected int MustRequestMyComments;
        protected int ViewLastDate;
        protected int ViewTimes;
        protected int IsRecommend;
        protected int IsInstall;
        protected int LastViewAlbumId;
        protected int LastViewCommentPhotoId;
        protected int LastViewVideoId;
        protected int Beloved;
        protected int RefreshTime;
        protected int LastViewSharePostId;
        protected int LastShareDate;
        protected int ShareViewNextUntilTime;
        protected int ShareViewRecentSinceTime;
        protected int ShareRequestLastTime;
        protected int ShareRefreshTime;

        /**
         * Every column is looked up by its bare name, so neither the order of these statements nor
         * the column order in CREATE_TABLE matters; only the cursor's own layout does. The
         * positions stay valid only for cursors whose column layout matches this one.
         */
        protected COLUMN_INDEX(dbUserSchema schema, Cursor cursor) {
            owner = schema;
            _Id = cursor.getColumnIndex(COLUMN_NAME._Id);
            Name = cursor.getColumnIndex(COLUMN_NAME.Name);
            Gender = cursor.getColumnIndex(COLUMN_NAME.Gender);
            HaveAndroid = cursor.getColumnIndex(COLUMN_NAME.HaveAndroid);
            AlbumCount = cursor.getColumnIndex(COLUMN_NAME.AlbumCount);
            AlbumCount = cursor.getColumnIndex(COLUMN_NAME.AlbumCount);
            PhotoCount = cursor.getColumnIndex(COLUMN_NAME.PhotoCount);
            LastPhotoDate = cursor.getColumnIndex(COLUMN_NAME.LastPhotoDate);
            VideoCount = cursor.getColumnIndex(COLUMN_NAME.VideoCount);
            MustRequestMyComments = cursor.getColumnIndex(COLUMN_NAME.MustRequestMyComments);
            ViewLastDate = cursor.getColumnIndex(COLUMN_NAME.ViewLastDate);
            ViewTimes = cursor.getColumnIndex(COLUMN_NAME.ViewTimes);
            IsRecommend = cursor.getColumnIndex(COLUMN_NAME.IsRecommend);
            IsInstall = cursor.getColumnIndex(COLUMN_NAME.IsInstall);
            LastViewAlbumId = cursor.getColumnIndex(COLUMN_NAME.LastViewAlbumId);
            LastViewCommentPhotoId = cursor.getColumnIndex(COLUMN_NAME.LastViewCommentPhotoId);
            Beloved = cursor.getColumnIndex(COLUMN_NAME.Beloved);
            RefreshTime = cursor.getColumnIndex(COLUMN_NAME.RefreshTime);
            LastViewVideoId = cursor.getColumnIndex(COLUMN_NAME.LastViewVideoId);
            LastViewSharePostId = cursor.getColumnIndex(COLUMN_NAME.LastViewSharePostId);
            FirstName = cursor.getColumnIndex(COLUMN_NAME.FirstName);
            LastName = cursor.getColumnIndex(COLUMN_NAME.LastName);
            LastShareDate = cursor.getColumnIndex(COLUMN_NAME.LastShareDate);
            LastVideoDate = cursor.getColumnIndex(COLUMN_NAME.LastVideoDate);
            MaxLastDate = cursor.getColumnIndex(COLUMN_NAME.MaxLastDate);
            ShareRefreshTime = cursor.getColumnIndex(COLUMN_NAME.ShareRefreshTime);
            ShareRequestLastTime = cursor.getColumnIndex(COLUMN_NAME.ShareRequestLastTime);
            ShareViewNextUntilTime = cursor.getColumnIndex(COLUMN_NAME.ShareViewNextUntilTime);
            ShareViewRecentSinceTime = cursor.getColumnIndex(COLUMN_NAME.ShareViewRecentSinceTime);
            FriendCount = cursor.getColumnIndex(COLUMN_NAME.FriendCount);
        }
    }

    /**
     * DDL for the table. _Id is declared INTEGER PRIMARY KEY, which in SQLite makes it an alias of
     * the rowid. Counts, flags and most times are INTEGER, while Name, Gender, ViewLastDate,
     * LastViewSharePostId, FirstName and LastName are TEXT. A new column needs a COLUMN_NAME
     * constant, an entry here, and a lookup in COLUMN_INDEX to be readable.
     */
    protected static final String CREATE_TABLE =
            "create table " + TABLE_NAME + " ("
                    + COLUMN_NAME._Id + " INTEGER PRIMARY KEY,"
                    + COLUMN_NAME.Name + " TEXT,"
                    + COLUMN_NAME.Gender + " TEXT,"
                    + COLUMN_NAME.HaveAndroid + " INTEGER,"
                    + COLUMN_NAME.AlbumCount + " INTEGER,"
                    + COLUMN_NAME.PhotoCount + " INTEGER,"
                    + COLUMN_NAME.LastPhotoDate + " INTEGER,"
                    + COLUMN_NAME.MustRequestMyComments + " INTEGER,"
                    + COLUMN_NAME.ViewLastDate + " TEXT,"
                    + COLUMN_NAME.ViewTimes + " INTEGER,"
                    + COLUMN_NAME.IsRecommend + " INTEGER,"
                    + COLUMN_NAME.IsInstall + " INTEGER,"
                    + COLUMN_NAME.LastViewAlbumId + " INTEGER,"
                    + COLUMN_NAME.LastViewCommentPhotoId + " INTEGER,"
                    + COLUMN_NAME.Beloved + " INTEGER,"
                    + COLUMN_NAME.VideoCount + " INTEGER,"
                    + COLUMN_NAME.RefreshTime + " INTEGER,"
                    + COLUMN_NAME.LastViewVideoId + " INTEGER,"
                    + COLUMN_NAME.LastViewSharePostId + " TEXT,"
                    + COLUMN_NAME.FirstName + " TEXT,"
                    + COLUMN_NAME.LastName + " TEXT,"
                    + COLUMN_NAME.LastShareDate + " INTEGER,"
                    + COLUMN_NAME.LastVideoDate + " INTEGER,"
                    + COLUMN_NAME.MaxLastDate + " INTEGER,"
                    + COLUMN_NAME.ShareRefreshTime + " INTEGER,"
                    + COLUMN_NAME.ShareRequestLastTime + " INTEGER,"
                    + COLUMN_NAME.ShareViewNextUntilTime + " INTEGER,"
                    + COLUMN_NAME.ShareViewRecentSinceTime + " INTEGER,"
                    + COLUMN_NAME.FriendCount + " INTEGER"
                    + ");";

    /**
     * Values for the Beloved column, ordered from 0 to 2, so a higher number means a higher level.
     */
    public class BelovedStatus {
        public static final int Low = 0;
        public static final int Middle = 1;
        public static final int High = 2;

        final dbUserSchema owner;

        public BelovedStatus(dbUserSchema schema) {
            owner = schema;
        }

    }

    /**
     * Sentinel for the ShareRefreshTime column: 0 means no refresh time is known.
     */
    public class ShareRefreshTime {
        public static final long UNKNOWN = 0;

        final dbUserSchema owner;

        public ShareRefreshTime(dbUserSchema schema) {
            owner = schema;
        }
    }

    /**
     * Sentinel for the ShareRequestLastTime column: 0 means no request has been recorded.
     */
    public class ShareRequestLastTime {
        public static final long NORECORD = 0;

        final dbUserSchema owner;

        public ShareRequestLastTime(dbUserSchema schema) {
            owner = schema;
        }
    }

    /**
     * Sentinels for the ShareViewNextUntilTime column: 0 means not yet known and -1 means
     * finished, so a stored time stays distinguishable from both only while it is positive.
     */
    public class ShareViewNextUntilTime {
        public static final long UNKNOWN = 0;
        public static final long FINISHED = -1;

        final dbUserSchema owner;

        public ShareViewNextUntilTime(dbUserSchema schema) {
            owner = schema;
        }
    }

    /**
     * Sentinel for the ShareViewRecentSinceTime column: 0 means unknown.
     */
    public class ShareViewRecentSinceTime {
        public static final long UNKNOWN = 0;

        final dbUserSchema owner;

        public ShareViewRecentSinceTime(dbUserSchema schema) {
            owner = schema;
        }
    }

    /**
     * The one shared schema, created on first use by getInstance.
     */
    private static dbUserSchema INSTANCE = null;

    /**
     * Returns the shared schema, creating it on the first call. Later calls return the same
     * object, so its cached column index is shared by every caller.
     */
    public static dbUserSchema getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new dbUserSchema();
        }
        return INSTANCE;
    }

    /**
     * Cached cursor positions; null until setColumnIndex receives a cursor.
     */
    private COLUMN_INDEX columnIndex = null;

    /**
     * Returns the cached positions, or null if none are set, so callers must check for null before
     * reading any field of the result.
     */
    protected COLUMN_INDEX getColumnIndex() {
        return this.columnIndex;
    }

    /**
     * Replaces the cache with positions read from the given cursor, or clears it when the cursor
     * is null so that the next cursor passed in sets fresh positions.
     */
    protected void setColumnIndex(Cursor cursor) {
        if (cursor != null) {
            this.columnIndex = new COLUMN_INDEX(this, cursor);
        } else {
            this.columnIndex = null;
        }
    }
}
