/*
 * Collects a diagnostic snapshot of the app, device, locale and session state into a Bundle and
 * hands it, with a caught exception, to LogFile for saving and optional upload. ignoreException is
 * the entry point: it asks getExtend for the snapshot, adds the caller's message and an event tag,
 * then calls LogFile.saveExceptionInfoToFile followed by LogFile.sendLogsToServer. getExtend fills
 * the Bundle section by section, each in its own try, so one failing section writes its stack text
 * under a section key and the rest still run. getExceptionInfo turns a Throwable into that stack
 * text. isDebugTime is separate: it reports whether the package was updated within the last seven
 * days.
 */
package cmsp.fbphotos.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;

import cmsp.fbphotos.common.exception.SourceException;
import cmsp.fbphotos.common.fb.model.FqlUserInfo;
import cmsp.fbphotos.db.dbUtil;

import com.facebook.Session;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class exceptionTool {
	// 忽略exception
	public static void ignoreException(CommonApplication apps,SourceException e,String even,boolean postToServer){
		try {
			// getExtend catches its own failures and always returns a Bundle, so the
			// caller-specific keys below can always be added to it.
			Bundle extend = getExtend(apps);
			
			// 錯誤發生

			if(even != null)
				extend.putString("extend.Message", even);
			else
				extend.putString("extend.Message", "is null");
			
			// The fixed "ignoreException" tag under extend.even lets these entries be told apart
			// from other logged events in the same Bundle format.
			extend.putString("extend.even","ignoreException");

			LogFile.saveExceptionInfoToFile(apps,e,extend);
			LogFile.sendLogsToServer(apps,postToServer);

		} catch (Exception exx) {
			// Any failure while saving or sending is swallowed, so the caller never sees an
			// exception from here; the stack traces are printed only in design mode.
			if(Common.isDesignMode()) {
				e.printStackTrace();
				exx.printStackTrace();
			}
		}
	}

	public static boolean isDebugTime(CommonApplication context){
		// Starts at true, so pre-Gingerbread devices (where lastUpdateTime is not read) and any
		// failure both report debug time.
		boolean result = true;
		
		try {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
				PackageInfo packInfo = Common.System.getPackageInfo(context);
                Calendar lastWeek = Calendar.getInstance();
                lastWeek.add(Calendar.DAY_OF_YEAR, -7);
                
                // Example: an update three days ago is after the point seven days back, giving
                // true; one ten days ago gives false.
                Calendar lastModifyTime = dateTool.getCalendarFromTimeMillis(packInfo.lastUpdateTime);
                
                // 最新安裝Apk時間在一個禮拜內為true
                result = lastModifyTime.after(lastWeek);
			}
		} catch (Exception e) {
			if(Common.isDesignMode()) {
				e.printStackTrace();
			}
		}
		
		return result;
	}

	// token不寫入log,只記錄是否存在
	private static String maskToken(String token){
		// Null or empty tokens pass through unchanged and anything else becomes a fixed mask, so
		// the log shows whether a token existed without its value.
		if(token == null || token.length() == 0)
			return token;
		return "******";
	}

	// 取得Extend information.
	private static Bundle getExtend(CommonApplication apps){
        SimpleDateFormat sdf = null;
        NumberFormat myFormatter = null;
        Bundle extend = new Bundle();
        String exInfo = null;
        
        try {
            // The grouping pattern formats 1500 as "1,500"; the kk in the date pattern is the 1–24
            // hour field.
            myFormatter = new DecimalFormat("#,###,###");
            sdf = new SimpleDateFormat("yyyy/MM/dd kk:mm:ss.SSS", Locale.US);
			
            // The account section runs only with a logged-in user; its failures go to
            // appInfo.exception and do not stop the later sections.
            if(Common.getFacebook() != null && Common.getFacebook().getLoginUser() != null){
            	try {
					String name = null;
					String id = Common.getFacebook().getLoginUser().getId();
					
                	name = Common.getDBHelper().opUser().getMe().getName();
					
					extend.putString("Facebook.Account ID",id + ":" + name);
					
					// 印出DB size
					long size = dbUtil.getDatabaseSize(Common.getFacebook().getLoginUser().getId());
					
					// Integer division truncates, so 500 gives "500 Bytes", 5000 gives 5000/1024 =
					// "4 Kb" and 3,500,000 gives 3,500,000/1,048,576 = "3 Mb".
					if(size < 1024){
						exInfo = myFormatter.format(size);
						extend.putString("appInfo.dbSize",exInfo + " Bytes");
					}else if(size < (1024 * 1024)){
						exInfo = myFormatter.format(size/1024);
						extend.putString("appInfo.dbSize",exInfo + " Kb");
					}else{
						exInfo = myFormatter.format(size/(1024 * 1024));
						extend.putString("appInfo.dbSize",exInfo + " Mb");
					}
					
				} catch (Exception exx) {
					// toString is kept as a fallback so that, if building the full stack text
					// fails, exInfo still holds at least that failure's message.
					exInfo = exx.toString();
					
					try {
						exInfo = getExceptionInfo(exx);	
					} catch (Exception ee) {
						exInfo = ee.getMessage();
					}	
					
					extend.putString("appInfo.exception", exInfo);
				}
            }

            
			try {
				// 取facebookToken
				String token = appSetting.getFacebookToken();
				// The token from appSetting goes through maskToken, so only its presence or
				// absence is logged.
				extend.putString("setting.FacebookToken", maskToken(token));
	            
	            FqlUserInfo user = appSetting.getFacebookLoginUser();
	            if(user != null){
					extend.putString("setting.FacebookUser.Id", user.getId());
					extend.putString("setting.FacebookUser.Name", user.getName());
					extend.putString("setting.FacebookUser.Sex", user.getSex());
	            }else{
					extend.putString("setting.FacebookUser","is null");
	            }
			} catch (Exception exx) {
				exInfo = exx.toString();
				
				try {
					exInfo = getExceptionInfo(exx);	
				} catch (Exception ee) {
					exInfo = ee.getMessage();
				}	
				
				extend.putString("setting.exception", exInfo);
			}

            // With a null apps the whole block, including screen, network, package and activity
            // details, is replaced by the single key "app" = "is null".
            if(apps != null){
            	try {
					
					// 取得app info.
					Bundle info = apps.getInfo();
					if(info != null){
						// putAll copies every entry of the app's own info Bundle, so keys it
						// shares with this Bundle are replaced by the app's values.
						extend.putAll(info);
					}

					extend.putString("app.screenLayout", deviceTool.getScreenName(apps.getResources().getConfiguration().screenLayout));
					extend.putString("app.StartupTime", sdf.format(dateTool.getCalendarFromTimeMillis(apps.getStartupTime()).getTime()));
	
					ConnectivityManager conMan = (ConnectivityManager) apps.getSystemService(Context.CONNECTIVITY_SERVICE);
					if(conMan != null){
						NetworkInfo netInfo = conMan.getActiveNetworkInfo();
						if(netInfo != null){
							extend.putString("NetworkInfo.TypeName", netInfo.getTypeName());
							extend.putString("NetworkInfo.SubtypeName", netInfo.getSubtypeName());
						}else{
							extend.putString("NetworkInfo", "network is null");
						}
					}

					// firstInstallTime and lastUpdateTime are read only from Gingerbread on,
					// matching the check in isDebugTime.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
						PackageInfo packInfo = Common.System.getPackageInfo(apps);
						
						if(packInfo != null){
							extend.putString("appInfo.firstInstallTime", sdf.format(dateTool.getCalendarFromTimeMillis(packInfo.firstInstallTime).getTime()));
							extend.putString("appInfo.lastUpdateTime", sdf.format(dateTool.getCalendarFromTimeMillis(packInfo.lastUpdateTime).getTime()));
						}else{
							extend.putString("appInfo.packInfo","packInfo is null");
						}
					}
					

					
					// Memory and display metrics need a live Activity for the WindowManager, so
					// without one only app.activitys = "is empty" is written.
					if(apps.getCurrentActivity() != null){
						extend.putString("Android.MemoryInfo2", deviceTool.getMemoryInfo(apps.getCurrentActivity()));
						
						DisplayMetrics dm = new DisplayMetrics();
						apps.getCurrentActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
						extend.putString("screen.densityDpi",Integer.toString(dm.densityDpi));
						extend.putString("screen.widthPixels",Integer.toString(dm.widthPixels));
						extend.putString("screen.heightPixels",Integer.toString(dm.heightPixels));
						
						extend.putString("app.activityList",apps.getActivityList());
					}else{
						extend.putString("app.activitys", "is empty");
					}
					
            	} catch (Exception exx) {
    				exInfo = exx.toString();
    				
    				try {
    					exInfo = getExceptionInfo(exx);	
    				} catch (Exception ee) {
    					exInfo = ee.getMessage();
    				}	
    				
    				extend.putString("app.exception", exInfo);
    			}
        	}else{
        		extend.putString("app", "is null");
        	}

			// These two keys sit outside the per-section tries, so an exception here jumps to the
			// outer catch and skips every later key.
			extend.putString("app.isDebugMode",Boolean.toString(Common.isDebugMode()));
			if(apps != null)
				extend.putString("app.foregroundCount",Integer.toString(apps.getForegroundCount()));

			String status;

			// Codes 1 to 3 map to labels and any other value becomes "Unknown", so a new status
			// code still yields a readable entry.
			switch(Common.getFacebookOAuthStatus()){
				case 1:
					status = "None";
					break;
				case 2:
					status = "Login";
					break;
				case 3:
					status = "service";
					break;
				default:
					status = "Unknown";
					break;
			}
			extend.putString("app.FacebookOAuthStatus",status);
			
			Session session = Session.getActiveSession();
			if(session != null){
				// The session token is masked like the stored token, while permissions and state
				// are written in full.
				extend.putString("Facebook.Session",maskToken(session.getAccessToken()));
				extend.putString("Facebook.Permissions",session.getPermissions().toString());
				extend.putString("Facebook.State",session.getState().name());
			}else{
				extend.putString("Facebook.Session", "is null");
			}
			
			// Total and free external storage are reported in whole megabytes, truncated:
			// 1,572,864,000 bytes becomes "1,500 Mb".
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
				long size = 0;
				size = Environment.getExternalStorageDirectory().getTotalSpace();
				exInfo = myFormatter.format(size/(1024 * 1024));
				extend.putString("SD.totalSpace", exInfo + " Mb");
				size = Environment.getExternalStorageDirectory().getFreeSpace();
				exInfo = myFormatter.format(size/(1024 * 1024));
				extend.putString("SD.freeSpace", exInfo + " Mb");
			}

			extend.putString("Android.MemoryInfo1", deviceTool.getMemoryInfo());

			extend.putString("Locale.Language", Locale.getDefault().getLanguage());
			extend.putString("Locale.Country", Locale.getDefault().getCountry());
			extend.putString("Locale.DisplayCountry", Locale.getDefault().getDisplayCountry());
			extend.putString("Locale.DisplayLanguage", Locale.getDefault().getDisplayLanguage());
			extend.putString("Locale.DisplayName", Locale.getDefault().getDisplayName());
			extend.putString("Locale.ISO3Country", Locale.getDefault().getISO3Country());
			extend.putString("Locale.ISO3Language", Locale.getDefault().getISO3Language());

			Calendar currentTime = Calendar.getInstance();
			extend.putString("Android.curremtTime", sdf.format(currentTime.getTime()));

			extend.putString("Android.SDK_INT", Integer.toString(Build.VERSION.SDK_INT));
			extend.putString("Android.CODENAME", Build.VERSION.CODENAME);
			extend.putString("Android.SDK", Build.VERSION.SDK);
			extend.putString("Android.INCREMENTAL", Build.VERSION.INCREMENTAL);
			extend.putString("Android.RELEASE", Build.VERSION.RELEASE);
		} catch (Exception exx) {
			exInfo = exx.toString();
			
			try {
				exInfo = getExceptionInfo(exx);	
			} catch (Exception ee) {
				exInfo = ee.getMessage();
			}	
			
			extend.putString("getExtend Exception", exInfo);
		}
		
		return extend;
	}

	public static String getExceptionInfo(Throwable th) {
		// The trace is written into an in-memory StringWriter, so the result is a String and
		// nothing goes to stderr.
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		// 通过StringWriter，StringBuffer或Writer创建一个printWriter对象
		th.printStackTrace(pw);
		// 打印Throwable和栈空间到PrintWriter中
		Throwable cause = th.getCause();
		// Walks getCause() until null, adding each cause's own printed trace after the top-level
		// one, so a chain of two causes yields three trace blocks.
		while (cause != null) {
			cause.printStackTrace(pw);
			cause = cause.getCause();
		}
		// 在循环中沿着Throwable回溯栈的命名链从PrintWriter中打印每一层的信息
		String info = sw.toString();
		pw.close();
		return info;
	}

}
