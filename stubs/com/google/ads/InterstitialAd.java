// Stand-in for AdMob's InterstitialAd: a blank full-screen ad that loads at once and closes as soon as it is shown.
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
	private AdListener listener;
	private boolean ready;

	public InterstitialAd(Activity activity, String adUnitId) {
	}

	/** Receives a blank ad on the main thread. */
	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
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
