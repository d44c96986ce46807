/*
 * Sets up Google Mobile Ads. One method places a smart banner into a given container, and the
 * other starts loading an interstitial ad. Both use the same ad unit id, and their requests mark
 * the emulator as a test device. The banner request sets a gender from the Facebook user stored in
 * app settings.
 */
package cmsp.fbphotos.util;

import android.app.Activity;
import android.widget.LinearLayout;

import cmsp.fbphotos.common.CommonActivity;
import cmsp.fbphotos.common.appSetting;
import cmsp.fbphotos.common.fb.model.FqlUserInfo;

import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;

public class adTool {

	private static String adUnitId = "YOUR_AD_UNIT_ID";
	
	public static void resetAdView(CommonActivity activity,LinearLayout adview) {

		AdView adView = new AdView(activity, AdSize.SMART_BANNER, adUnitId);
		adView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		AdRequest request = new AdRequest();
		request.addTestDevice(AdRequest.TEST_EMULATOR);
		FqlUserInfo user = appSetting.getFacebookLoginUser();
		// Female is requested only when a user is stored and their sex is not "male"; no stored
		// user counts as male.
		if (user != null && !user.getSex().equals("male")){
			request.setGender(AdRequest.Gender.FEMALE);
		}
		else{
			request.setGender(AdRequest.Gender.MALE);
		}
		adView.loadAd(request);
		// Clearing the container first means repeated calls replace the banner instead of stacking
		// banners.
		adview.removeAllViews();
		adview.addView(adView);
	}
	
	/**
	 * Returns the interstitial with loading already started and the caller's listener attached;
	 * the caller decides when to show it.
	 */
	public static InterstitialAd createAdListener(Activity main,AdListener listener){
		InterstitialAd interstitialAd = new InterstitialAd(main, adUnitId);
		AdRequest request = new AdRequest();
		request.addTestDevice(AdRequest.TEST_EMULATOR);
		interstitialAd.loadAd(request);
		interstitialAd.setAdListener(listener);
		return interstitialAd;
	}
}
