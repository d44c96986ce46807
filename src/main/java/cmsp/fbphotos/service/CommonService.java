/*
 * Stores the photo-check service's per-user state (last check time, last comment time on the
 * user's own photos, whether notifications play a sound) in SharedPreferences, and has helpers to
 * detect whether SrvCheckPhotos is running and to cancel notifications. Every preference accessor
 * goes through getPrivatePreferences, so setApplication must be called first, and values follow
 * whichever user is logged in at the moment of each call.
 */
package cmsp.fbphotos.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import cmsp.fbphotos.common.CommonApplication;
import cmsp.fbphotos.common.appSetting;

public class CommonService {
    private static final String LastCheckTime = "LastCheckTime";
    private static final String LastMyPhotosCommentTime = "LastMyPhotosCommentTime";
    private static final String NotificationSound = "NotificationSound";
    private static CommonApplication app;

    /**
     * Only the first application passed in is kept; later calls leave the stored one unchanged.
     */
    public static void setApplication(CommonApplication application) {
        if (app == null) {
            app = application;
        }
    }

    /**
     * Removes all three keys in a single commit, so the getters fall back to their defaults (0, 0
     * and true) for the current user.
     */
    public static void reset() {
        Editor editor = getPrivatePreferences().edit();
        editor.remove(NotificationSound);
        editor.remove(LastMyPhotosCommentTime);
        editor.remove(LastCheckTime);
        editor.commit();
    }

    public static long getLastCheckTime() {
        // A result of 0 means no successful check has been recorded for this user.
        return getPrivatePreferences().getLong(LastCheckTime, 0);
    }

    public static void setLastCheckTime(long value) {
        Editor editor = getPrivatePreferences().edit();
        editor.putLong(LastCheckTime, value);
        editor.commit();
    }

    public static long getLastMyPhotosCommentTime() {
        return getPrivatePreferences().getLong(LastMyPhotosCommentTime, 0);
    }

    public static void setLastMyPhotosCommentTime(long value) {
        Editor editor = getPrivatePreferences().edit();
        editor.putLong(LastMyPhotosCommentTime, value);
        editor.commit();
    }

    public static boolean getNotificationSound() {
        // Defaults to true, so sound stays on until it is explicitly turned off.
        return getPrivatePreferences().getBoolean(NotificationSound, true);
    }

    public static void setNotificationSound(boolean sound) {
        Editor editor = getPrivatePreferences().edit();
        editor.putBoolean(NotificationSound, sound);
        editor.commit();
    }

    // Preferences are kept per logged-in user
    private static SharedPreferences getPrivatePreferences() {
        // Uses the file name "unknown" when nobody is logged in or the user has no id, so both of
        // those cases share one preferences file.
        String userId = "unknown";
        if (appSetting.getFacebookLoginUser() != null) {
            userId = appSetting.getFacebookLoginUser().getId();
            if (userId == null) {
                userId = "unknown";
            }
        }
        return app.getSharedPreferences(userId, 0);
    }

    public static boolean isServiceRunning(CommonApplication app) {
        // Integer.MAX_VALUE puts no cap on how many running services are listed, and the match is
        // on the full class name of SrvCheckPhotos.
        for (RunningServiceInfo runningService : ((ActivityManager) app.getSystemService("activity")).getRunningServices(Integer.MAX_VALUE)) {
            if (SrvCheckPhotos.class.getName().equals(runningService.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void clearNotification(CommonApplication app) {
        NotificationManager manager = (NotificationManager) app.getSystemService("notification");
        manager.cancel(1);
        manager.cancel(2);
    }
}
