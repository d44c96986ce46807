// Stand-in for the Facebook SDK's com.facebook.Settings.
package com.facebook;

public final class Settings {
	/** The app only turns logging behaviours off; none is on here, so a session never logs its token (Session.toString). */
	public static void removeLoggingBehavior(LoggingBehavior behavior) {
	}
}
