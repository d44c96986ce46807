/*
 * Utilities for app versions and store installs: a numeric dotted-version comparison, store and
 * browser links for a package, and a check of a system install setting. getInstallUri chains
 * these, returning the market: link when the package com.android.vending is installed and the web
 * store link otherwise.
 */
package cmsp.fbphotos.common;

import android.content.pm.PackageInfo;
import android.provider.Settings;

public class installTool {
	/*
	 * 比對版本編號
	 * 傳回結果:
	 * 1:(versionA > versionB)
	 * -1:(versionA < versionB)
	 * 0:(versionA == versionB)
	 * */
	public static Integer comparVersion(String versionA,String versionB){
		Integer result = null;
		
		try {
			String [] versionAinfo = versionA.split("\\.");
			String [] versionBinfo = versionB.split("\\.");
			// The shorter version is padded with zeros up to the longer length, so "1.2" and
			// "1.2.0" compare as equal.
			int maxCount = versionAinfo.length > versionBinfo.length ? 
							versionAinfo.length :versionBinfo.length;
			
			result = 0;
			for(int index=0;index<maxCount;index++){
				// Parts compare as integers, not text: "1.10" against "1.9" gives 10 > 9, so the
				// result is 1.
				int infoA = index < versionAinfo.length ? 
						Integer.parseInt(versionAinfo[index]) : 0;
				int infoB = index < versionBinfo.length ?  
						Integer.parseInt(versionBinfo[index]) : 0;
				
				if(infoA > infoB){
					result = 1;
					break;
				}else if(infoA < infoB){
					result = -1;
					break;
				}else
					result = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		
		return result;
	}
	
	/*
	 * Market 
	 * Install uri
	 * 
	 * packageName 格式為: "com.test.aaa"
	 * 
	 * */
	public static String getMarketUrl(String packageName){
		String result = null;
		
		result = "market://details?id="+packageName;
		
		return result;
	}
	
	/*
	 * Browser
	 * Install uri
	 * 
	 * packageName 格式為: "com.test.aaa"
	 * 
	 * */
	public static String getBrowserUrl(String packageName){
		String result = null;
		
		result = "http://play.google.com/store/apps/details?id="+packageName;
		
		return result;
	}
	
	/*
	 * 
	 * Market是否能安裝APK
	 * 若無法安裝則自動切換Browser
	 * */
	public static String getInstallUri(CommonApplication apps,String packageName){
		String result;
		
		if(installTool.isApkAvailable(apps,"com.android.vending")){
			result = installTool.getMarketUrl(packageName);
		}else{
			result = installTool.getBrowserUrl(packageName);
		}
		
		return result;
	}
	
	/*
	 *  檢查APK 是否有安裝
	 *  
	 *  @param packageName 格式為:"com.test.aaa"
	 *  @return installed 傳回安裝是否,回傳值為true 為已安裝,反之為未安裝
	 * */
	private static boolean isApkAvailable(CommonApplication apps,String packageName){
		PackageInfo packInfo = null;
		boolean installed = false;

		try {
			// getPackageInfo throws for unknown packages; the empty catch leaves packInfo null,
			// which means not installed.
			packInfo = apps.getPackageManager().getPackageInfo(packageName, 0);
		} catch (Exception e) {;}
		
		if(packInfo != null)
			installed = true;
		
		return installed;
	}
	
	public static boolean installMarketApps(CommonApplication apps)throws Settings.SettingNotFoundException{
		boolean result = false;
		int value;
		// Reads INSTALL_NON_MARKET_APPS; only the value 1 gives true, and a missing setting throws
		// SettingNotFoundException to the caller.
		value = Settings.Secure.getInt(apps.getContentResolver(), 
				Settings.Secure.INSTALL_NON_MARKET_APPS);

		/*
		 * 返回 0 为禁止安装
		 * 返回 1 为允许安装
		 */
		if (value == 1)
			result = true;
		
		return result;
	}
}
