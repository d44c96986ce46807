/*
 * Holds one row of the Photo table and converts it to and from the forms the rest of the package
 * uses. A record is filled from a query cursor, from an FqlPhotoInfo result plus owner ids, or by
 * copying another record. dbHelper's addRows, updateRows and deleteRows read getInsertValues,
 * getUpdateValues and the primary-key pair from it. IsDifferent lets a caller compare the stored
 * values with a fresh FqlPhotoInfo before deciding to update.
 */
package cmsp.fbphotos.db;

import android.content.ContentValues;
import android.database.Cursor;

import cmsp.fbphotos.common.dateTool;
import cmsp.fbphotos.common.fb.model.FqlPhotoInfo;

import java.util.Calendar;

public class dbPhoto extends BaseRecord implements IAdded, IDeleted, IRecord, IUpdated
{
    /**
     * Primary key, written to the _Id column and bound as the single where argument.
     */
    protected String Id;
    public String getId()
    {
        return this.Id;
    }

    protected String Name;
    public String getName()
    {
        return this.Name;
    }

    protected int Width;
    public int getWidth()
    {
        return this.Width;
    }

    protected int Height;
    public int getHeight()
    {
        return this.Height;
    }

    protected String PictureSource;
    public String getPictureSource()
    {
        return this.PictureSource;
    }

    protected String IconSource;
    public String getIconSource()
    {
        return this.IconSource;
    }

    protected String Link;
    public String getLink()
    {
        return this.Link;
    }

    /**
     * Milliseconds from Calendar.getTimeInMillis, stored in the UpdatedTime column.
     */
    protected long UpdatedTime;
    public long getUpdatedTime()
    {
        return this.UpdatedTime;
    }

    /**
     * Stored under the lower-case column likeCount; together with CommentCount and UserLikes it
     * has a setter and is left untouched by update(FqlPhotoInfo, ...).
     */
    protected int LikeCount;
    public void setLikeCount(int value)
    {
        this.LikeCount = value;
    }
    public int getLikeCount()
    {
        return this.LikeCount;
    }

    protected int CommentCount;
    public void setCommentCount(int value)
    {
        this.CommentCount = value;
    }
    public int getCommentCount()
    {
        return this.CommentCount;
    }

    /**
     * Written as a boolean into an INTEGER column; reading treats any nonzero value as true.
     */
    protected boolean UserLikes;
    public void setUserLikes(boolean value)
    {
        this.UserLikes = value;
    }
    public boolean getUserLikes()
    {
        return this.UserLikes;
    }

    protected String AlbumId;
    public String getAlbumId()
    {
        return this.AlbumId;
    }

    protected String UserId;
    public String getUserId()
    {
        return this.UserId;
    }

    /**
     * Used by dbHelper.getRow; the cursor must already sit on a row of a select * from Photo.
     */
    protected dbPhoto(Cursor cursor)
    {
        super(cursor);

        // The shared index cache is built from the first cursor seen after dbHelper clears it, and
        // every later record reuses it, so all cursors passed here must share that column layout.
        if (dbPhotoSchema.getInstance().getColumnIndex() == null)
        {
            dbPhotoSchema.getInstance().setColumnIndex(cursor);
        }

        Id = cursor.getString(dbPhotoSchema.getInstance().getColumnIndex()._Id);
        Name = cursor.getString(dbPhotoSchema.getInstance().getColumnIndex().Name);
        PictureSource = cursor.getString(dbPhotoSchema.getInstance().getColumnIndex().PictureSource);
        IconSource = cursor.getString(dbPhotoSchema.getInstance().getColumnIndex().IconSource);
        Link = cursor.getString(dbPhotoSchema.getInstance().getColumnIndex().Link);
        Width = cursor.getInt(dbPhotoSchema.getInstance().getColumnIndex().Width);
        Height = cursor.getInt(dbPhotoSchema.getInstance().getColumnIndex().Height);
        UpdatedTime = cursor.getLong(dbPhotoSchema.getInstance().getColumnIndex().UpdatedTime);
        LikeCount = cursor.getInt(dbPhotoSchema.getInstance().getColumnIndex().likeCount);
        CommentCount = cursor.getInt(dbPhotoSchema.getInstance().getColumnIndex().CommentCount);
        // For example a stored 1 gives true and 0 gives false.
        UserLikes = cursor.getInt(dbPhotoSchema.getInstance().getColumnIndex().UserLikes) == 0 ? false : true;
        AlbumId = cursor.getString(dbPhotoSchema.getInstance().getColumnIndex().AlbumId);
        UserId = cursor.getString(dbPhotoSchema.getInstance().getColumnIndex().UserId);
    }

    /**
     * Builds a new record from a photo result; caption becomes Name, and the owner ids come from
     * the arguments, not from photoInfo.
     */
    public dbPhoto(String userId, String albumId, FqlPhotoInfo photoInfo)
    {
        Id = photoInfo.id;
        Name = photoInfo.caption;
        IconSource = photoInfo.icon;
        Link = photoInfo.link;
        PictureSource = photoInfo.source;
        Width = photoInfo.width;
        Height = photoInfo.height;
        UpdatedTime = photoInfo.getModifyTime().getTimeInMillis();
        LikeCount = photoInfo.like_count;
        CommentCount = photoInfo.comment_count;
        UserLikes = photoInfo.user_likes;
        AlbumId = albumId;
        UserId = userId;
    }

    /**
     * Refreshes Id, the descriptive fields and the owners from a fresh result, but keeps
     * LikeCount, CommentCount and UserLikes as they were.
     */
    public void update(FqlPhotoInfo photoInfo, String userId, String albumId)
    {
        this.Id = photoInfo.id;
        this.Name = photoInfo.caption;
        this.Link = photoInfo.link;
        this.IconSource = photoInfo.icon;
        this.PictureSource = photoInfo.source;
        this.Width = photoInfo.width;
        this.Height = photoInfo.height;
        this.UpdatedTime = photoInfo.getModifyTime().getTimeInMillis();
        this.UserId = userId;
        this.AlbumId = albumId;
    }

    /**
     * Copies Id here because update(dbPhoto) copies every field except Id.
     */
    protected dbPhoto(dbPhoto photo)
    {
        this.Id = photo.Id;
        this.update(photo);
    }

    /**
     * Keeps this record's own Id, so a later updateRows still targets the same row.
     */
    public void update(dbPhoto photo)
    {
        this.Name = photo.Name;
        this.PictureSource = photo.PictureSource;
        this.Width = photo.Width;
        this.Height = photo.Height;
        this.Link = photo.Link;
        this.IconSource = photo.IconSource;
        this.UpdatedTime = photo.UpdatedTime;
        this.LikeCount = photo.LikeCount;
        this.CommentCount = photo.CommentCount;
        this.UserLikes = photo.UserLikes;
        this.AlbumId = photo.AlbumId;
        this.UserId = photo.UserId;
    }

    @Override
    public String getTableName() { return "Photo"; }

    @Override
    public ContentValues getInsertValues()
    {
        // Insert values are the update values plus _Id; the update set leaves the key out so
        // updates never rewrite it.
        ContentValues values = this.getUpdateValues();
        values.put("_Id", this.Id);
        return values;
    }

    @Override
    public ContentValues getUpdateValues()
    {
        ContentValues values = new ContentValues();
        values.put("Name", this.Name);
        values.put("Width", this.Width);
        values.put("Height", this.Height);
        values.put("Link", this.Link);
        values.put("PictureSource", this.PictureSource);
        values.put("IconSource", this.IconSource);
        values.put("UpdatedTime", this.UpdatedTime);
        values.put("likeCount", this.LikeCount);
        values.put("CommentCount", this.CommentCount);
        values.put("UserLikes", this.UserLikes);
        values.put("AlbumId", this.AlbumId);
        values.put("UserId", this.UserId);
        return values;
    }

    @Override
    public String getPrimaryKeyWhere()
    {
        // Paired with getPrimaryKeyArgs, which supplies Id for the single placeholder.
        return "_Id=?";
    }

    @Override
    public String[] getPrimaryKeyArgs()
    {
        return new String[] { this.Id };
    }

    /**
     *
     * @param newPhoto The newPhoto data
     * @param newUserId The owner user id
     * @param newAlbumId The owner album id
     * @return true means has changed
     */
    public boolean IsDifferent(FqlPhotoInfo newPhoto, String newUserId, String newAlbumId)
    {
        // True if any field that update(FqlPhotoInfo, ...) writes, other than Id, differs. Like
        // and comment counts and UserLikes are not compared, so a change only in like_count
        // returns false.
        return  !this.Name.equals(newPhoto.caption) ||
                !this.Link.equals(newPhoto.link) ||
                !this.PictureSource.equals(newPhoto.source) ||
                this.Width != newPhoto.width ||
                this.Height != newPhoto.height ||
                !this.IconSource.equals(newPhoto.icon) ||
                this.UpdatedTime != newPhoto.getModifyTime().getTimeInMillis() ||
                !this.UserId.equals(newUserId) ||
                !this.AlbumId.equals(newAlbumId);
    }

    public Calendar getUpdateCalendar()
    {
        // Turns the stored milliseconds back into a Calendar through dateTool.
        return dateTool.getCalendarFromTimeMillis(this.UpdatedTime);
    }
}
