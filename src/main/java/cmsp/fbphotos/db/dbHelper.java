/*
 * Opens one SQLite database per account, builds its six tables or upgrades an older schema step by
 * step, and gives the rest of the package access to it. The constructor clears every schema's
 * cached column index and opens the file. It then either creates the schema or runs the upgrade
 * chain from the stored version, and any failure closes the handle again. Lazily built op objects
 * receive this helper, and the protected row methods insert, update, delete and read records
 * through one shared SQLiteDatabase handle. The list variants wait while a transaction is reported
 * pending, then wrap the whole batch in a single transaction.
 */
package cmsp.fbphotos.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.exception.CreateDatabaseException;
import cmsp.fbphotos.common.exception.DatabaseException;
import cmsp.fbphotos.common.exception.UpgradeDatabaseException;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**************************************************
* 資料庫主要客戶端
***************************************************/
public class dbHelper
{
    /**
     * Used as the prefix of the debug log lines written before and after an upgrade.
     */
    protected final String className = this.getClass().getSimpleName();
    /**
     * Schema version written by createDatabase and compared with the file's stored version;
     * upgradeDatabase has a step chain for each older version from 1 through 6 that ends at this
     * value.
     */
    private static final int DATABASE_VERSION = 7;
    //新增欄位的SQL樣板
    static final String addCol = "ALTER TABLE %s ADD COLUMN %s %s;";

    /**
     * The file path comes from dbUtil.getDatabaseFullName(facebookId), so each id gets its own
     * database file.
     */
    public dbHelper(String facebookId) throws CreateDatabaseException, UpgradeDatabaseException
    {
        // Kept so DeleteDB can later remove the same file that was opened here.
        this.facebookId = facebookId;

        File db = null;
        try
        {
            // A failure while resolving the path is swallowed and leaves db null; the exists call
            // below then throws inside the guarded block, which closes and rethrows.
            db = new File(dbUtil.getDatabaseFullName(facebookId));
        }
        catch (Exception e)
        {
        }

        try
        {
            //reset each schema of column index
            dbUserSchema.getInstance().setColumnIndex(null);
            // dbPhoto's constructor, for one, refills its schema's index from the first cursor it
            // reads while the index is null. Clearing all six here therefore makes the indices
            // come from this file's column layout.
            dbAlbumSchema.getInstance().setColumnIndex(null);
            dbPhotoSchema.getInstance().setColumnIndex(null);
            dbPhotoUserCommentSchema.getInstance().setColumnIndex(null);
            dbVideoSchema.getInstance().setColumnIndex(null);
            dbShareSchema.getInstance().setColumnIndex(null);

            // Existence must be read before openDatabase, because CREATE_IF_NECESSARY creates the
            // file; checked afterwards it would always be true and createDatabase would never run.
            boolean isExists = db.exists();
            // The field starts null on a new helper, so on construction this branch always opens
            // the file.
            if (this.db == null || this.db.isOpen() == false)
            {
                this.db = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.CREATE_IF_NECESSARY);
            }

            if (!isExists)
            {
                // A new file has no tables yet; createDatabase builds them and stamps
                // DATABASE_VERSION.
                createDatabase();
            }
            else
            {
                // SQLite's stored user_version; for example a stored 4 leads to upgradeDatabase(4,
                // 7), which runs the v5, v6 and v7 steps.
                Integer oldVersion = this.db.getVersion();
                synchronized (oldVersion)
                {
                    // Equal versions need no work; a stored version above DATABASE_VERSION also
                    // enters here but matches no case in upgradeDatabase.
                    if (oldVersion != DATABASE_VERSION)
                    {
                        // Logging happens only when Common.isDesignMode() is true.
                        if (Common.isDesignMode())
                            Log.d("cmsp.fbphotos.db", String.format("%s:must upgradeDatabase oldVersion=%d,newVersion=%d", this.className, oldVersion, DATABASE_VERSION));

                        upgradeDatabase(oldVersion, DATABASE_VERSION);

                        if (Common.isDesignMode())
                            Log.d("cmsp.fbphotos.db", String.format("%s:upgradeDatabase success oldVersion=%d,newVersion=%d", this.className, oldVersion, DATABASE_VERSION));
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // Releases the handle opened above so a failed construction leaves no open file, then
            // rethrows the original exception unchanged.
            if (this.db != null) this.db.close();
            this.db = null;
            throw ex;
        }
    }

    /**
     * A pending transaction is ended before closing; without setTransactionSuccessful that rolls
     * it back. Because db is set to null at the end, a second call does nothing.
     */
    public void closeDB()
    {
        if (this.db != null)
        {
            if (this.db.inTransaction())
                this.db.endTransaction();

            if (this.db.isOpen())
                this.db.close();
            this.db = null;
        }
    }

    //建立資料表
    private void createDatabase() throws CreateDatabaseException
    {
        // Creates the User, Album, Photo, Video, PhotoComment and Share tables, each except User
        // followed by its schema class's CREATE_INDEXS statements. Column names must match what
        // the record classes write and read, e.g. Photo's lower-case likeCount.
        try
        {
            this.db.execSQL("create table User (" +
                    "_Id INTEGER PRIMARY KEY," +
                    "Name TEXT," +
                    "Gender TEXT," +
                    "HaveAndroid INTEGER," +
                    "AlbumCount INTEGER," +
                    "PhotoCount INTEGER," +
                    "LastPhotoDate INTEGER," +
                    "MustRequestMyComments INTEGER," +
                    "ViewLastDate TEXT," +
                    "ViewTimes INTEGER," +
                    "IsRecommend INTEGER," +
                    "IsInstall INTEGER," +
                    "LastViewAlbumId INTEGER," +
                    "LastViewCommentPhotoId INTEGER," +
                    "Beloved INTEGER," +
                    "VideoCount INTEGER," +
                    "RefreshTime INTEGER," +
                    "LastViewVideoId INTEGER," +
                    "LastViewSharePostId TEXT," +
                    "FirstName TEXT," +
                    "LastName TEXT," +
                    "LastShareDate INTEGER," +
                    "LastVideoDate INTEGER," +
                    "MaxLastDate INTEGER," +
                    "ShareRefreshTime INTEGER," +
                    "ShareRequestLastTime INTEGER," +
                    "ShareViewNextUntilTime INTEGER," +
                    "ShareViewRecentSinceTime INTEGER," +
                    "FriendCount INTEGER" +
                    ");");

            this.db.execSQL("create table Album (" +
                    "_Id INTEGER PRIMARY KEY," +
                    "Name TEXT," +
                    "CoverPhoto TEXT," +
                    "Type TEXT," +
                    "UpdatedTime INTEGER," +
                    "PhotoCount INTEGER," +
                    "UserId INTEGER," +
                    "LastViewPhotoId INTEGER" +
                    ");");

            for(String createIndexCmd : dbAlbumSchema.CREATE_INDEXS)
                this.db.execSQL(createIndexCmd);

            // Photo's columns are the keys of dbPhoto.getUpdateValues plus _Id.
            this.db.execSQL("create table Photo (" +
                    "_Id INTEGER PRIMARY KEY," +
                    "Name TEXT," +
                    "Width INTEGER," +
                    "Height INTEGER," +
                    "PictureSource TEXT," +
                    "IconSource TEXT," +
                    "Link TEXT," +
                    "UpdatedTime INTEGER," +
                    "likeCount INTEGER," +
                    "CommentCount INTEGER," +
                    "UserLikes INTEGER," +
                    "AlbumId INTEGER," +
                    "UserId INTEGER" +
                    ");");

            for(String createIndexCmd : dbPhotoSchema.CREATE_INDEXS)
                this.db.execSQL(createIndexCmd);

            // Unlike the other tables, Video declares UserId as TEXT.
            this.db.execSQL("create table Video (" +
                    "_Id INTEGER PRIMARY KEY," +
                    "UserId TEXT," +
                    "Title TEXT," +
                    "Description TEXT," +
                    "CreatedTime INTEGER," +
                    "Length INTEGER," +
                    "ThumbnailLink TEXT," +
                    "link TEXT," +
                    "src TEXT," +
                    "src_hq TEXT," +
                    "likeCount INTEGER," +
                    "CommentCount INTEGER," +
                    "UserLikes INTEGER," +
                    "RefreshTime INTEGER" +
                    ");");

            for(String createIndexCmd : dbVideoSchema.CREATE_INDEXS)
                this.db.execSQL(createIndexCmd);

            this.db.execSQL("create table PhotoComment (" +
                    "_Id INTEGER PRIMARY KEY," +
                    "CommentUserId INTEGER," +
                    "PhotoId INTEGER," +
                    "PhotoUserId INTEGER," +
                    "UserCommentsTime INTEGER," +
                    "AfterCommentsCount INTEGER," +
                    "LastCommentsTime INTEGER," +
                    "RefreshTime INTEGER" +
                    ");");

            for(String createIndexCmd : dbPhotoUserCommentSchema.CREATE_INDEXS)
                this.db.execSQL(createIndexCmd);

            this.db.execSQL("create table Share (" +
                    "_Id INTEGER PRIMARY KEY," +
                    "PostId TEXT," +
                    "Description TEXT," +
                    "Message TEXT," +
                    "LikeCount INTEGER," +
                    "CommentCount INTEGER," +
                    "UserLikes INTEGER," +
                    "CreatedTime INTEGER," +
                    "ImageSource TEXT," +
                    "Href TEXT," +
                    "AttachmentName TEXT," +
                    "AttachmentCaption TEXT," +
                    "AttachmentDescription TEXT," +
                    "SourceType INTEGER," +
                    "MediaType INTEGER," +
                    "VideoSource TEXT," +
                    "VideoLength TEXT," +
                    "UserId INTEGER," +
                    "RefreshTime INTEGER" +
                    ");");

            for(String createIndexCmd : dbShareSchema.CREATE_INDEXS)
                this.db.execSQL(createIndexCmd);

            // Written last, so the version is stamped only after every table and index statement
            // above has succeeded.
            this.db.setVersion(DATABASE_VERSION);
        }
        catch (Exception ex)
        {
            // Every failure is wrapped with an empty message; the cause carries the underlying SQL
            // error.
            throw new CreateDatabaseException("", ex);
        }
    }

    //升級資料庫
    private void upgradeDatabase(int oldVersion, int newVersion) throws UpgradeDatabaseException
    {
        // Each case runs, in order, every step from its version up to 7, and the v6 and v7 steps
        // convert data after their structure change. newVersion is used only in the error text,
        // and an oldVersion with no case leaves the file as it is.
        switch(oldVersion)
        {
            case 1:
                try
                {
                    dbUpgrade2.convertStruct(this.db);              //convert v1 struct to v2 struct
                    dbUpgrade3.convertStruct(this.db);              //convert v2 struct to v3 struct
                    dbUpgrade4.convertStruct(this.db);              //convert v3 struct to v4 struct
                    dbUpgrade5.convertStruct(this.db);              //convert v4 struct to v5 struct
                    dbUpgrade6.convertStruct(this.db);              //convert v5 struct to v6 struct
                    dbUpgrade6.convertData(this.db);                //convert v5 data to v6 data
                    dbUpgrade7.convertStruct(this.db);              //convert v6 struct to v7 struct
                    dbUpgrade7.convertData(this.db);                //convert v6 data to v7 data
                }
                catch(Exception ex)
                {
                    // For example oldVersion=3, newVersion=7; Locale.US keeps the digits in ASCII
                    // whatever the device locale.
                    String error = String.format(Locale.US,
                            "oldVersion=%d, newVersion=%d",
                            oldVersion, newVersion);
                    throw new UpgradeDatabaseException(error, ex);
                }

                break;
            case 2:
                try
                {
                    dbUpgrade3.convertStruct(this.db);              //convert v2 struct to v3 struct
                    dbUpgrade4.convertStruct(this.db);              //convert v3 struct to v4 struct
                    dbUpgrade5.convertStruct(this.db);              //convert v4 struct to v5 struct
                    dbUpgrade6.convertStruct(this.db);              //convert v5 struct to v6 struct
                    dbUpgrade6.convertData(this.db);                //convert v5 data to v6 data
                    dbUpgrade7.convertStruct(this.db);              //convert v6 struct to v7 struct
                    dbUpgrade7.convertData(this.db);                //convert v6 data to v7 data
                }
                catch(Exception ex)
                {
                    String error = String.format(Locale.US,
                            "oldVersion=%d, newVersion=%d",
                            oldVersion, newVersion);
                    throw new UpgradeDatabaseException(error, ex);
                }

                break;
            case 3:
                try
                {
                    dbUpgrade4.convertStruct(this.db);              //convert v3 struct to v4 struct
                    dbUpgrade5.convertStruct(this.db);              //convert v4 struct to v5 struct
                    dbUpgrade6.convertStruct(this.db);              //convert v5 struct to v6 struct
                    dbUpgrade6.convertData(this.db);                //convert v5 data to v6 data
                    dbUpgrade7.convertStruct(this.db);              //convert v6 struct to v7 struct
                    dbUpgrade7.convertData(this.db);                //convert v6 data to v7 data
                }
                catch(Exception ex)
                {
                    String error = String.format(Locale.US,
                            "oldVersion=%d, newVersion=%d",
                            oldVersion, newVersion);
                    throw new UpgradeDatabaseException(error, ex);
                }

                break;
            case 4:
                try
                {
                    dbUpgrade5.convertStruct(this.db);              //convert v4 struct to v5 struct
                    dbUpgrade6.convertStruct(this.db);              //convert v5 struct to v6 struct
                    dbUpgrade6.convertData(this.db);                //convert v5 data to v6 data
                    dbUpgrade7.convertStruct(this.db);              //convert v6 struct to v7 struct
                    dbUpgrade7.convertData(this.db);                //convert v6 data to v7 data
                }
                catch(Exception ex)
                {
                    String error = String.format(Locale.US,
                            "oldVersion=%d, newVersion=%d",
                            oldVersion, newVersion);
                    throw new UpgradeDatabaseException(error, ex);
                }

                break;
            case 5:
                try
                {
                    dbUpgrade6.convertStruct(this.db);              //convert v5 struct to v6 struct
                    dbUpgrade6.convertData(this.db);                //convert v5 data to v6 data
                    dbUpgrade7.convertStruct(this.db);              //convert v6 struct to v7 struct
                    dbUpgrade7.convertData(this.db);                //convert v6 data to v7 data
                }
                catch(Exception ex)
                {
                    String error = String.format(Locale.US,
                            "oldVersion=%d, newVersion=%d",
                            oldVersion, newVersion);
                    throw new UpgradeDatabaseException(error, ex);
                }

                break;
            // A v6 file needs only the final step pair: v7 structure, then v7 data.
            case 6:
                try
                {
                    //from DATABASE_VERSION 6 to 7
                    dbUpgrade7.convertStruct(this.db);
                    dbUpgrade7.convertData(this.db);
                }
                catch(Exception ex)
                {
                    String error = String.format(Locale.US,
                            "oldVersion=%d, newVersion=%d",
                            oldVersion, newVersion);
                    throw new UpgradeDatabaseException(error, ex);
                }

                break;
        }
    }

    /**
     * Closes first so the handle and any pending transaction are released before the file is
     * removed; afterwards getdb() returns null.
     */
    public void DeleteDB()
    {
        if (this.db != null)
            closeDB();

        DeleteDBFile(this.facebookId);
    }

    /**
     * Static so an account's database can be removed without opening it; a missing file is skipped
     * and the boolean result of delete is not checked.
     */
    public static void DeleteDBFile(String facebookId)
    {
        File db = new File(dbUtil.getDatabaseFullName(facebookId));
        if (db.exists())
        {
            db.delete();
        }
    }


    /******************************************************************************************
    屬性與子類別
    ******************************************************************************************/
    private String facebookId = null;
    public String getFacebookId()
    {
        return this.facebookId;
    }

    private SQLiteDatabase db = null;
    /**
     * Returns null after closeDB or DeleteDB; the row methods below call it on each use, so they
     * need the helper still open.
     */
    public SQLiteDatabase getdb()
    {
        return this.db;
    }

    private opUser opUser = null;
    /**
     * Created on the first call and cached, so every caller shares one opUser bound to this
     * helper; the other five op accessors follow the same pattern.
     */
    public opUser opUser()
    {
        if (opUser == null)
            opUser = new  opUser(this);

        return opUser;
    }

    private opAlbum opAlbum = null;
    public opAlbum opAlbum()
    {
        if (opAlbum == null)
            opAlbum = new  opAlbum(this);

        return opAlbum;
    }

    private opPhoto opPhoto = null;
    public opPhoto opPhoto()
    {
        if (opPhoto == null)
            opPhoto = new  opPhoto(this);

        return opPhoto;
    }

    private opVideo opVideo = null;
    public opVideo opVideo()
    {
        if (opVideo == null)
            opVideo = new  opVideo(this);

        return opVideo;
    }

    private opPhotoUserComment opPhotoUserComment = null;
    public opPhotoUserComment opPhotoUserComment()
    {
        if (opPhotoUserComment == null)
            opPhotoUserComment = new  opPhotoUserComment(this);

        return opPhotoUserComment;
    }

    private opShare opShare = null;
    public opShare opShare()
    {
        if (opShare == null)
            opShare = new opShare(this);

        return opShare;
    }

    /**
     * Inserts one row with no explicit transaction; the wrapped exception's message names the
     * table and the record's primary-key where clause.
     */
    protected void addRows(IAdded row) throws DatabaseException
    {
        try
        {
            getdb().insert(row.getTableName(), null, row.getInsertValues());
        }
        catch (Exception ex)
        {
            String error = String.format("addRows Table=%s, where=%s", row.getTableName(), row.getPrimaryKeyWhere());
            throw new DatabaseException(error, ex);
        }
    }

    /**
     * Inserts the whole batch inside one transaction on the shared handle.
     */
    protected void addRows(List<IAdded> rows) throws DatabaseException
    {
        try
        {
            // Polls every 500 ms until inTransaction reports false, so the batch does not begin
            // while a transaction is reported pending on this handle.
            while (getdb().inTransaction())
            {
                Thread.sleep(500);
            }

            getdb().beginTransaction();
            for (IAdded row : rows)
            {
                getdb().insert(row.getTableName(), null, row.getInsertValues());
            }

            getdb().setTransactionSuccessful();
        }
        catch (Exception ex)
        {
            String error;
            // The message names the first row's table, e.g. three failing Photo rows give "addRows
            // Table=Photo, items=3"; the size check keeps get(0) from throwing on an empty list.
            if (rows.size() != 0)
                error = String.format(Locale.US, "addRows Table=%s, items=%d", rows.get(0).getTableName(), rows.size());
            else
                error = String.format(Locale.US, "addRows Table=%s, items=%d", "unknown", 0);

            throw new DatabaseException(error, ex);
        }
        finally
        {
            // Runs on success and failure alike; the batch is committed only if
            // setTransactionSuccessful was reached, otherwise it is rolled back.
            getdb().endTransaction();
        }
    }

    /**
     * Updates the row matched by the record's primary-key where clause and args, writing only
     * getUpdateValues, so the key column itself is never changed. Its error text starts with
     * "addRows" like the insert methods.
     */
    protected void updateRows(IUpdated row) throws DatabaseException
    {
        try
        {
            getdb().update(row.getTableName(), row.getUpdateValues(), row.getPrimaryKeyWhere(), row.getPrimaryKeyArgs());
        }
        catch (Exception ex)
        {
            String error = String.format("addRows Table=%s, where=%s", row.getTableName(), row.getPrimaryKeyWhere());
            throw new DatabaseException(error, ex);
        }
    }

    /**
     * Same batching as addRows(List): wait, one transaction, and a commit in finally only if every
     * update ran without an exception.
     */
    protected void updateRows(List<IUpdated> rows) throws DatabaseException
    {
        try
        {
            // Polls every 500 ms like addRows(List), reading the field directly, which is the same
            // handle getdb() returns.
            while (this.db.inTransaction())
            {
                Thread.sleep(500);
            }

            getdb().beginTransaction();

            for (IUpdated row : rows)
            {
                getdb().update(row.getTableName(), row.getUpdateValues(), row.getPrimaryKeyWhere(), row.getPrimaryKeyArgs());
            }

            getdb().setTransactionSuccessful();
        }
        catch (Exception ex)
        {
            String error;
            if (rows.size() != 0)
                error = String.format(Locale.US, "addRows Table=%s, items=%d", rows.get(0).getTableName(), rows.size());
            else
                error = String.format(Locale.US, "addRows Table=%s, items=%d", "unknown", 0);
            throw new DatabaseException(error, ex);
        }
        finally
        {
            getdb().endTransaction();
        }
    }

    /**
     * Deletes by primary key; a key that matches no row deletes nothing and raises no error.
     */
    protected void deleteRows(IDeleted row) throws DatabaseException
    {
        try
        {
            getdb().delete(row.getTableName(), row.getPrimaryKeyWhere(), row.getPrimaryKeyArgs());
        }
        catch (Exception ex)
        {
            String error = String.format("addRows Table=%s, where=%s", row.getTableName(), row.getPrimaryKeyWhere());
            throw new DatabaseException(error, ex);
        }
    }

    /**
     * Batch form with the same wait-then-transaction pattern as addRows(List); on an exception
     * none of the deletes in the batch are committed.
     */
    protected void deleteRows(List<IDeleted> rows) throws DatabaseException
    {
        try
        {
            while (this.db.inTransaction())
            {
                Thread.sleep(500);
            }

            getdb().beginTransaction();

            for (IDeleted row : rows)
            {
                getdb().delete(row.getTableName(), row.getPrimaryKeyWhere(), row.getPrimaryKeyArgs());
            }

            getdb().setTransactionSuccessful();
        }
        catch (Exception ex)
        {
            String error;
            if (rows.size() != 0)
                error = String.format(Locale.US, "addRows Table=%s, items=%d", rows.get(0).getTableName(), rows.size());
            else
                error = String.format(Locale.US, "addRows Table=%s, items=%d", "unknown", 0);
            throw new DatabaseException(error, ex);
        }
        finally
        {
            getdb().endTransaction();
        }
    }

    /**
     * Looks up one row by _Id in the table named for the enum, binding id as a query argument
     * rather than into the SQL text. It builds the matching record class from the first row, and
     * returns null when no row has that id.
     */
    protected BaseRecord getRow(enTables table, String id)
    {
        BaseRecord record = null;

        String sql = String.format("select * from %s where _Id=?", getTableName(table));
        Cursor cursor = getdb().rawQuery(sql, new String[]{id});
        if (cursor != null)
        {
            // Record constructors read the cursor's current row, so moveToFirst must succeed
            // first; the cursor is closed only after the record has copied its values.
            if (cursor.moveToFirst())
            {
                switch (table)
                {
                    case User:
                        record = new dbUser(cursor);
                        break;
                    case Album:
                        record = new dbAlbum(cursor);
                        break;
                    case Photo:
                        record = new dbPhoto(cursor);
                        break;
                    case Video:
                        record = new dbVideo(cursor);
                        break;
                    case PhotoComment:
                        record = new dbPhotoUserComment(cursor);
                        break;
                    case Share:
                        record = new dbShare(cursor);
                        break;
                }
            }

            cursor.close();
        }

        return record;
    }

    /**
     * Maps each enum constant to the table name created in createDatabase; any constant without a
     * case gives null.
     */
    private static String getTableName(enTables table)
    {
        String name = null;
        switch (table)
        {
            case User:
                name = "User";
                break;
            case Album:
                name = "Album";
                break;
            case Photo:
                name = "Photo";
                break;
            case Video:
                name = "Video";
                break;
            case PhotoComment:
                name = "PhotoComment";
                break;
            case Share:
                name = "Share";
                break;
        }

        return name;
    }

    /**
     * Returns column 0 of the first result row, or 0 when the query yields no row, so a 0 result
     * also stands for an empty result; a count query, for instance, returns its count directly.
     */
    protected int getSingleInteger(String sql, String[] args)
    {
        int result = 0;
        Cursor cursor = getdb().rawQuery(sql, args);
        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                result = cursor.getInt(0);
            }

            cursor.close();
        }
        return result;
    }

    /**
     * Long counterpart of getSingleInteger, for values such as millisecond times that exceed int
     * range; no row likewise gives 0.
     */
    protected long getSingleLong(String sql, String[] args)
    {
        long result = 0;
        Cursor cursor = getdb().rawQuery(sql, args);
        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                result = cursor.getLong(0);
            }
            cursor.close();
        }
        return result;
    }
}
