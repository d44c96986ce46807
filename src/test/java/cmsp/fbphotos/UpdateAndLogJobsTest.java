/*
 * Robolectric tests for the app's version check and its log reporting, run against local folders
 * that system properties point to. serve writes version files and APKs into the "updates.dir"
 * folder, and a login or a direct checkNewVersion call starts the check. offer then polls Host.run
 * until an AlertDialog naming the version appears, and a click on its positive button is followed
 * to the intent it starts. The last test points "logs.dir" at a temporary folder and reads the
 * files the app writes there after a login and after a failed background check. restore clears the
 * three properties the tests set and resets GraphServer and the Facebook session, so one test's
 * settings do not carry into the next.
 */
package cmsp.fbphotos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cmsp.fbphotos.common.CommonApplication;
import cmsp.fbphotos.common.appSetting;
import cmsp.fbphotos.service.SrvCheckPhotos;

import com.facebook.Session;
import standin.GraphServer;

/** Issue 16: the update check against the update server stand-in, and the error reports posted to the log server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAndLogJobsTest {
	/**
	 * JUnit makes a fresh folder for each test and deletes it afterwards; both the served update
	 * files and the log folder live under it.
	 */
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * The Robolectric application is cast to CommonApplication to call checkNewVersion, and its
	 * shadow records the activities and services the app starts.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void restore() {
		System.clearProperty("updates.dir");
		System.clearProperty("logs.dir");
		System.clearProperty("facebook.data");
		GraphServer.reset();
		// Clearing the active session means each test's Host.login begins without the previous
		// test's Facebook session.
		Session.setActiveSession(null);
	}

	@Test
	public void newerVersionIsDownloadedOfferedAndInstalled() throws Exception {
		serve("version.txt", "{\"versionCode\":1230,\"versionName\":\"1.2.3.0\",\"packageName\":\"cmsp.fbphotos\",\"skipVersions\":\"1.2.1.0\",\"versionMessage_tw\":\"相簿排序。\",\"versionMessage_en\":\"Album order.\"}");
		serve("cmsp.fbphotos.1.2.3.0.apk", "apk 1.2.3.0");
		Host.device();
		Host.login();
		assertEquals("A new version is available. Install it now?\n\nCurrent version: 1.2.2.0\nNew version: 1.2.3.0\nAlbum order.", message(offer("1.2.3.0")));
		// offer is called again because it returns the latest dialog after waiting, which is the
		// same offer dialog here.
		offer("1.2.3.0").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.run(100, null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent opens the downloaded file in fbPhotos/apk on the SD card, and the
		// next line checks that its bytes are the ones served.
		assertEquals(apk("cmsp.fbphotos.1.2.3.0.apk").getPath(), install.getData().getPath());
		assertEquals("apk 1.2.3.0", new String(Files.readAllBytes(apk("cmsp.fbphotos.1.2.3.0.apk").toPath()), "UTF-8"));
	}

	@Test
	public void onlyANewerVersionNotSkippedIsOffered() throws Exception {
		serve("version.txt", "version file\n{\"versionCode\":1220,\"versionName\":\"1.2.2.0\",\"packageName\":\"cmsp.fbphotos\"}\n");
		serve("cmsp.fbphotos.1.2.2.0.apk", "apk 1.2.2.0");
		serve("skipped.txt", "{\"versionCode\":1230,\"versionName\":\"1.2.3.0\",\"skipVersions\":\"1.2.1.0,1.2.2.0\"}");
		serve("cmsp.fbphotos.1.2.3.0.apk", "apk 1.2.3.0");
		serve("newer.txt", "{\"versionCode\":1240,\"versionName\":\"1.2.4.0\"}");
		serve("cmsp.fbphotos.1.2.4.0.apk", "apk 1.2.4.0");
		Host.device();
		Activity login = Host.start();
		// the checks and downloads run one after another, so a wrong offer would come before the last one
		for (String versionFile : new String[] { "version.txt", "skipped.txt", "newer.txt" })
			((CommonApplication) app).checkNewVersion(versionFile, login);
		offer("1.2.4.0");
		List<String> offers = new ArrayList<String>();
		// Every shown dialog that mentions a new version is collected; there must be exactly one,
		// and it ends with a bare newline because newer.txt has no version message.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && message((AlertDialog) d).contains("New version"))
				offers.add(message((AlertDialog) d));
		assertEquals(1, offers.size());
		assertTrue(offers.get(0), offers.get(0).endsWith("New version: 1.2.4.0\n"));
		assertArrayEquals(new String[] { "cmsp.fbphotos.1.2.4.0.apk" }, apk("").list());
	}

	@Test
	public void failedDownloadIsRetriedAndInstallFallsBackToTheStore() throws Exception {
		serve("version.txt", "{\"versionCode\":1230,\"versionName\":\"1.2.3.0\",\"versionMessage_en\":\"Album order.\"}");
		Host.device();
		Activity login = Host.start();
		((CommonApplication) app).checkNewVersion("version.txt", login);
		// The 3 seconds let the first download attempt fail before the APK is placed on the SD
		// card by hand.
		Host.run(3000, null);
		// the APK is not on the server: the download fails and is tried again after 30 s, using the copy the SD card holds by then
		apk("").mkdirs();
		Files.write(apk("cmsp.fbphotos.1.2.3.0.apk").toPath(), "apk 1.2.3.0".getBytes("UTF-8"));
		assertTrue(message(offer("1.2.3.0")).endsWith("New version: 1.2.3.0\nAlbum order."));

		// no package installer here: the store page opens in the browser instead
		shadowOf(app).checkActivities(true);
		String store = "http://play.google.com/store/apps/details?id=cmsp.fbphotos";
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.android.browser";
		browser.activityInfo.name = "BrowserActivity";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(store)), browser);
		offer("1.2.3.0").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.run(100, null);
		assertEquals(store, shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void loginAndHandledErrorsAreReportedToTheLogServer() throws Exception {
		File logs = dir.newFolder("logs");
		System.setProperty("logs.dir", logs.getPath());
		Host.device();
		// a service left started by an earlier test in this JVM would keep the app from starting it
		SrvCheckPhotos.actionStop((CommonApplication) app, FrmLogin.class);
		// Clearing the recorded services makes peekNextStartedService see only what this login
		// starts.
		shadowOf(app).clearStartedServices();
		Host.login();
		// The wait needs both an uploaded log file and a started service, since the next steps use
		// each.
		assertTrue(Host.run(30000, () -> logs.list().length > 0 && shadowOf(app).peekNextStartedService() != null));
		// The name starts with active_ and the account id that also ends the error report's name.
		assertTrue(logs.list()[0], logs.list()[0].startsWith("active_100001_"));
		JSONObject active = new JSONObject(new String(Files.readAllBytes(logs.listFiles()[0].toPath()), "UTF-8"));
		assertEquals("Alex Lin", active.getString("name"));
		assertEquals("1.2.2.0", active.getString("versionName"));

		// Facebook no longer takes the account's token: the background check the app started fails, and the failure is reported
		File revoked = dir.newFile("graph.json");
		Files.write(revoked.toPath(), new String(Files.readAllBytes(new File("stubs/facebook/graph.json").toPath()), "UTF-8")
				.replace("CAAStandInToken100001", "CAAStandInTokenRevoked").getBytes("UTF-8"));
		System.setProperty("facebook.data", revoked.getPath());
		GraphServer.reset();
		// Robolectric only records started services, so the test builds SrvCheckPhotos from the
		// recorded intent and runs onStartCommand itself.
		Robolectric.buildService(SrvCheckPhotos.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		File logFolder = new File(Environment.getExternalStorageDirectory(), "fbPhotos/log");
		FilenameFilter errors = (d, name) -> name.contains("_SrvCheckPhotosException_");
		// The wait also needs the SD card's fbPhotos/log folder to be empty, so the report is
		// expected to be uploaded rather than left on the device.
		assertTrue(Host.run(20000, () -> logs.list(errors).length > 0 && logFolder.list().length == 0));
		File[] reports = logs.listFiles(errors);
		// Names share their prefix up to the time fields, so sorting puts the earliest report
		// first.
		Arrays.sort(reports);
		File report = reports[0];
		// Expected name: version code 1220, the install id, the exception's class, eight-digit,
		// six-digit and three-digit time fields, then the account id.
		assertTrue(report.getName(), report.getName().matches("1220_" + appSetting.getInstallId() + "_SrvCheckPhotosException_\\d{8}_\\d{6}\\.\\d{3}_100001\\.txt"));
		String text = new String(Files.readAllBytes(report.toPath()), "UTF-8");
		assertTrue(text, text.startsWith("VERSION_CODE=1220\nVERSION_NAME=1.2.2.0\n"));
		assertTrue(text, text.contains("STACK_TRACE=cmsp.fbphotos.service.SrvCheckPhotosException") && text.contains("OverAuthorizationException"));
		assertTrue("Build's fields close the report", text.contains("\nMODEL=" + Build.MODEL + "\n"));
	}

	/** Puts a file on the update server stand-in (updates.example/fbPhotos/downloads/). */
	private void serve(String name, String text) throws Exception {
		File updates = new File(dir.getRoot(), "updates");
		updates.mkdirs();
		System.setProperty("updates.dir", updates.getPath());
		Files.write(new File(updates, name).toPath(), text.getBytes("UTF-8"));
	}

	/** A file of the app's APK folder on the SD card. */
	private static File apk(String name) {
		return new File(Environment.getExternalStorageDirectory(), "fbPhotos/apk/" + name);
	}

	/** Waits for the dialog offering that version and returns it. */
	private static AlertDialog offer(String version) {
		// The 35-second wait covers the 30-second retry of a failed download.
		assertTrue("offer of " + version, Host.run(35000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& message((AlertDialog) ShadowDialog.getLatestDialog()).contains("New version: " + version)));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static String message(AlertDialog dialog) {
		// String.valueOf turns a dialog without a message into "null" instead of throwing.
		return String.valueOf(shadowOf(dialog).getMessage());
	}
}
