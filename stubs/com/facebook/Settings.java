// Stand-in for the Facebook SDK's com.facebook.Settings.
package com.facebook;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public final class Settings {
	private static final Set<LoggingBehavior> behaviors = Collections.synchronizedSet(EnumSet.noneOf(LoggingBehavior.class));

	public static void removeLoggingBehavior(LoggingBehavior behavior) {
		behaviors.remove(behavior);
	}

	static boolean isLoggingBehaviorEnabled(LoggingBehavior behavior) {
		return behaviors.contains(behavior);
	}
}
