/*
 * Drives the app's login screen end to end under Robolectric: each test starts the app through
 * Host, taps or presses keys as a user would, then checks the dialogs, saved settings, started
 * activities and screen texts that follow. Before each test newProcess points the app's statics at
 * the fresh Robolectric application and Host.device brings up the device; after each, background
 * work is settled and the Graph data properties are cleared. endProcess plays the app being killed
 * and started again within one test, so the next Host.start sees only what was saved. Small
 * helpers read the latest dialog, peek at the next started activity, tap a menu item by its icon
 * and list the saved account tiles.
 */
package cmsp.fbphotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.PhotoFileTool;
import cmsp.fbphotos.common.appSetting;
import cmsp.fbphotos.common.fb.model.LoginUserInfo;
import cmsp.fbphotos.service.CommonService;
import cmsp.fbphotos.service.SrvCheckPhotos;

import com.facebook.Session;

import standin.GraphServer;

/** Issue 8: log in, saved accounts, log out, exit and help, from the app's start (FrmLogin). */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
	/**
	 * The token the default Graph data gives account 100001; the first login saves it, and both
	 * the saved token and Alex's tile are compared against it.
	 */
	private static final String TOKEN = "CAAStandInToken100001";

	@Before
	public void device() throws Exception {
		// Statics are reset before the device is set up; run(0, null) still idles the main looper
		// twice with a 50 ms sleep between, since its loop body always runs once, so work queued
		// during setup is done before the test begins.
		newProcess();
		Host.device();
		Host.run(0, null);
	}

	/** What a new process starts with; Robolectric gives each test a new app in the same JVM, so the app's statics are set afresh. */
	private static void newProcess() throws Exception {
		// Robolectric makes a new Application for each test but keeps loaded classes, so each of
		// these three classes' static field named app would otherwise still hold the previous
		// test's application; it is set by name, so renaming that field in any of them breaks
		// every test here.
		for (Class<?> c : new Class<?>[] { appSetting.class, cmsp.fbphotos.common.userSetting.class, CommonService.class }) {
			Field app = c.getDeclaredField("app");
			app.setAccessible(true);
			app.set(null, RuntimeEnvironment.getApplication());
		}
		// The remaining shared statics go back to what a fresh start sees: OAuth status 1, the
		// value logOutAsksThenReturnsToLogin also expects after a logout, and no active Facebook
		// Session, so no test inherits an earlier login.
		Common.release();
		Common.setFacebookOAuthStatus(1);
		Session.setActiveSession(null);
	}

	/** The process ends: its screens close and its background work stops, none of it left to run into the next start, a new process. */
	private static void endProcess() throws Exception {
		((appMain) RuntimeEnvironment.getApplication()).finishAllActive();
		// Activities are finished first and background tasks then drained, so no task from the
		// ending run writes into the statics that newProcess resets next.
		Host.settle();
		newProcess();
	}

	@After
	public void stop() {
		// Only some tests set these two properties; clearing them and then calling reset follows
		// the same order the tests use to switch data, so the next test is back on the default
		// data.
		Host.settle();
		System.clearProperty("facebook.data");
		System.clearProperty("facebook.account");
		GraphServer.reset();
	}

	@Test
	public void firstLoginImportsFriendsAndOpensMain() {
		Activity login = Host.start();
		Host.run(500, null);
		assertTrue(Host.screen(login).endsWith("Log in"));
		login.findViewById(R.id.btnLogin).performClick();
		// started() only peeks, so FrmMain's intent stays queued for Host.next below while the
		// login screen's progress text and the saved account are checked first.
		assertTrue(Host.run(20000, () -> started() != null));
		assertEquals("Loading friends: 3.", text(login, R.id.txtInitializeInfo));
		assertEquals(TOKEN, appSetting.getFacebookToken());
		assertEquals("100001", appSetting.getFacebookLoginUser().getId());
		// One tile after a first login, formatted name:token by tiles().
		assertEquals(Arrays.asList("Alex Lin:" + TOKEN), tiles());
		Activity main = Host.next();
		assertEquals(FrmMain.class, main.getClass());
		Host.run(500, null);
		// The assertion message is the whole screen text, so a failure shows what was on screen
		// instead.
		assertTrue(Host.screen(main), Host.screen(main).contains("All friends(4)"));
	}

	@Test
	public void oldFacebookAppNoSdCardOrNoNetworkStaysOnLogin() {
		// A Facebook app with versionName 1.9.8 is installed, which the login refuses as too old.
		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		facebook.versionName = "1.9.8";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebook);
		Activity login = Host.start();
		Host.run(500, null);
		login.findViewById(R.id.btnLogin).performClick();
		Host.run(300, null);
		assertEquals("Your Facebook app (version 1.9.8) is too old. Please update it to version 2.0 or later.", message());
		// Each failing condition is cleared before the next is set, so each click meets exactly
		// one of them and shows its own message.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.facebook.katana");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		login.findViewById(R.id.btnLogin).performClick();
		Host.run(300, null);
		assertEquals("Please insert an SD card.", message());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(login.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		login.findViewById(R.id.btnLogin).performClick();
		Host.run(300, null);
		assertEquals("No network connection.", message());
		// After three refusals the button is still there, nothing was started and no token was
		// saved.
		assertEquals(View.VISIBLE, login.findViewById(R.id.btnLogin).getVisibility());
		assertNull(started());
		assertNull(appSetting.getFacebookToken());
	}

	@Test
	public void skipAfterFourBatchesOpensMainWhileImportGoesOn() throws Exception {
		// a data set with 220 friends: batches of 50
		StringBuilder users = new StringBuilder("{\"uid\":\"100001\",\"name\":\"Alex Lin\",\"sex\":\"male\"}"), friends = new StringBuilder();
		// Friends get uids 110000 to 110219, each linked to 100001; the comma goes before every
		// entry but the first so the JSON array stays valid.
		for (int i = 0; i < 220; i++) {
			users.append(",{\"uid\":\"").append(110000 + i).append("\",\"name\":\"Friend ").append(i).append("\",\"sex\":\"female\"}");
			friends.append(i == 0 ? "" : ",").append("{\"uid1\":\"100001\",\"uid2\":\"").append(110000 + i).append("\"}");
		}
		File data = File.createTempFile("graph", ".json");
		data.deleteOnExit();
		Files.write(data.toPath(), ("{\"account\":{\"id\":\"100001\",\"token\":\"" + TOKEN + "\"},\"user\":[" + users + "],\"friend\":[" + friends + "]}").getBytes("UTF-8"));
		// The data file is named through facebook.data and GraphServer.reset follows, the same
		// pair the default path is restored with in stop().
		System.setProperty("facebook.data", data.getPath());
		GraphServer.reset();

		Activity login = Host.start();
		Host.run(500, null);
		login.findViewById(R.id.btnLogin).performClick();
		View skip = login.findViewById(R.id.btnSkip);
		// With batches of 50 the count passes 50, 100, 150 and 200; at 150 (three batches) skip is
		// still hidden, and it only shows once the count reaches 200, the fourth batch.
		assertTrue(Host.run(20000, () -> text(login, R.id.txtInitializeInfo).startsWith("Loading friends: 150")));
		assertEquals(View.GONE, skip.getVisibility());
		assertTrue(Host.run(20000, () -> skip.getVisibility() == View.VISIBLE));
		assertEquals("Loading friends: 200....", text(login, R.id.txtInitializeInfo));
		skip.performClick();
		// Skip starts FrmMain at once; getNextStartedActivity then takes that intent off the queue
		// without opening it, so the final assertNull proves the finished import starts nothing
		// more.
		assertEquals(FrmMain.class.getName(), started().getComponent().getClassName());
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The import goes on after skip: it ends with the friends flag set and all 220 friends in
		// the database.
		assertTrue(Host.run(20000, () -> userSetting.isInitializeFriends()));
		assertEquals(220, Common.getDBHelper().opUser().getFriendCount(null, null));
		assertNull(started());
	}

	@Test
	public void nextStartLogsInByItselfUntilTheServerRefusesTheToken() throws Exception {
		Host.login();
		// The login left a saved token, so the next start reaches FrmMain without a button press
		// and opens the Session with that token.
		endProcess();
		Host.start();
		assertTrue(Host.run(20000, () -> started() != null));
		assertEquals(FrmMain.class, Host.next().getClass());
		assertEquals(TOKEN, Session.getActiveSession().getAccessToken());
		endProcess();
		// the server no longer holds the saved token
		File data = File.createTempFile("graph", ".json");
		data.deleteOnExit();
		// The default data file is copied with every TOKEN replaced, so the saved token is no
		// longer one the server knows.
		Files.write(data.toPath(), new String(Files.readAllBytes(new File("stubs/facebook/graph.json").toPath()), "UTF-8")
				.replace(TOKEN, "CAAStandInTokenRenewed").getBytes("UTF-8"));
		System.setProperty("facebook.data", data.getPath());
		GraphServer.reset();
		Activity again = Host.start();
		// A refused token removes its saved account; waiting up to 30 s for the tile list to
		// empty, then the screen shows no tiles, the login button and no saved token.
		assertTrue(Host.run(30000, () -> tiles().isEmpty()));
		Host.run(300, null);
		assertEquals(0, ((LinearLayout) again.findViewById(R.id.lisLoginUsers)).getChildCount());
		assertEquals(View.VISIBLE, again.findViewById(R.id.btnLogin).getVisibility());
		assertNull(appSetting.getFacebookToken());
		assertNull(started());
	}

	@Test
	public void anotherAccountIsAddedEachTileLogsInAsItsOwnAndItsDeleteButtonRemovesIt() throws Exception {
		// Logging out keeps Alex's tile, so Mei's sign-in below is added after it, giving tile
		// order Alex at index 0 and Mei at 1.
		Activity login = logOut(Host.login());
		// a fresh sign-in, where the user names Mei on Facebook's sign-in page, adds her tile beside Alex's
		System.setProperty("facebook.account", "100002");
		login.findViewById(R.id.btnLogin).performClick();
		assertTrue(Host.run(20000, () -> started() != null));
		assertEquals(Arrays.asList("Alex Lin:" + TOKEN, "Mei Chen:CAAStandInToken100002"), tiles());
		Activity main = Host.next();
		// Each pair is a tile's name and the friend names FrmMain should show after logging in
		// from that tile; the TreeSet sorts them, so screen order does not matter.
		for (String[] account : new String[][] { { "Alex Lin", "[Alex Lin, Lisa Huang, Mei Chen, Tom Wang]" }, { "Mei Chen", "[Alex Lin, Mei Chen, Tom Wang]" } }) {
			login = logOut(main);
			LinearLayout list = login.findViewById(R.id.lisLoginUsers);
			assertEquals(2, list.getChildCount());
			list.getChildAt(account[0].equals("Alex Lin") ? 0 : 1).performClick();
			assertTrue(Host.run(20000, () -> started() != null));
			main = Host.next();
			Host.run(500, null);
			assertEquals(account[0], appSetting.getFacebookLoginUser().getName());
			assertEquals(account[1], new TreeSet<String>(FriendsJobsTest.names((FrmMain) main)).toString());
		}
		login = logOut(main);
		LinearLayout list = login.findViewById(R.id.lisLoginUsers);
		// Tapping the delete button inside the first tile removes Alex from both the screen and
		// the saved list, leaving only Mei.
		list.getChildAt(0).findViewById(cmsp.fbphotos.common.R.id.btnDelete).performClick();
		assertEquals(1, list.getChildCount());
		assertEquals(Arrays.asList("Mei Chen:CAAStandInToken100002"), tiles());
	}

	/** Logs out from FrmMain's menu; returns the login screen it opens. */
	private static Activity logOut(Activity main) {
		// Waits up to 20 s for the photo check service to run, so each logout meets the state
		// logOutAsksThenReturnsToLogin checks; the result is not asserted here.
		Host.run(20000, SrvCheckPhotos::IsStarted);
		menu(main, R.drawable.menu_logout);
		click(DialogInterface.BUTTON_POSITIVE);
		Activity login = Host.next();
		Host.run(500, null);
		return login;
	}

	/** Under native graphics, as on a phone, the tile decodes the profile picture the first login cached on the SD card. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void savedAccountTileShowsItsCachedPicture() throws Exception {
		// The first run's help panel is closed, and the wait below lasts until the profile picture
		// file has some bytes on the SD card.
		Host.login().findViewById(R.id.btnCloseHelp).performClick();
		File picture = new File(PhotoFileTool.getProfileIconFullName("100001"));
		assertTrue(Host.run(20000, () -> picture.length() > 0));
		endProcess();
		LinearLayout list = Host.start().findViewById(R.id.lisLoginUsers);
		Bitmap tile = ((BitmapDrawable) ((ImageView) list.getChildAt(0).findViewById(cmsp.fbphotos.common.R.id.imgProfile)).getDrawable()).getBitmap();
		// sameAs compares pixels, so this holds only if the tile shows exactly the decoded cached
		// file.
		assertTrue(tile.sameAs(BitmapFactory.decodeFile(picture.getPath())));
	}

	@Test
	public void logOutAsksThenReturnsToLogin() {
		Activity main = Host.login();
		assertTrue(Host.run(20000, SrvCheckPhotos::IsStarted));
		menu(main, R.drawable.menu_logout);
		assertEquals("Log out of Facebook?", message());
		click(DialogInterface.BUTTON_POSITIVE);
		Intent intent = started();
		assertEquals(FrmLogin.class.getName(), intent.getComponent().getClassName());
		// The flags must equal FLAG_ACTIVITY_CLEAR_TOP alone, not merely include it.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags());
		assertTrue(main.isFinishing());
		assertTrue(Session.getActiveSession().isClosed());
		assertNull(appSetting.getFacebookToken());
		assertNull(appSetting.getFacebookLoginUser());
		assertEquals(1, Common.getFacebookOAuthStatus());
		assertFalse(SrvCheckPhotos.IsStarted());
		Activity login = Host.next();
		Host.run(500, null);
		// After logout the saved tile's name comes right before the button label, unlike a first
		// start where "Log in" follows no tile.
		assertTrue(Host.screen(login), Host.screen(login).endsWith("Alex Lin\nLog in"));
	}

	@Test
	public void backAsksThenExits() {
		Activity login = Host.start();
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.run(300, null);
		assertEquals("Leave the app?", message());
		// System.exit(0), kept from ending the JVM
		assertThrows(Host.Exit.class, () -> click(DialogInterface.BUTTON_POSITIVE));
		assertEquals(Integer.valueOf(0), Host.exitStatus);
		assertTrue(login.isFinishing());

		// Cleared so the second half can show that leaving FrmMain calls no System.exit at all.
		Host.exitStatus = null;
		Activity main = Host.login();
		// the first BACK closes the first run's help
		for (int i = 0; i < 2; i++) {
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			Host.run(300, null);
		}
		assertEquals("Leave the app?", message());
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
		// Leaving from FrmMain keeps the photo check service running and started, and exitStatus
		// stays null.
		assertTrue(SrvCheckPhotos.IsStarted());
		assertEquals(SrvCheckPhotos.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		assertNull(Host.exitStatus);
	}

	@Test
	public void helpOnFirstRunFromMenuAndAfterUpgrade() throws Exception {
		Activity login = Host.start();
		Host.run(500, null);
		login.findViewById(R.id.frmlogin_btnhelp).performClick();
		assertTrue(Host.screen(login).contains("Log in with Facebook to browse your friends' photos."));
		login.findViewById(R.id.btnLogin).performClick();
		assertTrue(Host.run(20000, () -> started() != null));
		Activity main = Host.next();
		String page = new String(Files.readAllBytes(new File("src/main/assets/info_en.html").toPath()), "UTF-8");
		File help = new File(Environment.getExternalStorageDirectory(), "fbPhotos/Help/info.html");
		// The copy written to the SD card is the English help asset with its newlines removed.
		assertEquals(page.replace("\n", ""), new String(Files.readAllBytes(help.toPath()), "UTF-8"));
		assertTrue(new File(help.getParentFile(), "images/user_Menu.jpg").isFile());
		assertEquals(View.VISIBLE, main.findViewById(R.id.InfoLayout).getVisibility());
		assertEquals("file://" + help.getPath(), shadowOf((WebView) main.findViewById(R.id.WebHelp)).getLastLoadedUrl());
		((CheckBox) main.findViewById(R.id.chkDontShow)).setChecked(true);
		main.findViewById(R.id.btnCloseHelp).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.InfoLayout).getVisibility());
		assertTrue(userSetting.isDontShowHelp());
		menu(main, R.drawable.menu_help);
		assertEquals(View.VISIBLE, main.findViewById(R.id.InfoLayout).getVisibility());
		// the next start after an upgrade from 1.2.1.0 shows it again
		userSetting.setShowHelpVersion(1210);
		// Finishing both activities without endProcess keeps the saved login and the help version
		// set above, so the next start logs in by itself and shows help again, with the don't-show
		// flag cleared.
		main.finish();
		login.finish();
		Host.start();
		assertTrue(Host.run(20000, () -> started() != null));
		assertEquals(View.VISIBLE, Host.next().findViewById(R.id.InfoLayout).getVisibility());
		assertFalse(userSetting.isDontShowHelp());
	}

	/**
	 * Peeks without removing, so a later Host.next still opens the same intent.
	 */
	private static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String message() {
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	/**
	 * After the tap the main looper runs 300 ms so the dialog's action has taken effect before the
	 * caller checks.
	 */
	private static void click(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		Host.run(300, null);
	}

	/** Opens FrmMain's menu with MENU and taps the item with this icon. */
	@SuppressWarnings("unchecked")
	private static void menu(Activity main, int icon) {
		// MENU opens the grid; its items are maps whose itemImage holds a drawable id, boxed to
		// Integer for the match, and every matching item is tapped, none if no icon matches.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		GridView menu = main.findViewById(R.id.gridView1);
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			if (((Map<String, Object>) menu.getAdapter().getItem(i)).get("itemImage").equals(icon))
				menu.performItemClick(null, i, i);
		Host.run(300, null);
	}

	/**
	 * One name:token entry per saved account, in the order the settings store them.
	 */
	private static List<String> tiles() {
		List<String> tiles = new ArrayList<String>();
		for (LoginUserInfo user : appSetting.getFacebookLoginUsers())
			tiles.add(user.name + ":" + user.token);
		return tiles;
	}
}
