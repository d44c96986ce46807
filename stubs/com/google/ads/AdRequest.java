// Stand-in for AdMob's AdRequest: the test devices and gender an ad is asked for with.
package com.google.ads;

public class AdRequest {
	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	public enum Gender { MALE, FEMALE }

	/** Why an ad failed: the stand-in fills whenever the device is online. */
	public enum ErrorCode { NETWORK_ERROR }

	/**
	 * Ignored here; AdMob uses the test devices to serve them test ads.
	 */
	public AdRequest addTestDevice(String device) {
		return this;
	}

	public AdRequest setGender(Gender gender) {
		return this;
	}
}
