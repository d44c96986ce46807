// Stand-in for AdMob's AdRequest: the test devices and gender an ad is asked for with.
package com.google.ads;

public class AdRequest {
	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	public enum Gender { MALE, FEMALE }

	/** Why an ad failed; the stand-in always fills, so it never names one. */
	public enum ErrorCode { }

	public AdRequest addTestDevice(String device) {
		return this;
	}

	public AdRequest setGender(Gender gender) {
		return this;
	}
}
