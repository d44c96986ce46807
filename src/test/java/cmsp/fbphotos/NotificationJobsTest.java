/*
 * Robolectric tests drive the background check service SrvCheckPhotos as the app starts it after
 * login, against the GraphServer data, and watch the notifications and alarms it leaves.
 * startServiceAfterSync logs in, builds the service from the intent the app started, delivers it
 * as start 1 and waits for an alarm, which marks the first check as over. Each later check is
 * started by firing that alarm and handing the service the intent it produced, with the next start
 * id. checkThreads reads the check's thread pool by reflection so a test can wait for its threads
 * to end. restore resets the shared service, server and session state after every test.
 */
package cmsp.fbphotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import cmsp.fbphotos.common.CommonApplication;
import cmsp.fbphotos.service.CheckPhotos;
import cmsp.fbphotos.service.CommonService;
import cmsp.fbphotos.service.SrvCheckPhotos;
import standin.GraphServer;

import com.facebook.Session;

/** Issue 15: the background check (SrvCheckPhotos, CheckPhotos) as the app starts it, on the Facebook stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {
	private Application app;
	private ServiceController<SrvCheckPhotos> service;
	private AlarmManager alarms;
	private NotificationManager notifications;
	/**
	 * The first check's pool, taken before a later check replaces it, so its end can still be
	 * awaited.
	 */
	private ExecutorService firstCheckThreads;

	@After
	public void restore() {
		Host.settle();
		CommonService.reset();
		GraphServer.reset();
		Session.setActiveSession(null);
	}

	@Test
	public void newPhotosAndCommentsAreNotifiedAndOpenTheApp() throws Exception {
		startServiceAfterSync();
		assertEquals("the first check finds nothing new", 0, shadowOf(notifications).size());
		assertTrue("a check over leaves no threads behind", firstCheckThreads.awaitTermination(5, TimeUnit.SECONDS));
		// The next alarm must fall 30 minutes (1,800,000 ms) after now, give or take 10,000 ms for
		// the time the check took.
		assertEquals(30 * 60 * 1000, shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis(), 10000);

		// Times given to the GraphServer are in seconds, so the new album, photo and comment are
		// stamped with the current second and count as new to the next check.
		long now = System.currentTimeMillis() / 1000;
		GraphServer.get().add("album", new JSONObject().put("object_id", "300005").put("owner", "100002").put("name", "Dinner").put("type", "normal")
				.put("cover_object_id", "400007").put("created", now).put("modified", now));
		GraphServer.get().add("photo", new JSONObject().put("object_id", "400007").put("album_object_id", "300005").put("owner", "100002").put("caption", "")
				.put("src", "http://fbcdn-sphotos-g-a.akamaihd.net/img/p400004_n.jpg").put("created", now).put("modified", now));
		GraphServer.get().add("user", new JSONObject().put("uid", "100005").put("name", "Ken Lo").put("first_name", "Ken").put("sex", "male"));
		GraphServer.get().add("comment", new JSONObject().put("id", "400002_1").put("object_id", "400002").put("fromid", "100005").put("text", "Nice haircut")
				.put("time", now).put("likes", 0));
		// the half-hour alarm goes off: Android hands its intent to the service, which checks again
		shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
		// startCommand(0, 2): no flags, start id 2, following the first start's id 1.
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		ExecutorService threads = checkThreads();
		// Both conditions are needed: two notifications, and the new alarm the finished check
		// schedules.
		assertTrue(Host.run(20000, () -> shadowOf(notifications).size() == 2 && shadowOf(alarms).peekNextScheduledAlarm() != null));
		assertTrue(threads.awaitTermination(5, TimeUnit.SECONDS));

		// Notification id 1 holds the photo summary and id 2 the comment.
		Notification photos = shadowOf(notifications).getNotification(1), comment = shadowOf(notifications).getNotification(2);
		assertEquals("New photos from Mei", photos.extras.getString(Notification.EXTRA_TITLE));
		// One friend with one new photo, from the single photo added above, and no videos.
		assertEquals("1 friends: 1 new photos, 0 new videos", photos.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.icon_photo, photos.icon);
		assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND, photos.defaults);
		assertEquals("Ken Lo commented on your photo", comment.extras.getString(Notification.EXTRA_TITLE));
		// The comment time is in seconds, so it is multiplied by 1000 before the "MM/dd kk:mm"
		// date is formatted ahead of the text.
		assertEquals(DateFormat.format("MM/dd kk:mm", now * 1000) + " Nice haircut", comment.extras.getString(Notification.EXTRA_TEXT));

		// tapping opens FrmLogin, which clears both, stops the running service and logs in to FrmMain
		RunningServiceInfo running = new RunningServiceInfo();
		running.service = new ComponentName(app, SrvCheckPhotos.class);
		// The shadow ActivityManager is told that SrvCheckPhotos is running, which is what makes
		// FrmLogin send the stop intent checked below.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		// Cleared so that the next started activity is the one the notification opens, not one
		// left over from login.
		shadowOf(app).clearNextStartedActivities();
		comment.contentIntent.send();
		Activity login = Host.next();
		assertTrue(login instanceof FrmLogin);
		assertEquals(0, shadowOf(notifications).size());
		Intent stop = shadowOf(app).getNextStartedService();
		assertEquals("SrvCheckPhotos.STOP", stop.getAction());
		// The stop intent is delivered as start 3; afterwards no alarm may remain.
		service.withIntent(stop).startCommand(0, 3);
		assertNull("the stopped service schedules no check", shadowOf(alarms).peekNextScheduledAlarm());
		Host.run(30000, () -> shadowOf(app).peekNextStartedActivity() != null);
		assertTrue(Host.next() instanceof FrmMain);
	}

	@Test
	public void checksFollowTheScreenAndTheSoundSetting() throws Exception {
		startServiceAfterSync();
		// With the screen off, the alarm's check must neither run nor schedule another alarm.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Host.run(500, null);
		shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		Host.run(3000, null);
		assertNull("no check and no alarm while the screen is off", shadowOf(alarms).peekNextScheduledAlarm());

		// With the sound setting off, the comment notification below has lights and vibration in
		// its defaults but not sound.
		CommonService.setNotificationSound(false);
		GraphServer.get().add("comment", new JSONObject().put("id", "400001_2").put("object_id", "400001").put("fromid", "100003").put("text", "Old times")
				.put("time", System.currentTimeMillis() / 1000).put("likes", 0));
		// Turning the screen on starts a check by itself, without an alarm being fired.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		Host.run(20000, () -> shadowOf(notifications).getNotification(2) != null && shadowOf(alarms).peekNextScheduledAlarm() != null);
		Notification comment = shadowOf(notifications).getNotification(2);
		assertEquals("Tom commented on your photo", comment.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE, comment.defaults);
		// Only the comment is new, so no photo notification (id 1) is posted.
		assertNull("nothing else is new", shadowOf(notifications).getNotification(1));
	}

	/* the threads of the check that the service runs now */
	private ExecutorService checkThreads() throws Exception {
		// SrvCheckPhotos.exec holds the running CheckPhotos, and its threadPool field holds the
		// executor; both are private, hence setAccessible.
		Field exec = SrvCheckPhotos.class.getDeclaredField("exec"), pool = CheckPhotos.class.getDeclaredField("threadPool");
		exec.setAccessible(true);
		pool.setAccessible(true);
		return (ExecutorService) pool.get(exec.get(service.get()));
	}

	/** Logs in, then runs the service the app starts when its first sync ends, until that first check is over. */
	private void startServiceAfterSync() throws Exception {
		Host.device();
		app = RuntimeEnvironment.getApplication();
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// a service left started by an earlier test in this JVM would keep the app from starting it
		SrvCheckPhotos.actionStop((CommonApplication) app, FrmLogin.class);
		// Clearing the started services after actionStop means the started service peeked below is
		// the one that login starts.
		shadowOf(app).clearStartedServices();
		Host.login();
		Host.run(30000, () -> shadowOf(app).peekNextStartedService() != null);
		// The service is built from the intent the app started, then created and given start id 1.
		service = Robolectric.buildService(SrvCheckPhotos.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		firstCheckThreads = checkThreads();
		alarms = (AlarmManager) service.get().getSystemService(Context.ALARM_SERVICE);
		// A scheduled alarm is the sign that the first check has ended.
		assertTrue(Host.run(20000, () -> shadowOf(alarms).peekNextScheduledAlarm() != null));
	}
}
