// Stand-in for AdMob's AdSize: the banner sizes the app names.
package com.google.ads;

public class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}
