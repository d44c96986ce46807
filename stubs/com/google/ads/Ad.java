// Stand-in for AdMob's Ad: an ad the app asks whether it is loaded.
package com.google.ads;

public interface Ad {
	boolean isReady();
}
