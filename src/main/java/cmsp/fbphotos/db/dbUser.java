/*
 * Holds one row of the User table: a contact's profile, content counts and latest dates, the last
 * items viewed, and share-feed paging times. A row is built either from a fetched FqlUserInfo or
 * from a database Cursor. The FqlUserInfo path marks counts and dates as unknown (-1) and resets
 * view state. The Cursor path looks up column positions once and caches them in the dbUserSchema
 * singleton. IsDifferent compares the profile part with a newer FqlUserInfo, and
 * update(FqlUserInfo) refreshes only that part. getInsertValues and getUpdateValues turn the
 * fields back into column values, and the primary-key methods select the row by _Id.
 */
package cmsp.fbphotos.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.format.DateFormat;

import cmsp.fbphotos.common.dateTool;
import cmsp.fbphotos.common.fb.model.FqlUserInfo;

import java.util.Calendar;

public class dbUser extends BaseRecord implements IAdded, IDeleted, IRecord, IUpdated {

    private String Id,Name;
    private String FirstName,LastName;
    /**
     * Only male or female are ever assigned from FqlUserInfo, and a stored row must hold a
     * constant name accepted by enGenderType.valueOf.
     */
    private enGenderType Gender;
    private boolean HaveAndroid;
    /**
     * -1 means not yet counted, so it can be told apart from a real count of zero.
     */
    protected  int AlbumCount,PhotoCount;
    /**
     * Millisecond timestamp passed to dateTool.getCalendarFromTimeMillis; -1 means no date is
     * known and makes getLastPhotoCalendar return null.
     */
    protected long LastPhotoDate;
    private int VideoCount;
    /**
     * Starts as true for a user built from FqlUserInfo and is otherwise changed only through its
     * setter, a cursor load or a copy.
     */
    private boolean MustRequestMyComments;
    /**
     * Date text in yyyyMMdd form, eight digits, as produced by the FqlUserInfo constructor.
     */
    private String ViewLastDate;
    private int ViewTimes;
    private boolean isRecommend;
    private boolean isInstall;
    protected  int FriendCount;
    //保存用户浏览的最后一个Album ID
    private String LastViewAlbumId;
    //保存浏览最后一个评论的照片ID
    private String LastViewCommentPhotoId;
    protected  int Beloved;
    /**
     * Starts at 0 and is written through setRefreshing, which stores the given value unchanged.
     */
    private long RefreshTime;
    //保存用户浏览的最后一个Video ID
    private String LastViewVideoId;
    //保存用户浏览的最后一个SharedPosts ID
    private String LastViewSharePostId;
    private long shareRefreshTime;
    protected long LastShareDate; //毫秒timestamp
    protected long LastVideoDate; //毫秒timestamp

    /**
     * The three share paging times start at 0. The last two have no setter, so they change only by
     * loading a cursor row or copying another record.
     */
    private long shareRequestLastTime;
    private long shareViewNextUntilTime;
    private long shareViewRecentSinceTime;
    /**
     * Never computed in this class; it starts at -1 and is only stored, loaded and copied, like
     * the other -1 date sentinels.
     */
    protected long MaxLastDate; //最晚的时间
    

    public String getId() { return Id; }
    public String getName() { return Name; }
    public String getFirstName() { return FirstName; }
    public String getLastName() { return LastName; }
    public enGenderType getGender() { return Gender; }
    public boolean getHaveAndroid() { return HaveAndroid; }
    public int getAlbumCount() { return AlbumCount; }
    public int getPhotoCount() { return PhotoCount; }
    public long getLastPhotoDate() { return LastPhotoDate; }
    /**
     * The -1 sentinel maps to null instead of a Calendar for that instant; the share, video and
     * max-date getters below follow the same rule.
     */
    public Calendar getLastPhotoCalendar() { return (LastPhotoDate==-1) ? null : dateTool.getCalendarFromTimeMillis(LastPhotoDate); }
    public int getVideoCount() { return VideoCount; }
    public void setMustRequestMyComments(boolean v) { MustRequestMyComments=v; }
    public boolean getMustRequestMyComments() { return MustRequestMyComments; }
    public String getViewLastDate() { return ViewLastDate; }
    public int getViewTimes() { return ViewTimes; }
    public boolean IsRecommend() { return isRecommend; }
    public boolean IsInstall() { return isInstall; }
    public String getLastViewAlbumId() { return LastViewAlbumId; }
    public void setLastViewAlbumId(String v) { LastViewAlbumId=v; }
    public void setLastViewCommentPhotoId(String v) { LastViewCommentPhotoId=v; }
    public int getBeloved(){return  Beloved;}
    public void setBeloved(int v){ Beloved=v;}
    public  void setRefreshing(long v){RefreshTime=v;}
    public long getRefreshTime(){return  RefreshTime;}
    public String getLastViewVideoId() { return LastViewVideoId; }
    public void setLastViewVideoId(String v) { LastViewVideoId=v; }
    public String getLastViewSharePostId() { return LastViewSharePostId; }
    public void setLastViewSharePostId(String v) { LastViewSharePostId=v; }
    public String getLastViewCommentPhotoId() { return LastViewCommentPhotoId; }

    public long getLastShareDate() { return LastShareDate; }
    public Calendar getLastShareCalendar() {
        return (LastShareDate==-1) ? null : dateTool.getCalendarFromTimeMillis(LastShareDate);
    }


    public long getLastVideoDate() { return LastVideoDate; }
    public Calendar getLastVideoCalendar() {
        return (LastVideoDate==-1) ? null : dateTool.getCalendarFromTimeMillis(LastVideoDate);
    }

    public long getMaxLastDate() { return MaxLastDate; }
    public Calendar getMaxLastDateCalendar() {
        return (MaxLastDate==-1) ? null : dateTool.getCalendarFromTimeMillis(MaxLastDate);
    }
    public long getShareRefreshTime(){return  shareRefreshTime;}
    public void setShareRefreshTime(long v){ shareRefreshTime=v;}
    public long getShareRequestLastTime(){return  shareRequestLastTime;}
    public void setShareRequestLastTime(long v){ shareRequestLastTime=v;}
    public long getShareViewNextUntilTime(){return  shareViewNextUntilTime;}
    public long getShareViewRecentSinceTime(){return  shareViewRecentSinceTime;}
    public int getFriendCount(){return  FriendCount;}

    /**
     * Table that the insert and update values and the _Id where clause below are meant for.
     */
    @Override
    public String getTableName() { return "User"; }

    protected dbUser(FqlUserInfo fqlInfo) {
        Id=fqlInfo.getId();
        Name=fqlInfo.getName();
        FirstName=fqlInfo.getFirstName();
        LastName=fqlInfo.getLastName();
        // Any sex text other than exactly "male", including an empty string, becomes female. A
        // null from getSex() throws NullPointerException here.
        Gender=(fqlInfo.getSex().equals("male")) ? enGenderType.male :  enGenderType.female;
        HaveAndroid=fqlInfo.getHaveAndroid();
        FriendCount=fqlInfo.getMutualFriendCount();
        // Counts and dates start unknown (-1) because FqlUserInfo carries only profile data. The
        // Calendar getters then return null until real values are stored.
        AlbumCount=-1;
        PhotoCount=-1;
        LastPhotoDate=-1;
        VideoCount=-1;
        MustRequestMyComments=true;
        isInstall=fqlInfo.getInstalled();
        //預設為昨天
        Calendar c=Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR,-1);
        ViewLastDate=(String) DateFormat.format("yyyyMMdd",c);
        ViewTimes=0;
        isRecommend=false;
        // Empty strings, not null, so getUpdateValues writes empty text for a user that has viewed
        // nothing yet.
        LastViewAlbumId="";
        LastViewCommentPhotoId="";
        Beloved=0;
        RefreshTime=0;
        LastViewVideoId="";
        LastViewSharePostId="";
        LastShareDate=-1;
        LastVideoDate=-1;
        MaxLastDate=-1;
        shareRefreshTime=0;
        shareRequestLastTime=0;
        shareViewNextUntilTime=0;
        shareViewRecentSinceTime=0;
    }
    /**
     * Refreshes only the fields FqlUserInfo supplies, Id included. Counts, dates, view positions
     * and share times stay as they were, so a stored row keeps its local state across a profile
     * refresh.
     */
    protected void update(FqlUserInfo fqlInfo) {
        Id=fqlInfo.getId();
        Name=fqlInfo.getName();
        FirstName=fqlInfo.getFirstName();
        LastName=fqlInfo.getLastName();
        Gender=(fqlInfo.getSex().equals("male")) ? enGenderType.male :  enGenderType.female;
        HaveAndroid=fqlInfo.getHaveAndroid();
        isInstall=fqlInfo.getInstalled();
        FriendCount=fqlInfo.getMutualFriendCount();
    }

    protected dbUser(Cursor cursor) {
        super(cursor);
        // The first cursor to arrive sets the shared column index. Every later cursor is read with
        // those same positions, so all User cursors must return the same column layout.
        if (dbUserSchema.getInstance().getColumnIndex()==null) dbUserSchema.getInstance().setColumnIndex(cursor);
        Id=cursor.getString(dbUserSchema.getInstance().getColumnIndex()._Id);
        Name=cursor.getString(dbUserSchema.getInstance().getColumnIndex().Name);
        FirstName=cursor.getString(dbUserSchema.getInstance().getColumnIndex().FirstName);
        LastName=cursor.getString(dbUserSchema.getInstance().getColumnIndex().LastName);
        // enGenderType.valueOf throws IllegalArgumentException if the stored text is not a
        // constant name, and NullPointerException if the column is null.
        Gender=enGenderType.valueOf(cursor.getString(dbUserSchema.getInstance().getColumnIndex().Gender));
        // Booleans are stored as integers: 0 reads as false and any other value as true, matching
        // how getUpdateValues writes them.
        HaveAndroid=(cursor.getInt(dbUserSchema.getInstance().getColumnIndex().HaveAndroid)==0) ? false : true;
        AlbumCount=cursor.getInt(dbUserSchema.getInstance().getColumnIndex().AlbumCount);
        PhotoCount=cursor.getInt(dbUserSchema.getInstance().getColumnIndex().PhotoCount);
        LastPhotoDate=cursor.getLong(dbUserSchema.getInstance().getColumnIndex().LastPhotoDate);
        VideoCount=cursor.getInt(dbUserSchema.getInstance().getColumnIndex().VideoCount);
        MustRequestMyComments=(cursor.getInt(dbUserSchema.getInstance().getColumnIndex().MustRequestMyComments)==0) ? false : true;
        ViewLastDate=cursor.getString(dbUserSchema.getInstance().getColumnIndex().ViewLastDate);
        ViewTimes=cursor.getInt(dbUserSchema.getInstance().getColumnIndex().ViewTimes);
        isRecommend=(cursor.getInt(dbUserSchema.getInstance().getColumnIndex().IsRecommend)==0) ? false : true;
        isInstall=(cursor.getInt(dbUserSchema.getInstance().getColumnIndex().IsInstall)==0) ? false : true;
        FriendCount=cursor.getInt(dbUserSchema.getInstance().getColumnIndex().FriendCount);
        LastViewAlbumId=cursor.getString(dbUserSchema.getInstance().getColumnIndex().LastViewAlbumId);
        LastViewCommentPhotoId=cursor.getString(dbUserSchema.getInstance().getColumnIndex().LastViewCommentPhotoId);
        Beloved=cursor.getInt(dbUserSchema.getInstance().getColumnIndex().Beloved);
        RefreshTime=cursor.getLong(dbUserSchema.getInstance().getColumnIndex().RefreshTime);
        LastViewVideoId=cursor.getString(dbUserSchema.getInstance().getColumnIndex().LastViewVideoId);
        LastViewSharePostId=cursor.getString(dbUserSchema.getInstance().getColumnIndex().LastViewSharePostId);
        LastShareDate=cursor.getLong(dbUserSchema.getInstance().getColumnIndex().LastShareDate);
        LastVideoDate=cursor.getLong(dbUserSchema.getInstance().getColumnIndex().LastVideoDate);
        MaxLastDate=cursor.getLong(dbUserSchema.getInstance().getColumnIndex().MaxLastDate);
        shareRefreshTime=cursor.getLong(dbUserSchema.getInstance().getColumnIndex().ShareRefreshTime);
        shareRequestLastTime=cursor.getLong(dbUserSchema.getInstance().getColumnIndex().ShareRequestLastTime);
        shareViewNextUntilTime=cursor.getLong(dbUserSchema.getInstance().getColumnIndex().ShareViewNextUntilTime);
        shareViewRecentSinceTime=cursor.getLong(dbUserSchema.getInstance().getColumnIndex().ShareViewRecentSinceTime);
    }

    /**
     * Copies every field: Id is set here because update(dbUser) leaves the key untouched.
     */
    protected dbUser(dbUser record) {
        Id=record.Id;
        update(record);
    }
    /**
     * Copies all fields except Id, so a record can take over another's state without changing
     * which row its primary key selects.
     */
    public void update(dbUser record) {
        Name=record.getName();
        FirstName=record.getFirstName();
        LastName=record.getLastName();
        Gender=record.getGender();
        HaveAndroid=record.getHaveAndroid();
        AlbumCount=record.getAlbumCount();
        PhotoCount=record.getPhotoCount();
        LastPhotoDate=record.getLastPhotoDate();
        VideoCount=record.VideoCount;
        MustRequestMyComments=record.getMustRequestMyComments();
        FriendCount=record.FriendCount;
        ViewLastDate=record.getViewLastDate();
        ViewTimes=record.getViewTimes();
        isRecommend=record.IsRecommend();
        isInstall=record.IsInstall();
        LastViewAlbumId=record.getLastViewAlbumId();
        LastViewCommentPhotoId=record.getLastViewCommentPhotoId();
        Beloved=record.getBeloved();
        RefreshTime=record.getRefreshTime();
        LastViewVideoId=record.getLastViewVideoId();
        LastViewSharePostId=record.getLastViewSharePostId();
        LastShareDate=record.getLastShareDate();
        LastVideoDate=record.getLastVideoDate();
        MaxLastDate=record.getMaxLastDate();
        shareRefreshTime=record.getShareRefreshTime();
        shareRequestLastTime=record.getShareRequestLastTime();
        shareViewNextUntilTime=record.getShareViewNextUntilTime();
        shareViewRecentSinceTime=record.getShareViewRecentSinceTime();
    }

    @Override
    public ContentValues getInsertValues() {
        // Insert values are the update values plus the key. Update statements therefore never
        // carry _Id, and a row's key is set only on insert.
        ContentValues cv=getUpdateValues();
        cv.put("_Id",Id);
        return cv;
    }

    @Override
    public ContentValues getUpdateValues() {
        ContentValues cv=new ContentValues();
        cv.put("Name",Name);
        cv.put("FirstName",FirstName);
        cv.put("LastName",LastName);
        // Gender is written by its toString text. The cursor constructor reads it back with
        // valueOf, so both must agree on the same spelling.
        cv.put("Gender",Gender.toString());
        // ContentValues holds the Boolean, and SQLite stores it as an integer that the cursor
        // constructor turns back into a boolean.
        cv.put("HaveAndroid",HaveAndroid);
        cv.put("AlbumCount",AlbumCount);
        cv.put("PhotoCount",PhotoCount);
        cv.put("LastPhotoDate",LastPhotoDate);
        cv.put("VideoCount",VideoCount);
        cv.put("MustRequestMyComments",MustRequestMyComments);
        cv.put("FriendCount",FriendCount);
        cv.put("ViewLastDate",ViewLastDate);
        cv.put("ViewTimes",ViewTimes);
        cv.put("IsRecommend",isRecommend);
        cv.put("IsInstall",isInstall);
        cv.put("LastViewAlbumId",LastViewAlbumId);
        cv.put("LastViewCommentPhotoId",LastViewCommentPhotoId);
        cv.put("Beloved",Beloved);
        cv.put("RefreshTime",RefreshTime);
        cv.put("LastViewVideoId",LastViewVideoId);
        cv.put("LastViewSharePostId",LastViewSharePostId);
        cv.put("LastShareDate",LastShareDate);
        cv.put("LastVideoDate",LastVideoDate);
        cv.put("MaxLastDate",MaxLastDate);
        cv.put("ShareRefreshTime",shareRefreshTime);
        cv.put("ShareRequestLastTime",shareRequestLastTime);
        cv.put("ShareViewNextUntilTime",shareViewNextUntilTime);
        cv.put("ShareViewRecentSinceTime",shareViewRecentSinceTime);
        return cv;
    }

    @Override
    public String getPrimaryKeyWhere() {
        // Used with getPrimaryKeyArgs: the single placeholder is bound to Id, so the pair selects
        // exactly the row whose _Id equals this user's Id.
        return "_Id=?";
    }

    @Override
    public String[] getPrimaryKeyArgs() {
        return new String[] { Id };
    }

    /**
     * Reports true as soon as any profile field from FqlUserInfo differs, which decides whether
     * update(FqlUserInfo) has anything to change. For example, a stored male user whose fetched
     * sex is "female" trips the male test. Fetched sex text that is neither "male" nor "female",
     * such as "", trips whichever gender test applies, so it always reports a difference. Counts,
     * dates and view state are not compared.
     */
    public boolean IsDifferent(FqlUserInfo fqlInfo) {
        return (
            (Name==null && fqlInfo.getName()!=null) ||
            (Name!=null && !Name.equals(fqlInfo.getName())) ||
            (FirstName!=null && !FirstName.equals(fqlInfo.getFirstName())) ||
            (LastName!=null && !LastName.equals(fqlInfo.getLastName())) ||
            (Gender==enGenderType.male && !fqlInfo.getSex().equals("male")) ||
            (Gender==enGenderType.female && !fqlInfo.getSex().equals("female")) ||
            (HaveAndroid!=fqlInfo.getHaveAndroid()) ||
            (FriendCount!=fqlInfo.getMutualFriendCount()) ||
            (isInstall != fqlInfo.getInstalled())
        );
    }

}
