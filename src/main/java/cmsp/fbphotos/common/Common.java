package cmsp.fbphotos.common;

import cmsp.fbphotos.common.exception.CreateDatabaseException;
import cmsp.fbphotos.common.exception.UpgradeDatabaseException;
import cmsp.fbphotos.common.fb.model.FqlMeInfo;
import cmsp.fbphotos.db.dbHelper;

import com.facebook.SessionLoginBehavior;

public class Common  
{
    // share tag
	public final static String REQUEST_USERS_LAST_SHARE_TAG = "RequestUsersLastShare";
	public final static String ASYNC_USERS_TAG = "AsyncUsers";
	public final static String CHECK_PHOTOS_TAG = "CheckPhotos";
	public final static String ASYNC_USERS_VIDEOS_TAG = "AsyncUsersVideos";


	public final static String CLEAR_CACHE_FILES_TAG = "1.2.2.0 modify user profile size from small to normal";

    public final static String EXTRA_CRASHED_FLAG = "EXTRA_CRASHED_FLAG";    
    private static int facebookOAuthStatus = Common$FACEBOOK_OAUTH.NONE;
    private static SessionLoginBehavior loginBehavior = SessionLoginBehavior.SSO_ONLY;
    private static facebook facebook = null;
    private static dbHelper DBHelper = null;
    public final static String Facebook_PageageName = "com.facebook.katana";
    public final static String Min_Facebook_Version = "2.0";
    public static int Retry_Authorization_Count = 2;
    public final static int MAX_THREAD = 5;
    public final static String EOL = System.getProperty("line.separator");
    public final static String MainIsNull = "$main is null$";
    private final static String server = "http://photos-support.example/fbPhotos/";
    public final static String downloadUrl = server + "downloads";

    //***************************************************************************************************
    //OAuth
    //***************************************************************************************************
    public static void setFacebookOAuthStatus(int status)
    {
    	facebookOAuthStatus=status;
    }
    public static int getFacebookOAuthStatus()
    {
    	return facebookOAuthStatus;
    }
    public static SessionLoginBehavior getLoginBehavior()
    {
    	return loginBehavior;
    }
    public static void setLoginBehavior(SessionLoginBehavior behavior)
    {
    	loginBehavior=behavior;
    }
    public static facebook getFacebook()
    {
    	FqlMeInfo user=appSetting.getFacebookLoginUser();
    	if (user!=null)
    	{
            if (facebook==null || facebook.getLoginUser()==null)
            {
                facebook=new facebook(user);
            }
            else if (!facebook.getLoginUser().getId().equals(user.getId()))
            {
                facebook=new facebook(user);
            }
    	}
    	else
    	{
    		facebook=null;
    	}
        return facebook;
    }
    public static dbHelper getDBHelper() throws CreateDatabaseException, UpgradeDatabaseException
    {
    	FqlMeInfo user = appSetting.getFacebookLoginUser();
        try
        {
            if (user != null)
            {
                if (DBHelper == null || DBHelper.getdb() == null)
                {
                    DBHelper = new dbHelper(user.getId());
                }
                else
                {
                    if (!DBHelper.getFacebookId().equals(user.getId()))
                    {
                        DBHelper.closeDB();
                        DBHelper = new dbHelper(user.getId());
                    }
                }
            }
            else
            {
                if (DBHelper != null)
                {
                    DBHelper.closeDB();
                    DBHelper = null;
                }
            }
        }
        catch (UpgradeDatabaseException uex)
        {
            //1.刪除資料庫
            //2.再次開啟
            if (DBHelper != null)
            {
                DBHelper.DeleteDB();
            }
            else
            {
                dbHelper.DeleteDBFile(user.getId());
            }
            DBHelper = new dbHelper(user.getId());
            throw uex;
        }
        return DBHelper;
    }
    public static boolean isDebugMode()
    {
        return (facebook!=null?facebook.isTestId():false);
    }
    public static boolean isDesignMode()
    {
        return (facebook!=null?facebook.isCmsId():false);
    }
    public static void release()
    {
        if (DBHelper!=null)
        {
            DBHelper.closeDB();
            DBHelper=null;
        }
        facebook=null;
    }
    //***************************************************************************************************
    //ReOpen
    //***************************************************************************************************
    public static void reOpen() throws CreateDatabaseException, UpgradeDatabaseException
    {
        try
        {
            DBHelper.closeDB();
            DBHelper=new dbHelper(appSetting.getFacebookLoginUser().getId());
        }
        catch (UpgradeDatabaseException e)
        {
            DBHelper.DeleteDB();
            DBHelper=new dbHelper(appSetting.getFacebookLoginUser().getId());
        }
    }
}
