/*
 * Drives the friends screen FrmMain under Robolectric. Each test logs in through Host, then waits
 * for background work and the main looper with its own run loop. Helpers read state back from the
 * grid's adapter, its visible child cells, the window title, the menu grid and the user database,
 * so each check compares what is stored with what is shown. closeDatabase releases the database
 * helper that Common holds statically around every test. The one test that swaps the data set
 * restores the property and the server in finally.
 */
package cmsp.fbphotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import cmsp.fbphotos.adapter.adUserInfo;
import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.appSetting;
import cmsp.fbphotos.common.fileTool;
import cmsp.fbphotos.db.dbUser;
import cmsp.fbphotos.view.UserLayoutView;

import com.facebook.Session;

import standin.GraphServer;

/** The jobs of the friends screen FrmMain, from the app's start: grid, background sync, search, friend lists, sort, favourites. */
@RunWith(RobolectricTestRunner.class)
public class FriendsJobsTest {
	@Test
	public void gridShowsPicturesPagesBy25AndReopensAtTheLastViewedFriend() throws Exception {
		// 31 more friends than the data set has, so that the grid has a second page; 35 in all, so that counting the trailing cell would go past the last page
		JSONObject data = new JSONObject(new String(Files.readAllBytes(new File("stubs/facebook/graph.json").toPath()), "UTF-8"));
		// Ids 100110 to 100140, each made a friend of the account 100001; with the account and the
		// three friends already in the data set, this gives the 35 names.
		for (int i = 10; i < 41; i++) {
			data.getJSONArray("user").put(new JSONObject().put("uid", "1001" + i).put("name", "Friend " + i).put("first_name", "Friend")
					.put("last_name", "" + i).put("sex", "male").put("is_app_user", false).put("devices", new JSONArray()));
			data.getJSONArray("friend").put(new JSONObject().put("uid1", "100001").put("uid2", "1001" + i));
		}
		// The enlarged copy goes under target so stubs stay untouched; the img link is made only
		// when absent, since createSymbolicLink throws if it already exists on a rerun.
		File dir = new File("target/friends-data");
		dir.mkdirs();
		Files.write(new File(dir, "graph.json").toPath(), data.toString().getBytes("UTF-8"));
		if (!new File(dir, "img").exists())
			Files.createSymbolicLink(new File(dir, "img").toPath(), new File("stubs/facebook/img").getAbsoluteFile().toPath());
		// Set before GraphServer.reset() and cleared, with another reset, in finally, so the
		// enlarged copy is dropped even when an assertion fails.
		System.setProperty("facebook.data", new File(dir, "graph.json").getPath());
		GraphServer.reset();
		try {
			FrmMain main = open();
			List<String> names = names(main);
			// First page: the account's own cell plus 25 friends gives 26 names; item 26, right
			// after them, is not a friend and has status 2.
			assertEquals(26, names.size());
			assertEquals(Arrays.asList("Alex Lin", "Mei Chen", "Tom Wang", "Lisa Huang", "Friend 10"), names.subList(0, 5));
			assertEquals(2, ((adUserInfo) main.gView.getAdapter().getItem(26)).getStatus());
			// the pictures on screen, downloaded from /{id}/picture
			run(10000, () -> ((adUserInfo) main.gView.getAdapter().getItem(1)).getImage() != null);
			UserLayoutView mei = (UserLayoutView) main.gView.getChildAt(1);
			assertEquals("Mei Chen", ((TextView) mei.findViewById(R.id.txtName_DisplayUser)).getText());
			// An identity check: the cell's ImageView draws the very Bitmap the adapter item
			// holds, and the picture is also cached on disk as 100002.jpg.
			assertTrue(((BitmapDrawable) ((ImageView) mei.findViewById(R.id.imgProfiles_DisplayUser)).getDrawable()).getBitmap() == mei.getUser().getImage());
			assertTrue(new File(fileTool.getProfileIconFolder(), "100002.jpg").length() > 0);
			// scrolled to the bottom: the next 25 come, up to the end
			for (int i = 0; i < 60 && (((adUserInfo) main.gView.getAdapter().getItem(main.gView.getCount() - 1)).getStatus() != 3
					|| main.gView.getLastVisiblePosition() < main.gView.getCount() - 1); i++)
				Host.swipe(main.gView);
			names = names(main);
			assertEquals(35, names.size());
			assertEquals(Arrays.asList("Friend 39", "Friend 40"), names.subList(33, 35));
			// The backreference makes the page equal to the page count, so the title names the
			// last page and not one past it.
			assertTrue(title(main), title(main).matches("All friends\\(35\\):(\\d+)/\\1"));
			// the friend tapped is the one the grid reopens at, the next time the app starts
			int last = main.gView.getCount() - 2;
			main.gView.performItemClick(main.gView.getChildAt(last - main.gView.getFirstVisiblePosition()), last, last);
			assertEquals(FrmAlbums.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
			// Host.start relaunches the app; the wait lasts until an activity has been started,
			// which Host.next then returns as the new FrmMain.
			Host.start();
			run(30000, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
			FrmMain again = (FrmMain) Host.next();
			// The reopened grid must show 100140's cell among its visible children, with this
			// background on its pattern layout.
			run(10000, () -> cell(again, "100140") != null);
			assertTrue(title(again), title(again).matches("All friends\\(35\\):\\d+/\\d+"));
			assertEquals(0xFF1E90FF, ((ColorDrawable) cell(again, "100140").findViewById(R.id.layPattern_DisplayUser).getBackground()).getColor());
		} finally {
			System.clearProperty("facebook.data");
			GraphServer.reset();
		}
	}

	@Test
	public void syncFillsTheDatabaseAndRefreshSyncsAgainWithTheFavouritesLatestPost() throws Exception {
		FrmMain main = open();
		// A video count of 2 for 100002 shows the first sync has stored this friend; the other
		// counts and the cell texts are then checked against it.
		run(10000, () -> user("100002").getVideoCount() == 2);
		dbUser mei = user("100002");
		assertEquals(1, mei.getAlbumCount());
		assertEquals(3, mei.getPhotoCount());
		assertEquals(1, user("100003").getPhotoCount());
		assertEquals(0, user("100003").getVideoCount());
		View cell = cell(main, "100002");
		assertEquals("3", ((TextView) cell.findViewById(R.id.txtPhotoCount_DisplayUser)).getText());
		assertEquals("2", ((TextView) cell.findViewById(R.id.txtVideoCount_DisplayUser)).getText());
		assertEquals(View.GONE, cell.findViewById(R.id.imgRefreshing_DisplayUser).getVisibility());
		// No latest post is stored while 100002 is not yet a favourite.
		assertEquals(null, Common.getDBHelper().opShare().getLastShare("100002"));
		// a favourite's latest post comes with the next sync, from Refresh
		setLevel(main, 1, R.id.imgFavorite1);
		// Refresh must move the startup time forward; the sync then stamps each friend's refresh
		// time, and the favourite's share refresh time, with that new value.
		long before = main.App().getStartupTime();
		menu(main, R.drawable.menu_refresh);
		assertTrue(main.App().getStartupTime() > before);
		run(20000, () -> user("100002").getShareRefreshTime() == main.App().getStartupTime());
		for (String id : new String[] { "100002", "100003", "100004" })
			assertEquals(main.App().getStartupTime(), user(id).getRefreshTime());
		// The stored latest post and the friend's last share date must agree.
		assertEquals("100002_600001", Common.getDBHelper().opShare().getLastShare("100002").getPostId());
		assertEquals(Common.getDBHelper().opShare().getLastShare("100002").getCreatedTime(), user("100002").getLastShareDate());
		assertEquals(View.GONE, cell(main, "100002").findViewById(R.id.imgRefreshing_DisplayUser).getVisibility());
	}

	@Test
	public void searchFiltersByNameCountsMatchesAndKeepsAHistory() throws Exception {
		FrmMain main = open();
		// "an" matches two friends; the count label leaves out the account, while the searched
		// grid still lists it first.
		main.txtSearch.setText("an");
		assertEquals("(2)", main.txtMatchCount.getText().toString());
		main.txtSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		run(1000, null);
		assertEquals(Arrays.asList("Alex Lin", "Tom Wang", "Lisa Huang"), names(main));
		// A search that matches is kept both in the settings and as a line in the history file.
		assertEquals("an", userSetting.getSearchLikeName());
		assertTrue(Files.readAllLines(new File(fileTool.getSearchHistoryFullName()).toPath()).contains("an"));
		// no match: only me, and nothing kept
		main.txtSearch.setText("zzz");
		assertEquals("(0)", main.txtMatchCount.getText().toString());
		main.findViewById(R.id.search_profile).performClick();
		run(1000, null);
		assertEquals(Arrays.asList("Alex Lin"), names(main));
		assertFalse(Files.readAllLines(new File(fileTool.getSearchHistoryFullName()).toPath()).contains("zzz"));
		// Tapping the empty box opens the history popup, with "an" as its last entry.
		main.txtSearch.setText("");
		main.txtSearch.performClick();
		assertTrue(main.txtSearch.isPopupShowing());
		assertTrue(main.txtSearch.getAdapter().getCount() > 0);
		assertEquals("an", main.txtSearch.getAdapter().getItem(main.txtSearch.getAdapter().getCount() - 1));
		// the search icon with an empty box: all friends again
		main.findViewById(R.id.search_profile).performClick();
		run(1000, null);
		assertEquals(Arrays.asList("Alex Lin", "Mei Chen", "Tom Wang", "Lisa Huang"), names(main));
	}

	@Test
	public void friendListItemAsksForThePermissionAndShowsOnlyTheChosenListsMembers() throws Exception {
		FrmMain main = open();
		// Not held after login; choosing the item requests it, together with user_relationships,
		// before the list dialog opens.
		assertFalse(Session.getActiveSession().getPermissions().contains("read_friendlists"));
		menu(main, R.drawable.menu_friend_list);
		run(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(Session.getActiveSession().getPermissions().containsAll(Arrays.asList("read_friendlists", "user_relationships")));
		// Index 2 picks the list with two members; they fill the grid after the account, and the
		// list's id is kept as the selected one.
		assertEquals(Arrays.asList("All friends", "Family(1)", "Close friends(2)", "Hiking Club(1)"), choose(2));
		assertEquals(Arrays.asList("Alex Lin", "Mei Chen", "Tom Wang"), names(main));
		assertEquals("200002", userSetting.getSelectFriendListId());
		assertTrue(title(main), title(main).startsWith("Close Friends(2)"));
	}

	@Test
	public void sortItemOrdersTheGridInEachOfItsThreeOrders() throws Exception {
		FrmMain main = open();
		assertEquals(Arrays.asList("Alex Lin", "Mei Chen", "Tom Wang", "Lisa Huang"), names(main));
		menu(main, R.drawable.ic_order);
		// Index 1 is Name (A to Z), stored as order 5; Z to A is stored as 6 and Latest activity
		// as 0, and the account stays first in each.
		assertEquals(Arrays.asList("Latest activity", "Name (A to Z)", "Name (Z to A)"), choose(1));
		assertEquals(Arrays.asList("Alex Lin", "Lisa Huang", "Mei Chen", "Tom Wang"), names(main));
		assertEquals(5, userSetting.getUserOrderBy());
		// each cell on screen, the account's own kept from before too, shows the item the grid now holds, with its picture
		for (int i = 0; i < main.gView.getChildCount(); i++)
			if (main.gView.getChildAt(i) instanceof UserLayoutView) {
				UserLayoutView cell = (UserLayoutView) main.gView.getChildAt(i);
				// After the reorder, each visible cell must hold, by identity, the adapter item at
				// the first visible position plus its child index.
				assertTrue(cell.getUser() == main.gView.getAdapter().getItem(main.gView.getFirstVisiblePosition() + i));
				BooleanSupplier shown = () -> cell.getUser().getImage() != null
						&& ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.imgProfiles_DisplayUser)).getDrawable()).getBitmap() == cell.getUser().getImage();
				// Waits for the picture, then asserts so that a failure names the friend.
				run(10000, shown);
				assertTrue(cell.getUser().getSource().getName(), shown.getAsBoolean());
			}
		menu(main, R.drawable.ic_order);
		choose(2);
		assertEquals(Arrays.asList("Alex Lin", "Tom Wang", "Mei Chen", "Lisa Huang"), names(main));
		assertEquals(6, userSetting.getUserOrderBy());
		menu(main, R.drawable.ic_order);
		choose(0);
		assertEquals(Arrays.asList("Alex Lin", "Mei Chen", "Tom Wang", "Lisa Huang"), names(main));
		assertEquals(0, userSetting.getUserOrderBy());
	}

	@Test
	public void longPressSetsTheLevelAndFavouritesSortFirstOrShowAlone() throws Exception {
		FrmMain main = open();
		// Position 3 is 100004; the second star stores level 2.
		setLevel(main, 3, R.id.imgFavorite2);
		assertEquals(2, user("100004").getBeloved());
		// Favourites only: the grid shows just the account and 100004, and the menu icon at
		// position 1 switches to its on image. Pressing again lists everyone, with the favourite
		// right after the account.
		menu(main, R.drawable.menu_beloved_off);
		assertEquals(Arrays.asList("Alex Lin", "Lisa Huang"), names(main));
		assertEquals(R.drawable.menu_beloved_on, menuImage(main, 1));
		menu(main, R.drawable.menu_beloved_on);
		assertEquals(Arrays.asList("Alex Lin", "Lisa Huang", "Mei Chen", "Tom Wang"), names(main));
		assertEquals(R.drawable.menu_beloved_off, menuImage(main, 1));
		assertEquals(View.VISIBLE, cell(main, "100004").findViewById(R.id.imgBeloved_DisplayUser).getVisibility());
		// a level picked, then the popup closed by a tap outside it: nothing is saved, and Mei's cell keeps her level
		Host.longPress(main.gView, 2);
		main.popUser.getContentView().findViewById(R.id.imgFavorite2).performClick();
		main.popUser.dismiss();
		assertEquals(0, user("100002").getBeloved());
		assertEquals(0, main.userInfos.get(2).getSource().getBeloved());
	}

	/** Common keeps the logged-in account's database open in a static field, which outlives a test's app: closed before and after. */
	@Before
	@After
	public void closeDatabase() throws Exception {
		// Runs before and after each test; the current user is cleared first, and any
		// IllegalStateException from getDBHelper is swallowed so the fixture itself never fails a
		// test.
		if (appSetting.getFacebookLoginUser() != null)
			appSetting.clearCurrentUser();
		try {
			Common.getDBHelper();
		} catch (IllegalStateException closedByAnEarlierTestsThread) {
		}
	}

	/** The first login, through FrmLogin; the help FrmMain shows first closed for good; waits for the first sync. */
	private static FrmMain open() {
		Host.device();
		// a touch screen (else Robolectric's windows open out of the touch mode their views report before)
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		FrmMain main = (FrmMain) Host.login();
		((android.widget.CheckBox) main.findViewById(R.id.chkDontShow)).setChecked(true);
		main.findViewById(R.id.btnCloseHelp).performClick();
		// Ready once the asynchronous friend sync reports complete and the grid has drawn cells.
		run(20000, () -> main.App().getCompleteAsyncUsers() && main.gView.getChildCount() > 0);
		return main;
	}

	/** Like Host.run, but lets the phone's clock go on too, so that views are laid out and animations end. */
	private static void run(long millis, BooleanSupplier done) {
		// The deadline is wall-clock time. Each pass advances the main looper's clock by 50 ms,
		// then really sleeps 50 ms so background threads can progress. A null condition runs the
		// whole duration, and an interrupt ends the wait early.
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (done != null && done.getAsBoolean())
				return;
			try { Thread.sleep(50); } catch (InterruptedException e) { return; }
		} while (System.currentTimeMillis() < end);
	}

	/** The friends the grid holds, in order (me first). */
	static List<String> names(FrmMain main) {
		List<String> names = new ArrayList<String>();
		// Only status 1 items are friends; other items, such as the trailing one, are skipped.
		for (int i = 0; i < main.gView.getAdapter().getCount(); i++)
			if (((adUserInfo) main.gView.getAdapter().getItem(i)).getStatus() == 1)
				names.add(((adUserInfo) main.gView.getAdapter().getItem(i)).getSource().getName());
		return names;
	}

	private static UserLayoutView cell(FrmMain main, String id) {
		// Searches visible children only, so a friend scrolled off screen gives null.
		for (int i = 0; i < main.gView.getChildCount(); i++)
			if (main.gView.getChildAt(i) instanceof UserLayoutView && ((UserLayoutView) main.gView.getChildAt(i)).getUser().getId().equals(id))
				return (UserLayoutView) main.gView.getChildAt(i);
		return null;
	}

	private static dbUser user(String id) {
		try {
			// Rethrown unchecked so that this helper can be called inside BooleanSupplier lambdas.
			return Common.getDBHelper().opUser().getRow(id);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String title(FrmMain main) {
		// Read from the window's decor view; this text carries the count and page suffix the tests
		// match.
		return ((TextView) main.getWindow().getDecorView().findViewById(android.R.id.title)).getText().toString();
	}

	/** MENU, then the menu item with this icon. */
	private static void menu(FrmMain main, int image) {
		// Opens the menu, gives it 300 ms to show, then clicks the first item whose image id
		// matches; an unknown image fails the test.
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		run(300, null);
		GridView menu = (GridView) main.findViewById(R.id.gridView1);
		for (int i = 0; i < menu.getCount(); i++)
			if (menuImage(main, i) == image) {
				menu.performItemClick(menu.getChildAt(i), i, i);
				run(500, null);
				return;
			}
		throw new AssertionError("no menu item " + image);
	}

	@SuppressWarnings("unchecked")
	private static int menuImage(FrmMain main, int position) {
		// Each menu adapter item is a map whose itemImage entry holds the drawable id.
		return (Integer) ((HashMap<String, Object>) ((GridView) main.findViewById(R.id.gridView1)).getAdapter().getItem(position)).get("itemImage");
	}

	/** Taps an item of the list dialog on screen; returns the items it showed. */
	private static List<String> choose(int which) {
		// Every item is read before the click, because the click must close the dialog, as the
		// assertion checks.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ListView list = dialog.getListView();
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++)
			items.add(list.getItemAtPosition(i).toString());
		list.performItemClick(list.getChildAt(which), which, which);
		run(1000, null);
		assertFalse(dialog.isShowing());
		return items;
	}

	/** Long press on the grid's cell at position, the level's star, OK. */
	private static void setLevel(FrmMain main, int position, int star) {
		// The star alone saves nothing; only the OK click commits the level, as the dismissed
		// popup in the long-press test shows.
		Host.longPress(main.gView, position);
		assertNull(shadowOf(main).getNextStartedActivity()); // the press opens no friend's albums behind the popup
		assertNotNull(main.popUser);
		assertTrue(main.popUser.isShowing());
		main.popUser.getContentView().findViewById(star).performClick();
		main.popUser.getContentView().findViewById(R.id.btnOk).performClick();
		run(500, null);
	}
}
