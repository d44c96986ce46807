/*
 * Keeps app-wide settings in the application's private SharedPreferences file, named after its
 * package. Those settings are an install id, the current login token, the current user as JSON, a
 * JSON list of remembered login users, and a cache-clearing tag. setApplication must run before
 * any getter or setter, because every access goes through getApplicationPreferences, which uses
 * the stored application. Each setter commits at once. The user list is read, changed and written
 * back whole by addFacebookLoginUser and removeFacebookLoginUser, while clearCurrentUser and
 * resetAll remove keys instead of writing empty values.
 */
package cmsp.fbphotos.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import cmsp.fbphotos.common.exception.DebugFacebookSettingException;
import cmsp.fbphotos.common.fb.model.FqlMeInfo;
import cmsp.fbphotos.common.fb.model.LoginUserInfo;

import com.facebook.Session;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class appSetting 
{
    /**
     * Preference key names. Changing a value here leaves data already saved under the old key
     * unreachable.
     */
    private final static String InstallId = "InstallId";
    private final static String FacebookToken = "FacebookToken";
    private final static String FacebookLoginUser = "FacebookLoginUser";
    private final static String FacebookLoginUsers = "FacebookLoginUsers";
    private final static String ClearCacheFilesTag = "ClearCacheFilesTag";
    
    private static CommonApplication app;
    /**
     * Only the first call made while app is still null takes effect, and later calls are ignored.
     */
    public static void setApplication(CommonApplication application)
    {
    	if (app == null) app = application;
    }
    
	/**
	 * Returns null if no install id has been stored.
	 */
	public static String getInstallId() 
	{
        SharedPreferences preferences = appSetting.getApplicationPreferences();
        String installId = preferences.getString(InstallId, null);
        return installId;
   }

    public static void setInstallId(String installId)
    {
    	SharedPreferences.Editor editor = appSetting.getApplicationPreferences().edit();
        editor.putString(InstallId, installId);
        editor.commit();
    }
    
    public static String getFacebookToken()
    {
    	SharedPreferences preferences = appSetting.getApplicationPreferences();
        String installId = preferences.getString(FacebookToken, null);
        return installId;
    }

    public static void setFacebookToken(String token)
    {
    	// Logs the current session only when an application is set and its printLog returns true.
    	if (app != null && app.printLog()) Log.d("cmsp.fbphotos.common", String.format("%s:setFacebookToken session=%s", appSetting.class.getSimpleName(), facebookTool.getSessionInfo()));
    	SharedPreferences.Editor editor = appSetting.getApplicationPreferences().edit();
        editor.putString(FacebookToken, token);
        editor.commit();
    }
    
    /**
     * True when the token is missing or empty. The preferences are read twice for this.
     */
    public static boolean FacebookTokenIsEmpty()
    {
    	return (appSetting.getFacebookToken() == null || appSetting.getFacebookToken().equals(""));
    }
    
    /**
     * Returns null when nothing is stored, and also when the stored text fails to parse. In that
     * case the error is wrapped in DebugFacebookSettingException, passed to
     * exceptionTool.ignoreException and not rethrown.
     */
    public static FqlMeInfo getFacebookLoginUser() 
    {
    	FqlMeInfo fqlMeInfo = null;
    	
    	try
    	{
	    	SharedPreferences preferences = appSetting.getApplicationPreferences();
	        String jsonText = preferences.getString(FacebookLoginUser, null);
	        if (jsonText != null)
	        {
                JSONObject jsonObject = new JSONObject(jsonText);
                fqlMeInfo = new FqlMeInfo(jsonObject);
	        }
    	}
    	catch(Exception ex)
    	{
			exceptionTool.ignoreException(null, new DebugFacebookSettingException(ex), null, false);
			fqlMeInfo = null;
    	}
        
        return fqlMeInfo;
    }
    
    /**
     * Passing null stores a null string, which SharedPreferences treats as removing the key, so
     * getFacebookLoginUser then returns null.
     */
    public static void setFacebookLoginUser(FqlMeInfo fqlMeInfo) throws JSONException
    {
    	String jsonText = null;
    	
    	if (fqlMeInfo != null) 
    	{
    		JSONObject jsonObject = fqlMeInfo.getJSONObject();
    		jsonText = jsonObject.toString();
    	}
    	
    	SharedPreferences.Editor editor = appSetting.getApplicationPreferences().edit();
        editor.putString(FacebookLoginUser, jsonText);
        editor.commit();
    }
    
    /**
     * Returns null when the key is absent or the stored list cannot be parsed, with parse errors
     * reported through exceptionTool.ignoreException instead of thrown.
     */
    public static List<LoginUserInfo> getFacebookLoginUsers() 
    {
    	List<LoginUserInfo> result = null;
    	
    	try
    	{
	    	SharedPreferences preferences = appSetting.getApplicationPreferences();
	        String jsonText = preferences.getString(FacebookLoginUsers, null);
	        if (jsonText != null)
	        {
                result = LoginUserInfo.getUsers(jsonText);
	        }
    	}
    	catch(Exception ex)
    	{
			exceptionTool.ignoreException(null, new DebugFacebookSettingException(ex), null, false);
    	}
        
        return result;
     }
    
    /**
     * Writes the whole list as one JSON array, replacing any list stored before.
     */
    public static void setFacebookLoginUsers(List<LoginUserInfo> items) throws JSONException
    {
    	JSONArray jsonArray = LoginUserInfo.getJSONArray(items);
		String jsonText = jsonArray.toString();
    	
    	SharedPreferences.Editor editor = appSetting.getApplicationPreferences().edit();
        editor.putString(FacebookLoginUsers, jsonText);
        editor.commit();
    }
    
    /**
     * Adds or updates an entry by id. If the stored list is [A, B] and item has B's id, B is
     * updated in place and the list keeps 2 entries, while a new id appends a third. Name, sex and
     * token are refreshed in both cases, and the token comes from the active session, so one must
     * exist when this runs.
     */
    public static void addFacebookLoginUser(FqlMeInfo item) throws JSONException
    {
    	List<LoginUserInfo> users = appSetting.getFacebookLoginUsers();
    	LoginUserInfo currentUser = null;
    	if (users == null || users.size() == 0)
    	{
    		users = new ArrayList<LoginUserInfo>();
    	}
    	else
    	{
    		currentUser = appSetting.findFacebookLoginUser(users, item.getId());
    	}
    	
		if (currentUser == null)
		{
			currentUser = new LoginUserInfo();
			currentUser.id = item.getId();
			users.add(currentUser);
		}

		currentUser.name = item.getName();
		currentUser.sex = item.getSex();
		currentUser.token = Session.getActiveSession().getAccessToken();
    	appSetting.setFacebookLoginUsers(users);
    }
    
    /**
     * Removes only the first entry whose id matches. The list is written back even when nothing
     * matched.
     */
    public static void removeFacebookLoginUser(String id) throws JSONException
    {
    	List<LoginUserInfo> users = appSetting.getFacebookLoginUsers();
		for(int index = 0; index < users.size(); index ++)
		{
			if (users.get(index).id.equals(id))
			{
				users.remove(index);
				break;
			}
		}
    	
		appSetting.setFacebookLoginUsers(users);
    }
    
    /**
     * Linear search that returns the first entry with an equal id, or null. It calls equals on
     * each stored id, so stored entries need a non-null id.
     */
    public static LoginUserInfo findFacebookLoginUser(List<LoginUserInfo> users, String id)
    {
    	LoginUserInfo returnValue = null;
    	
		for(LoginUserInfo item : users)
		{
			if (item.id.equals(id))
			{
				returnValue = item;
				break;
			}
		}
		
		return returnValue;
    }
    
	/**
	 * Defaults to an empty string rather than null, unlike the other getters.
	 */
	public static String getClearCacheFilesTag() 
	{
        SharedPreferences preferences = appSetting.getApplicationPreferences();
        String clearCacheFilesTag = preferences.getString(ClearCacheFilesTag, "");
        return clearCacheFilesTag;
    }

    public static void setClearCacheFilesTag(String clearCacheFilesTag)
    {
    	SharedPreferences.Editor editor = appSetting.getApplicationPreferences().edit();
        editor.putString(ClearCacheFilesTag, clearCacheFilesTag);
        editor.commit();
    }
    
    /**
     * Uses the app's private preference file named after its package, and needs app to have been
     * set by setApplication.
     */
    private static SharedPreferences getApplicationPreferences()
    {
    	return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);    	
    }
    
    /**
     * Removes only the current user and token. The remembered users list and the install id stay.
     */
    public static void clearCurrentUser()
    {
    	if (app != null && app.printLog()) Log.d("cmsp.fbphotos.common", String.format("%s:clearCurrentUser session=%s", appSetting.class.getSimpleName(), facebookTool.getSessionInfo()));
    	
    	SharedPreferences.Editor editor = appSetting.getApplicationPreferences().edit();
        editor.remove(FacebookLoginUser);
        editor.remove(FacebookToken);
        editor.commit();
    }
    
    /**
     * Clears every key written by this class except InstallId, so the install id survives a reset.
     */
    public static void resetAll()
    {
    	SharedPreferences.Editor editor = appSetting.getApplicationPreferences().edit();
        editor.remove(FacebookLoginUsers);
        editor.remove(FacebookLoginUser);
        editor.remove(FacebookToken);
        editor.remove(ClearCacheFilesTag);
        editor.commit();
    }
}
