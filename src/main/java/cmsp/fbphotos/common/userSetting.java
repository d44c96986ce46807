/*
 * Stores per-user settings in a SharedPreferences file named after the logged-in Facebook user's
 * id, or "unknown" when there is no user or id. setApplication must be called before any getter or
 * setter, because getPrivatePreferences reads the file through app. Every call looks the file up
 * again, so after a login change the same getter reads a different user's values. Each setter
 * writes one key and commits synchronously. reset removes all six keys in one commit.
 */
package cmsp.fbphotos.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 
 * <br>
 * 類別說明:用戶設定管理類別
 * <br> 
 */
public class userSetting {
	/**
	 * The six constants are the preference keys; reset must list every one of them or a removed
	 * setting would survive a reset.
	 */
	private static final String PictureScaleType = "PictureScaleType";/*照片放大設定*/
	private static final String InitializeFriends = "InitializeFriends";/*初次使用是否初始化已經讀取FB的朋友資料*/
	private static final String LastStartupDate = "LastStartupDate";/*最後一次啟動日期*/
	private static final String StartupTimes = "StartupTimes";/*啟動次數*/
	private static final String ShowHelpVersion = "ShowHelpVersion";/*上次啟動看到的說明版本*/
	private static final String DontShowHelp = "DontShowHelp";/*不要顯示說明*/
	
	/**
	 * Set once through setApplication and then used by every settings read and write.
	 */
	protected static CommonApplication app = null; 

	public static void setApplication(CommonApplication setApp)
	{
		// Only the first call takes effect; later calls with another application are ignored.
		if (app == null)
			app = setApp;
	}
	
	protected static SharedPreferences getPrivatePreferences()
	{
		// Used as the file name when no user is logged in or the user has no id, so those settings
		// are shared by all such sessions.
		String loginId="unknown";
		if (appSetting.getFacebookLoginUser()!=null)
		{
			String id = appSetting.getFacebookLoginUser().getId();
			if (id!=null)
				loginId = id;
		}
		return app.getSharedPreferences(loginId, Context.MODE_PRIVATE);
	}
	
	/**
	 * 用戶重設用戶設定值
	 */
	public static void reset()
	{
		 // All removals go into one editor, so they are committed together; afterwards the getters
		 // return their defaults of 1, false, "", 0, 0 and false.
		 SharedPreferences.Editor editor = getPrivatePreferences().edit();
		
		 editor.remove(PictureScaleType);
		 editor.remove(InitializeFriends);
		 editor.remove(LastStartupDate);
		 editor.remove(StartupTimes);
		 editor.remove(ShowHelpVersion);
		 editor.remove(DontShowHelp);
		
		 editor.commit();
	}
	
	/**
	 * 照片放大度
	 * @default 1
	 * @return
	 */
	public static int getPictureScaleType()
	{
		SharedPreferences prefs = getPrivatePreferences();
		// Returns 1 when the key was never set or after reset.
		return prefs.getInt(PictureScaleType, 1); 
    }
	
	/**
	 * 設定照片放大度
	 * @param pictureScaleType
	 */
    public static void setPictureScaleType(final int pictureScaleType) {
    	SharedPreferences.Editor editor = getPrivatePreferences().edit();
    	editor.putInt(PictureScaleType, pictureScaleType);
        editor.commit();
    }


	/**
	 * 初次使用是否初始化已經讀取FB的朋友資料
	 * @default false
	 * @return
	 */
	public static boolean isInitializeFriends()
	{
		SharedPreferences prefs = getPrivatePreferences();
		// Defaults to false, so a new user starts with friends not yet initialized.
		return prefs.getBoolean(InitializeFriends, false); 
    }
	
	/**
	 * 設定初次使用是否初始化已經讀取FB的朋友資料
	 * @param status
	 */
    public static void setInitializeFriends(final boolean status) {
    	SharedPreferences.Editor editor = getPrivatePreferences().edit();
        editor.putBoolean(InitializeFriends, status);
        editor.commit();
    }
    
    /**
	 * 最後一次啟動日期
	 * @default ""
	 * @return
	 */
	public static String getLastStartupDate()
	{
		SharedPreferences prefs = getPrivatePreferences();
		// Returns "" before the first launch date is stored.
		return prefs.getString(LastStartupDate, ""); 
    }
	
	/**
	 * 設定最後一次啟動日期
	 * @param lastStartupDate
	 */
    public static void setLastStartupDate(final String lastStartupDate) {
    	SharedPreferences.Editor editor = getPrivatePreferences().edit();
    	editor.putString(LastStartupDate, lastStartupDate);
        editor.commit();
    }

    /**
	 * 總啟動次數
	 * @default 0
	 * @return
	 */
	public static long getStartupTimes()
	{
		SharedPreferences prefs = getPrivatePreferences();
		// Stored as a long; 0 until the first increment.
		return prefs.getLong(StartupTimes, 0); 
    }
	
	/**
	 * 設定總啟動次數+1
	 */
    public static void incrementStartupTimes() {
    	
    	// Reads the current count and writes it back plus one, so a stored 4 becomes 5 and a first
    	// launch goes from 0 to 1.
    	long startupTimes = getStartupTimes() + 1;
    	
    	SharedPreferences.Editor editor = getPrivatePreferences().edit();
    	editor.putLong(StartupTimes, startupTimes);
        editor.commit();
    }
    
    /**
	 * 上次啟動看到的說明版本
	 * @default 0
	 * @return
	 */
	public static int getShowHelpVersion()
	{
		SharedPreferences prefs = getPrivatePreferences();
		// Defaults to 0, so any help version above 0 counts as not yet seen.
		return prefs.getInt(ShowHelpVersion, 0); 
    }
	
	/**
	 * 設定上次啟動看到的說明版本
	 * @param showHelpVersion
	 */
    public static void setShowHelpVersion(final int showHelpVersion) {
    	SharedPreferences.Editor editor = getPrivatePreferences().edit();
    	editor.putInt(ShowHelpVersion, showHelpVersion);
        editor.commit();
    }

    /**
	 * 是否不顯示說明
	 * @default false
	 * @return
	 */
	public static boolean isDontShowHelp()
	{
		SharedPreferences prefs = getPrivatePreferences();
		// Defaults to false, so help is shown unless the user has turned it off.
		return prefs.getBoolean(DontShowHelp, false); 
    }
	
	/**
	 * 設定是否不顯示說明
	 * @param status
	 */
    public static void setDontShowHelp(final boolean status) {
    	SharedPreferences.Editor editor = getPrivatePreferences().edit();
    	editor.putBoolean(DontShowHelp, status);
        editor.commit();
    }

}
