/*
 * Holds process-wide static state for the logged-in account: an OAuth status flag, the session
 * login behavior, and cached facebook and dbHelper instances that getFacebook and getDBHelper
 * rebuild whenever the account reported by appSetting changes and drop when no account is logged
 * in. release closes the database and clears both caches, while reOpen forces a fresh database for
 * the current account. Nested classes group constants (request codes, OAuth states, thread result
 * codes, scale types) and helpers in System for cancelling task and thread lists, toasting from a
 * background thread, parsing text, reading package info, decoding resource bitmaps, converting dp
 * to pixels and overriding the locale.
 */
package cmsp.fbphotos.common;

import cmsp.fbphotos.common.exception.CreateDatabaseException;
import cmsp.fbphotos.common.exception.UpgradeDatabaseException;
import cmsp.fbphotos.common.fb.model.FqlMeInfo;
import cmsp.fbphotos.db.dbHelper;

import com.facebook.SessionLoginBehavior;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.Toast;
import cmsp.fbphotos.common.exception.DebugException;
import cmsp.fbphotos.common.exception.SystemException;
import cmsp.fbphotos.common.thread.CustomThread;
import java.util.List;
import java.util.Locale;

public class Common  
{
    // share tag
	public final static String REQUEST_USERS_LAST_SHARE_TAG = "RequestUsersLastShare";
	public final static String ASYNC_USERS_TAG = "AsyncUsers";
	public final static String CHECK_PHOTOS_TAG = "CheckPhotos";
	public final static String ASYNC_USERS_VIDEOS_TAG = "AsyncUsersVideos";


	public final static String CLEAR_CACHE_FILES_TAG = "1.2.2.0 modify user profile size from small to normal";

    public final static String EXTRA_CRASHED_FLAG = "EXTRA_CRASHED_FLAG";    
    /**
     * Starts as FACEBOOK_OAUTH.NONE and changes only through setFacebookOAuthStatus; it holds one
     * of the FACEBOOK_OAUTH values.
     */
    private static int facebookOAuthStatus = FACEBOOK_OAUTH.NONE;
    private static SessionLoginBehavior loginBehavior = SessionLoginBehavior.SSO_ONLY;
    /**
     * Cached wrapper for the current login user; isDebugMode and isDesignMode read it without
     * rebuilding it, so they report false until getFacebook has run for a logged-in user.
     */
    private static facebook facebook = null;
    /**
     * Cached database helper bound to one account id; getDBHelper, release and reOpen are the only
     * places that replace or close it.
     */
    private static dbHelper DBHelper = null;
    public final static String Facebook_PageageName = "com.facebook.katana";
    public final static String Min_Facebook_Version = "2.0";
    /**
     * Not final, so other code can change the retry count at run time.
     */
    public static int Retry_Authorization_Count = 2;
    public final static int MAX_THREAD = 5;
    /**
     * Platform line separator, such as "\n" on Android.
     */
    public final static String EOL = java.lang.System.getProperty("line.separator");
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
    /**
     * Reuses the cached instance only when it exists, has a login user, and that user's id equals
     * the id appSetting now reports; otherwise it builds a new one. Example: cached for account A,
     * settings now report B, so a new instance for B replaces it. With no login user the cache is
     * cleared and null is returned.
     */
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
                // A helper whose getdb() is null counts as closed and is replaced rather than
                // reused.
                if (DBHelper == null || DBHelper.getdb() == null)
                {
                    DBHelper = new dbHelper(user.getId());
                }
                else
                {
                    // Switching accounts closes the old database before opening the new one, so
                    // only one account's database is held open here.
                    if (!DBHelper.getFacebookId().equals(user.getId()))
                    {
                        DBHelper.closeDB();
                        DBHelper = new dbHelper(user.getId());
                    }
                }
            }
            else
            {
                // On logout the helper is closed and cleared, so this method returns null when no
                // one is logged in.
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
                // After an upgrade failure the database is deleted through the held helper if
                // there is one, otherwise by file for the account id.
                DBHelper.DeleteDB();
            }
            else
            {
                dbHelper.DeleteDBFile(user.getId());
            }
            // A fresh database is opened before rethrowing, so the cache holds a usable helper
            // while the caller still learns that the stored data was discarded.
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
    /**
     * Closes the database and drops both caches; the next getFacebook or getDBHelper call rebuilds
     * them from appSetting.
     */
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
        // Requires a non-null DBHelper and a logged-in user. Unlike getDBHelper, an upgrade
        // failure is handled here by deleting through the previous helper and opening again, and
        // is not rethrown.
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

/**
 * The same four tag strings as the top-level constants, grouped under one name.
 */
public static class CALLER_TAG
{
    public final static String REQUEST_USERS_LAST_SHARE_TAG = "RequestUsersLastShare";
    public final static String ASYNC_USERS_TAG = "AsyncUsers";
    public final static String CHECK_PHOTOS_TAG = "CheckPhotos";
    public final static String ASYNC_USERS_VIDEOS_TAG = "AsyncUsersVideos";
}

/**
 * Each value is the previous one plus one, giving 1, 2 and 3, so a status of zero matches none of
 * them.
 */
public static class FACEBOOK_OAUTH
{
    public final static int NONE=1; //未做OAUTH功能
    public final static int LOGIN=NONE + 1; //一般登入功能
    public final static int SERVICE=LOGIN+1; //服務端登入功能
}

/**
 * Codes run 1 to 7, each built from the previous one; a new code chained after REQUEST_FEED keeps
 * them all distinct.
 */
public static class FACEBOOK_REQUEST_CODE
{
    public final static int BASE_PERMISSIONS=1;
    public final static int POST_LIKE=BASE_PERMISSIONS + 1;
    public final static int CREATE_COMMENT=POST_LIKE + 1;
    public final static int DELETE_COMMENT=CREATE_COMMENT + 1;
    public final static int FRIEND_LIST=DELETE_COMMENT + 1;
    public final static int SHARE=FRIEND_LIST + 1;
    public final static int REQUEST_FEED=SHARE+1;
}

public static class Images
{
    public final static String appUrl = "http://photos-support.example/fbPhotos//images/app512x512.png";
    public final static String transparentUrl = "http://photos-support.example/fbPhotos//images/transparent.png";
    public final static String videoUrl = "http://photos-support.example/fbPhotos//images/video512x512.png";
}

public static class PICTURE_SCALE_TYPE
{
    public final static int INSIDE = 0;
    public final static int OUTSIDE = 1;
}

public static class Service
{
    public final static String activeUrl = "http://photos-support.example/fbPhotos/ReceiveActive.ashx";
    public final static String exceptionUrl = "http://photos-support.example/fbPhotos/ReceiveException.ashx";
}

public static class System
{
    /**
     * Walks backward so remove(i) never shifts an entry not yet visited; unfinished tasks are
     * cancelled with interruption, finished ones just removed. Holding the list's lock keeps other
     * code that synchronizes on the same list out until it is empty.
     */
    public static void removeAllTasks(List<AsyncTask<?,?,?>> tasks)
    {
        synchronized (tasks)
        {
            for (int i= tasks.size()-1; i>=0; i--)
            {
                AsyncTask<?,?,?> task= tasks.get(i);
                if (task.getStatus()!= AsyncTask.Status.FINISHED)
                {
                    task.cancel(true);
                }
                tasks.remove(i);
            }
        }
    }
    /**
     * Alive threads get abort, the rest interrupt. An exception on one entry is reported and the
     * loop goes on, but that entry is skipped by remove(i) and stays in the list.
     */
    public static void removeAllThreads(List<CustomThread> threads)
    {
        synchronized(threads)
        {
            for (int i=threads.size()-1; i>=0; i--)
            {
                try
                {
                    CustomThread thread=threads.get(i);
                    if (thread.isAlive())
                    {
                        thread.abort();
                    }
                    else
                    {
                        thread.interrupt();
                    }
                    threads.remove(i);
                }
                catch (Exception e)
                {
                    exceptionTool.ignoreException(null, new DebugException(e),
                            null, false);
                }
            }
        }
    }
    /**
     * Toast needs a Looper on the thread that shows it, so each call starts a new thread, prepares
     * a Looper there and enters Looper.loop, which blocks and is never quit here.
     */
    public static void ToastMessage(final Context context, final String message, final int duration)
    {
        new Thread() {
            public void run() {
                Looper.prepare();
                Toast toast=Toast.makeText(context, message, duration);
                toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
                Looper.loop();
            }
        }.start();
    }
    /**
     * True only when the whole string parses as an int: "12" gives true, "1.5" and "3000000000"
     * (beyond int range) give false, and null gives false because parseInt throws.
     */
    public static boolean isNumeric(String message)
    {
        boolean isNumeric=false;
        try
        {
            Integer.parseInt(message);
            isNumeric=true;
        }
        catch (Exception e) {}
        return isNumeric;
    }
    public static String[] getLines(String content)
    {
        // CRLF is tried first so "a\r\nb" yields two lines, not three; String.split drops trailing
        // empty strings, so "a\n\n" yields just "a". Null content throws.
        return content.split("\r\n|\r|\n");
    }
    /**
     * Looks up the application's own package; returns null when application is null or the lookup
     * fails, and reports errors only in design mode.
     */
    public static PackageInfo getPackageInfo(CommonApplication application)
    {
        PackageInfo pkgInfo=null;
        try
        {
            if (application!=null)
            {
                pkgInfo=getPackageInfo(application,application.getPackageName());
            }
        }
        catch (Exception e)
        {
            if (Common.isDesignMode())
            {
                exceptionTool.ignoreException(application, new SystemException(e), null, false);
            }
        }
        return pkgInfo;
    }
    public static PackageInfo getPackageInfo(CommonApplication application,String packageName)
    {
        PackageInfo pkgInfo=null;
        try
        {
            if (application!=null)
            {
                // An uninstalled package makes getPackageInfo throw NameNotFoundException, which
                // the catch below turns into a null result.
                pkgInfo=application.getPackageManager().getPackageInfo(packageName,PackageManager.GET_ACTIVITIES);
                if (pkgInfo==null && Common.isDesignMode())
                {
                    String message="getPackageInfo is null:" + packageName;
                    exceptionTool.ignoreException(application, new SystemException(message), null, false);
                }
            }
        }
        catch (Exception e)
        {
            if (Common.isDesignMode())
            {
                exceptionTool.ignoreException(application, new SystemException(e), null, false);
            }
        }
        return pkgInfo;
    }
    public static Bitmap getResourceImage(Context context, int resourceId)
    {
        BitmapFactory.Options options=new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888 and has no alpha; the
        // purgeable options let the system reclaim the decoded pixels.
        options.inPreferredConfig=Bitmap.Config.RGB_565;
        options.inPurgeable=true;
        options.inInputShareable=true;
        return BitmapFactory.decodeStream(context.getResources().openRawResource(resourceId),null,options);
    }
    public static Size converPixelByDp(Size orgSize, DisplayMetrics metrics)
    {
        // Android's baseline is 160 dpi, so at 480 dpi the factor is 3 and a 100x50 size becomes
        // 300x150; the int casts truncate.
        float density=metrics.densityDpi/160f;
        int width=(int)(orgSize.Width * density);
        int height=(int)(orgSize.Height * density);
        return new Size(width, height);
    }
    public static int converDpToPixel(int dp, DisplayMetrics metrics)
    {
        float density=metrics.densityDpi/160f;
        // At 240 dpi, 10 dp gives 15 px; at 120 dpi, 1 dp gives 0.75, truncated to 0.
        return (int)(dp*density);
    }
    public static void changeLocale(CommonApplication application)
    {
        try
        {
            // Only Arabic and Hebrew defaults are switched, both to English for the JVM default
            // and the application's resources; every other language is left as it is.
            if (Locale.getDefault().getLanguage().equals("ar") || Locale.getDefault().getLanguage().equals("he"))
            {
                Locale locale = new Locale("en");
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                application.getResources().updateConfiguration(config, application.getResources().getDisplayMetrics());
            }
        }
        catch (Exception e)
        {
            exceptionTool.ignoreException(application, new SystemException(e), null, false);
        }
    }
}

public static class ThreadWhat
{
    /**
     * Status codes, starting at 0 for FINISHED.
     */
    public final static int FINISHED=0;
    public final static int PROCESSING=1;
    public final static int FAIL=2;
    public final static int CANCEL=3;
}
}
