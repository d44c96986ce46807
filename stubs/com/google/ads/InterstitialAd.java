// Stand-in for AdMob's InterstitialAd: a blank full-screen ad that loads at once when online and closes as soon as it is shown.
package com.google.ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
	private final Activity activity;
	private AdListener listener;
	private boolean ready;

	public InterstitialAd(Activity activity, String adUnitId) {
		this.activity = activity;
	}

	/** Receives a blank ad on the main thread, or fails with a network error when the device is offline. */
	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() == null) {
					listener.onFailedToReceiveAd(InterstitialAd.this, AdRequest.ErrorCode.NETWORK_ERROR);
					return;
				}
				ready = true;
				listener.onReceiveAd(InterstitialAd.this);
			}
		});
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public boolean isReady() {
		return ready;
	}

	/** Presents the ad and closes it at once. */
	public void show() {
		ready = false;
		listener.onPresentScreen(this);
		listener.onDismissScreen(this);
	}
}
