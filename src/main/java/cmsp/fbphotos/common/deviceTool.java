/*
 * Reports facts about the device and display: an emulator model check, a sorted dump of static
 * Build fields, screen size class and name, multitouch support, heap and process memory figures,
 * status bar height, content view lookup, and a match of the Android ID against one fixed value.
 * Every method is static and keeps no state between calls.
 */
package cmsp.fbphotos.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;
import android.view.View;
import android.view.Window;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class deviceTool
{
	/**
	 * True only when Build.MODEL is exactly "sdk" or "google_sdk".
	 */
	public static boolean isEmulator()
	{
		if (Build.MODEL.equals("sdk") ||  Build.MODEL.equals("google_sdk"))
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Reads every declared static field of Build by reflection, storing each value as a string
	 * (null becomes "null"), and sorts the pairs by KeyValue's own ordering. setAccessible lets
	 * private fields be read, and an IllegalAccessException propagates to the caller.
	 */
	public static List<KeyValue> getDeviceInfo() throws IllegalAccessException
	{
		List<KeyValue> items = new ArrayList<KeyValue>();
		
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields)
		{
				field.setAccessible(true);
				if (Modifier.isStatic(field.getModifiers()))
					items.add(new KeyValue(field.getName(), "" + field.get(null)));
		}
		
		Collections.sort(items);
		return items;
	}
	
	/**
	 * From Gingerbread on, XLARGE also counts as large. Earlier versions accept only LARGE.
	 */
	public static boolean isLargeScreen(CommonApplication commonApplication)
	{
		boolean isLargeScreen = false;
		int screenLayout = commonApplication.getResources().getConfiguration().screenLayout;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
			isLargeScreen = ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE
		                || (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		}
		else
		{
			isLargeScreen = ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		}
		
		return isLargeScreen;
	}
	
	public static boolean isMultiTouch(CommonApplication commonApplication)
	{
		PackageManager packageManager = commonApplication.getPackageManager();
		boolean multitouch = packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
		return multitouch;
	}
	
	public static String getMemoryInfo()
	{
	    // Runtime heap figures are divided by 1024 and printed with grouping separators, so
	    // 2097152 bytes total shows as total:2,048Kb.
	    String memInfo = String.format("total:%,dKb, free:%,dKb", Runtime.getRuntime().totalMemory() / 1024, Runtime.getRuntime().freeMemory() / 1024);
	    return memInfo;
	}
	
	public static String getMemoryInfo(Context context)
	{
	    android.app.ActivityManager.MemoryInfo mi = new android.app.ActivityManager.MemoryInfo();
	    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    activityManager.getMemoryInfo(mi);
	
	    // Reads memory for this process only. The dirty totals are printed as returned, with no
	    // division.
	    Debug.MemoryInfo memoryInfo = activityManager.getProcessMemoryInfo(new int[]{android.os.Process.myPid()})[0];
	    
	    String memInfo = String.format(
	    		"SharedDirty:%,dKb, PrivateDirty:%,dKb", 
                memoryInfo.getTotalSharedDirty(), 
                memoryInfo.getTotalPrivateDirty()
                );
		
	    return memInfo;
	}
	
	/**
	 * Keeps only the size bits, then maps them to a name. An unmatched value stays as UNDEFINED
	 * plus the number, so a masked 0 gives UNDEFINED:0, and before Gingerbread XLARGE also falls
	 * into that case.
	 */
	public static String getScreenName(int screenLayout)
	{
		screenLayout = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		String screenName = "UNDEFINED:" + screenLayout;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
			if (screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE)
			{
				screenName = "XLARGE";
			}
			else if (screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE)
			{
				screenName = "LARGE";
			}
			else if (screenLayout == Configuration.SCREENLAYOUT_SIZE_NORMAL)
			{
				screenName = "NORMAL";
			}
			else if (screenLayout == Configuration.SCREENLAYOUT_SIZE_SMALL)
			{
				screenName = "SMALL";
			}
		}
		else
		{
			if (screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE)
			{
				screenName = "LARGE";
			}
			else if (screenLayout == Configuration.SCREENLAYOUT_SIZE_NORMAL)
			{
				screenName = "NORMAL";
			}
			else if (screenLayout == Configuration.SCREENLAYOUT_SIZE_SMALL)
			{
				screenName = "SMALL";
			}
		}
		
		return screenName;
	}
	
	/**
	 * Returns the top of the window's visible display frame, the space above the visible area.
	 */
	public static int getStatusBarHeight(Activity activity) {
	      Rect rect = new Rect();
	      Window window = activity.getWindow();
	      window.getDecorView().getWindowVisibleDisplayFrame(rect);
	      return rect.top;
	}
	
	/**
	 * Returns the window's content container (android.R.id.content), or whatever findViewById
	 * yields for that id.
	 */
	public static View getWindowTitleView(Activity activity) {
	      Window window = activity.getWindow();
	      return window.findViewById(android.R.id.content);
	}

	/**
	 * Returns true only when ANDROID_ID equals the one fixed value. Any exception, including a
	 * NullPointerException when the id is null, is printed and false is returned.
	 */
	public static boolean isDevelopDevice(Context context)
	{
		boolean isDevelopDevice = false;
		try
		{
			String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (id.equals("97e5e9067a78a381")) isDevelopDevice = true;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return isDevelopDevice;
	}
}
