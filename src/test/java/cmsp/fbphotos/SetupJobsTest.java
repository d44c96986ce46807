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
import android.os.Environment;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.appSetting;
import cmsp.fbphotos.common.fb.model.FqlMeInfo;
import cmsp.fbphotos.common.fileTool;
import cmsp.fbphotos.service.CommonService;
import cmsp.fbphotos.service.SrvCheckPhotos;

import com.facebook.Session;

import java.io.File;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.GraphServer;

/** The jobs of FrmSetup (settings and maintenance), opened from FrmMain's menu as a user opens it. */
@RunWith(RobolectricTestRunner.class)
public class SetupJobsTest {
	/**
	 * JUnit builds a new instance for each test, so this is null at every test's start; within one
	 * test setup() logs in only once and reuses this FrmMain.
	 */
	private FrmMain main;

	/** The app's database stays open in the JVM, on an earlier test's SD card: closed, so that the login opens this test's. */
	@Before
	public void closeDatabase() {
		Common.release();
	}

	/** What these tests change survives in the JVM (the app keeps its first Application): back to the defaults. */
	@After
	public void forget() {
		GraphServer.reset();
		// 1 is what a fresh account reads (the reset test checks it), and it checks rdoBigPic when
		// FrmSetup opens.
		userSetting.setPictureScaleType(1);
		CommonService.setNotificationSound(true);
		// 0 is the state the comment check starts from, so a later test sees no comment time left
		// from this one.
		CommonService.setLastMyPhotosCommentTime(0);
		SrvCheckPhotos.clearResult();
	}

	/** Logged in, FrmMain's menu key, its settings item: FrmSetup (FrmMain stopped behind it). */
	private FrmSetup setup() {
		// Only the first call of a test logs in; a second call reopens FrmSetup from the same
		// FrmMain, which back() has resumed.
		if (main == null)
			main = (FrmMain) Host.login();
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		// The menu grid is shown only after the key has been handled, so the lookup below would
		// find no child without this wait.
		Host.run(100, null);
		GridView menu = (GridView) main.findViewById(R.id.gridView1);
		// Position 5 of FrmMain's menu is the settings item; the position is passed as the id too.
		menu.performItemClick(menu.getChildAt(5), 5, 5);
		FrmSetup setup = (FrmSetup) Host.next();
		// Android would pause and stop FrmMain behind FrmSetup; done by hand here, and back() must
		// undo it with onRestart, onStart and onResume in that order.
		main.onPause();
		main.onStop();
		return setup;
	}

	/** BACK on FrmSetup: it finishes and FrmMain comes back. */
	private void back(FrmSetup setup) {
		setup.onBackPressed();
		main.onRestart();
		main.onStart();
		main.onResume();
	}

	/** The confirmation asked shows message; its OK is pressed. */
	private static void confirm(String message) {
		// The dialog shows only after the click has been handled: without this wait
		// getLatestAlertDialog could return an earlier test's dialog.
		Host.run(200, null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the job that OK starts run before the caller checks its results.
		Host.run(200, null);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void pictureScaleIsKeptAndUsedByTheFriendsGrid() {
		Host.device();
		FrmSetup setup = setup();
		RadioGroup scale = (RadioGroup) setup.findViewById(R.id.grpPicScale);
		assertEquals(R.id.rdoBigPic, scale.getCheckedRadioButtonId());
		setup.findViewById(R.id.radioButtonZoomToFit).performClick();
		// "Zoom to fit" is kept as 0, and the friends grid draws it as FIT_CENTER.
		assertEquals(0, userSetting.getPictureScaleType());

		// back in FrmMain, its cells are drawn anew
		back(setup);
		GridView grid = (GridView) main.findViewById(R.id.UserProfileImage);
		// The grid's cells are built after FrmMain resumes, not during onResume, so the test waits
		// for the first one.
		assertTrue(Host.run(5000, () -> grid.getChildCount() > 0));
		ImageView picture = (ImageView) grid.getChildAt(0).findViewById(R.id.imgProfiles_DisplayUser);
		assertEquals(ImageView.ScaleType.FIT_CENTER, picture.getScaleType());

		// opened again, the screen shows the choice made
		scale = (RadioGroup) setup().findViewById(R.id.grpPicScale);
		assertEquals(R.id.radioButtonZoomToFit, scale.getCheckedRadioButtonId());
	}

	@Test
	public void notificationSoundIsKept() {
		Host.device();
		CheckBox sound = (CheckBox) setup().findViewById(R.id.chkNotifySound);
		assertTrue(sound.isChecked());
		sound.performClick();
		assertFalse(CommonService.getNotificationSound());
		// The checkbox's context is the FrmSetup that holds it, so no second reference is needed.
		back((FrmSetup) sound.getContext());
		FrmSetup again = setup();
		assertFalse(((CheckBox) again.findViewById(R.id.chkNotifySound)).isChecked());
		// left for the home screen and come back to: the screen's views, made anew, still keep a change
		again.onPause();
		again.onStop();
		again.onRestart();
		again.onResume();
		again.findViewById(R.id.chkNotifySound).performClick();
		assertTrue(CommonService.getNotificationSound());
	}

	@Test
	public void statisticsShowVersionAndCounts() {
		Host.device();
		FrmSetup setup = setup();
		assertEquals("(1220) 1.2.2.0", text(setup, R.id.txtAppVersion));
		// The data set has 3 friends and 4 albums; nothing has been loaded for viewing yet, so
		// both load counts are 0.
		assertEquals("3", text(setup, R.id.txtFriendCount));
		assertEquals("4", text(setup, R.id.txtAlbumCount));
		assertEquals("0", text(setup, R.id.txtLoadAlbumCount));
		assertEquals("0", text(setup, R.id.txtLoadPhotoCount));
	}

	@Test
	public void clearCacheDeletesCachedImagesAndLogs() throws Exception {
		Host.device();
		FrmSetup setup = setup();
		File app = new File(Environment.getExternalStorageDirectory(), "fbPhotos");
		File[] cached = { new File(fileTool.getProfileIconFolder(), "100002.jpg"), new File(fileTool.getPhotoIconFolder(), "400001.jpg"),
				new File(fileTool.getLogFolder(), "old.log") };
		// createNewFile returns false if the file already exists, so this also proves no earlier
		// test left these files.
		for (File file : cached)
			assertTrue(file.createNewFile());

		setup.findViewById(R.id.btnClearCache).performClick();
		confirm("Clear all cached images?");
		assertEquals("Clearing cache...", ShadowToast.getTextOfLatestToast());
		for (File file : cached)
			assertFalse(file.exists());
		// The account's database (named after uid 100001) is not cached data: clearing the cache
		// keeps it.
		assertTrue(new File(app, "100001.db").exists());
	}

	@Test
	public void resetDeletesDataSettingsAndFolderAndCloses() throws Exception {
		Host.device();
		FrmSetup setup = setup();
		setup.findViewById(R.id.radioButtonZoomToFit).performClick();
		setup.findViewById(R.id.chkNotifySound).performClick();
		FqlMeInfo me = appSetting.getFacebookLoginUser();
		File app = new File(Environment.getExternalStorageDirectory(), "fbPhotos");
		assertTrue(new File(app, "100001.db").exists());

		setup.findViewById(R.id.btnReset).performClick();
		// After OK the app exits, and Host reports that as Host.Exit out of confirm; the toast and
		// the exit status are checked afterwards.
		assertThrows(Host.Exit.class, () -> confirm("Delete all data and reset the app?"));
		assertEquals("The app will now close.", ShadowToast.getTextOfLatestToast());
		assertEquals(Integer.valueOf(0), Host.exitStatus);
		// Reset removes the whole fbPhotos folder, database included.
		assertFalse(app.exists());
		assertNull(appSetting.getFacebookLoginUsers());
		assertNull(appSetting.getFacebookToken());
		// the account's own settings too, as its next login finds them
		appSetting.setFacebookLoginUser(me);
		assertEquals(1, userSetting.getPictureScaleType());
		assertTrue(CommonService.getNotificationSound());
		appSetting.clearCurrentUser();
	}

	@Test
	public void removePermissionsRevokesForgetsTheAccountAndCloses() throws Exception {
		Host.device();
		// a developer's device shows the debug part of the screen, with this button
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "97e5e9067a78a381");
		FrmSetup setup = setup();
		assertTrue(setup.findViewById(R.id.btnRemovePermissions).isShown());

		setup.findViewById(R.id.btnRemovePermissions).performClick();
		// This dialog's text is checked as the app spells it.
		assertThrows(Host.Exit.class, () -> confirm("remove Facebook premissions?"));
		assertEquals(Integer.valueOf(0), Host.exitStatus);
		assertTrue(Session.getActiveSession().isClosed());
		assertNull(appSetting.getFacebookLoginUser());
		assertNull(appSetting.getFacebookToken());
		assertTrue(appSetting.getFacebookLoginUsers().isEmpty());
		// the stand-in was told: the account no longer uses the app
		String me = GraphServer.get().request("GET", "fql", Collections.singletonMap("q", "select is_app_user from user where uid=100001"),
				GraphServer.get().accountToken());
		assertTrue(me, me.contains("false"));
	}
}
