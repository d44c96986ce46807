/*
 * Holds one video record and converts it between three forms: a row read from a database cursor,
 * video info received as FqlVideoInfo, and ContentValues for an insert or update. Cursor reads
 * take their column positions from the shared dbVideoSchema, whose index cache is filled from the
 * first cursor this class reads. Like count, comment count, whether the user likes the video, and
 * refresh time are set apart from the descriptive fields, so refreshing from FqlVideoInfo leaves
 * them untouched. IsDifferent reports whether any descriptive field differs from fresh video info.
 */
package cmsp.fbphotos.db;

import android.content.ContentValues;
import android.database.Cursor;

import cmsp.fbphotos.common.dateTool;
import cmsp.fbphotos.common.fb.model.FqlVideoInfo;

import java.util.Calendar;

public class dbVideo extends BaseRecord implements IRecord, IAdded, IUpdated, IDeleted {
    protected String Id;
    protected String UserId;
    protected String Title;
    protected String Description;
    protected long CreatedTime;
    protected int Length;
    protected String ThumbnailLink;
    protected String link;
    protected String src;
    protected String src_hq;
    protected int LikeCount;
    protected int CommentCount;
    protected boolean UserLikes;
    /**
     * Private, unlike the other fields; set through setRefreshing and copied by update(dbVideo).
     */
    private long RefreshTime;

    public String getId() {
        return this.Id;
    }

    public String getUserId() {
        return this.UserId;
    }

    public String getTitle() {
        return this.Title;
    }

    public String getDescription() {
        return this.Description;
    }

    public long getCreatedTime() {
        return this.CreatedTime;
    }

    public int getLength() {
        return this.Length;
    }

    public String getThumbnailLink() {
        return this.ThumbnailLink;
    }

    public String getLink() {
        return this.link;
    }

    public String getSrc() {
        return this.src;
    }

    public String getSrc_hq() {
        return this.src_hq;
    }

    public int getLikeCount() {
        return this.LikeCount;
    }

    public void setLikeCount(int count) {
        this.LikeCount = count;
    }

    public int getCommentCount() {
        return this.CommentCount;
    }

    public void setCommentCount(int count) {
        this.CommentCount = count;
    }

    public boolean getUserLikes() {
        return this.UserLikes;
    }

    public void setUserLikes(boolean likes) {
        this.UserLikes = likes;
    }

    public void setRefreshing(long time) {
        this.RefreshTime = time;
    }

    public long getRefreshTime() {
        return this.RefreshTime;
    }


    /**
     * Reads one row at the cursor's current position. If the schema has no cached column positions
     * yet, they are computed from this cursor, so later cursors must expose the same column layout
     * for these reads to hit the right columns.
     */
    protected dbVideo(Cursor cursor) {
        super(cursor);
        if (dbVideoSchema.getInstance().getColumnIndex() == null) {
            dbVideoSchema.getInstance().setColumnIndex(cursor);
        }
        this.Id = cursor.getString(dbVideoSchema.getInstance().getColumnIndex()._Id);
        this.UserId = cursor.getString(dbVideoSchema.getInstance().getColumnIndex().UserId);
        this.Title = cursor.getString(dbVideoSchema.getInstance().getColumnIndex().Title);
        this.Description = cursor.getString(dbVideoSchema.getInstance().getColumnIndex().Description);
        this.CreatedTime = cursor.getLong(dbVideoSchema.getInstance().getColumnIndex().CreatedTime);
        this.Length = cursor.getInt(dbVideoSchema.getInstance().getColumnIndex().Length);
        this.ThumbnailLink = cursor.getString(dbVideoSchema.getInstance().getColumnIndex().ThumbnailLink);
        this.link = cursor.getString(dbVideoSchema.getInstance().getColumnIndex().link);
        this.src = cursor.getString(dbVideoSchema.getInstance().getColumnIndex().src);
        this.src_hq = cursor.getString(dbVideoSchema.getInstance().getColumnIndex().src_hq);

        this.LikeCount = cursor.getInt(dbVideoSchema.getInstance().getColumnIndex().likeCount);
        this.CommentCount = cursor.getInt(dbVideoSchema.getInstance().getColumnIndex().CommentCount);
        // UserLikes is stored as an integer, and any non-zero value reads back as true.
        this.UserLikes = cursor.getInt(dbVideoSchema.getInstance().getColumnIndex().UserLikes) != 0;

        this.RefreshTime = cursor.getLong(dbVideoSchema.getInstance().getColumnIndex().RefreshTime);
    }

    /**
     * Builds a new record from video info. Like and comment counts start at -1, below any real
     * count, and RefreshTime starts at 0.
     */
    public dbVideo(String userId, FqlVideoInfo video) {
        this.Id = video.vid;
        this.Title = video.title;
        this.Description = video.description;
        this.CreatedTime = video.getCreateTime().getTimeInMillis();
        this.Length = video.length;
        this.ThumbnailLink = video.thumbnail_link;
        this.link = video.link;
        this.src = video.src;
        this.src_hq = video.src_hq;
        this.UserId = userId;
        this.LikeCount = -1;
        this.CommentCount = -1;
        this.UserLikes = false;
        this.RefreshTime = 0L;
    }

    /**
     * Overwrites Id, the descriptive fields and the owner from video info. LikeCount,
     * CommentCount, UserLikes and RefreshTime keep their current values.
     */
    public void update(FqlVideoInfo video, String userId) {
        this.Id = video.vid;
        this.Title = video.title;
        this.Description = video.description;
        this.CreatedTime = video.getCreateTime().getTimeInMillis();
        this.Length = video.length;
        this.ThumbnailLink = video.thumbnail_link;
        this.link = video.link;
        this.src = video.src;
        this.src_hq = video.src_hq;
        this.UserId = userId;
    }

    /**
     * Copy constructor: it takes the Id directly and then copies every other field through
     * update(dbVideo).
     */
    protected dbVideo(dbVideo video) {
        this.Id = video.Id;
        update(video);
    }

    /**
     * Copies every field except Id, so a record keeps its own primary key while taking on another
     * record's content.
     */
    public void update(dbVideo video) {
        this.Title = video.Title;
        this.Description = video.Description;
        this.CreatedTime = video.CreatedTime;
        this.Length = video.Length;
        this.ThumbnailLink = video.ThumbnailLink;
        this.link = video.link;
        this.src = video.src;
        this.src_hq = video.src_hq;
        this.UserId = video.UserId;

        this.LikeCount = video.LikeCount;
        this.CommentCount = video.CommentCount;
        this.UserLikes = video.UserLikes;
        this.RefreshTime = video.RefreshTime;
    }

    public String getTableName() {
        return "Video";
    }

    /**
     * Starts from the update values and adds _Id, so an insert writes the same columns as an
     * update plus the key.
     */
    public ContentValues getInsertValues() {
        ContentValues values = getUpdateValues();
        values.put("_Id", this.Id);
        return values;
    }

    /**
     * Leaves out _Id so an update matched by getPrimaryKeyWhere and getPrimaryKeyArgs does not
     * rewrite the key. SQLite stores the boolean UserLikes as 1 or 0.
     */
    public ContentValues getUpdateValues() {
        ContentValues values = new ContentValues();
        values.put("Title", this.Title);
        values.put("Description", this.Description);
        values.put("CreatedTime", this.CreatedTime);
        values.put("Length", this.Length);
        values.put("ThumbnailLink", this.ThumbnailLink);
        values.put("link", this.link);
        values.put("src", this.src);
        values.put("src_hq", this.src_hq);
        values.put("UserId", this.UserId);

        values.put("likeCount", this.LikeCount);
        values.put("CommentCount", this.CommentCount);
        values.put("UserLikes", this.UserLikes);

        values.put("RefreshTime", this.RefreshTime);

        return values;
    }

    /**
     * Works with getPrimaryKeyArgs: the ? placeholder receives Id as a bound argument instead of
     * text pasted into the SQL.
     */
    public String getPrimaryKeyWhere() {
        return "_Id=?";
    }

    public String[] getPrimaryKeyArgs() {
        return new String[]{this.Id};
    }


    /**
     * Returns true as soon as one compared field differs. Title, Description, CreatedTime, Length
     * and ThumbnailLink are checked first, then link, src and src_hq, where a null stored value
     * also counts as a difference.
     */
    public boolean IsDifferent(FqlVideoInfo vinfo) {
        if (!(this.Title.equals(vinfo.title)
                && this.Description.equals(vinfo.description)
                && this.CreatedTime == vinfo.getCreateTime().getTimeInMillis()
                && this.Length == vinfo.length
                && this.ThumbnailLink.equals(vinfo.thumbnail_link))) {
            return true;

        }

        if (!(link != null && link.equals(vinfo.link))) {
            return true;
        }

        if (!(src != null && src.equals(vinfo.src))) {
            return true;
        }

        if (!(src_hq != null && src_hq.equals(vinfo.src_hq))) {
            return true;
        }

        return false;
    }


    /**
     * Builds a Calendar from CreatedTime, so the update date is the video's creation time.
     */
    public Calendar getUpdateCalendar() {
        return dateTool.getCalendarFromTimeMillis(this.CreatedTime);
    }

}
