package cmsp.fbphotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cmsp.fbphotos.adapter.adAlbumInfo;
import cmsp.fbphotos.common.view.IListImageInfo;
import cmsp.fbphotos.view.ShareItemLayoutView;
import cmsp.fbphotos.view.UserLayoutView;
import standin.GraphServer;

/** A friend's posts (FrmUserShares), their text size, and the photos a user commented on (FrmUserCommentPhotos);
 *  the friends grid offers a friend's posts once the latest is stored, and a newer post comes first. */
@RunWith(RobolectricTestRunner.class)
public class SharesJobsTest {
	/* Mei's posts in the data set: a status, a private post, the photo post, another private post, the video post (newest first) */
	private static final String PHOTO_POST = "100002_600001", VIDEO_POST = "100002_600002";

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/* the app keeps its settings in the first test's context (userSetting.app is set once a JVM): forget the screens chosen here */
	@After
	public void forgetSelections() {
		userSetting.removeSelectIds();
	}

	@Test
	public void friendsPostsOpenFromTheLatestPostCover() throws Exception {
		FrmAlbums albums = albums(mainScreen(), "Mei Chen");
		GridView covers = (GridView) albums.findViewById(R.id.gvImages);
		click(covers, index(covers, "1"));
		FrmUserShares shares = (FrmUserShares) Host.next();
		// the newer posts (RequestUserRecentSharesTask), then older ones (RequestUserNextSharesTask); private posts FQL doesn't return are passed over
		assertTrue(Host.run(20000, () -> ids(shares.shareInfos).contains(VIDEO_POST) && shares.requestUserNextShares == null));
		assertEquals(List.of(PHOTO_POST, VIDEO_POST), ids(shares.shareInfos));
		String screen = Host.screen(shares);
		assertTrue(screen, screen.startsWith("[fbPhotos]\nShares of Mei("));
		assertTrue(screen, screen.contains("Back from the beach\nSummer Trip\n1 comments\n1 likes"));
		assertTrue(Host.run(10000, () -> shares.shareInfos.get(0).getImage() != null));

		shares.gView.setSelection(2); // scrolled to the end: no older post is left
		assertTrue(Host.run(10000, () -> Host.screen(shares).contains("No more shares")));
		screen = Host.screen(shares);
		assertTrue(screen, screen.contains("Mei Chen added a new video.\nWaves\nEvening waves at the beach\n0 comments\n0 likes"));
		assertEquals(View.VISIBLE, post(shares, VIDEO_POST).findViewById(R.id.imgPlayVideo).getVisibility());

		shares.gView.setSelection(0);
		Host.run(500, null);
		post(shares, PHOTO_POST).findViewById(R.id.imgPhoto).performClick();
		FrmViewPhoto viewer = viewer();
		assertTrue(Host.screen(viewer), Host.screen(viewer).startsWith("[fbPhotos]\n(1/1):Summer Trip\nSummer Trip\n1 comments\n1 likes"));

		// a post newer than those shown, found when her posts are opened again: first
		long now = System.currentTimeMillis() / 1000;
		GraphServer.get().add("stream", new JSONObject("{post_id:'100002_600008',source_id:'100002',actor_id:'100002',type:'photo',status_type:'added_photos',"
				+ "attachment:{fb_object_type:'photo',media:[{src:'http://fbcdn-sphotos-g-a.akamaihd.net/img/p400003_s.jpg',href:'https://www.facebook.com/photo.php?fbid=400003',photo:{}}]}}")
				.put("created_time", now).put("updated_time", now));
		key(shares, KeyEvent.KEYCODE_BACK);
		click(covers, index(covers, "1"));
		FrmUserShares again = (FrmUserShares) Host.next();
		assertTrue(Host.run(20000, () -> again.requestUserRecentShares == null && ids(again.shareInfos).size() == 3));
		assertEquals(List.of("100002_600008", PHOTO_POST, VIDEO_POST), ids(again.shareInfos));
	}

	@Test
	public void sharesRowOnceTheLatestPostIsKnownAndPostTextSizeFromTheMenuIsKept() throws Exception {
		FrmMain main = (FrmMain) mainScreen();
		GridView friends = (GridView) main.findViewById(R.id.UserProfileImage);
		// the background sync (as run for favourites) stores Tom's latest post: his cell, redrawn, offers his posts
		friends.setSelection(2);
		assertTrue(Host.run(10000, () -> friend(main, "Tom Wang") != null));
		assertEquals(View.GONE, shareRow(main, "Tom Wang"));
		main.App().getRequestUsersLastShare().addCheckUser("100003");
		assertTrue(Host.run(10000, () -> shareRow(main, "Tom Wang") == View.VISIBLE));
		friends.setSelection(0);
		assertTrue(Host.run(10000, () -> friend(main, "Mei Chen") != null));
		assertEquals(View.GONE, shareRow(main, "Mei Chen"));
		FrmAlbums albums = albums(main, "Mei Chen"); // her latest post is known once her albums were opened
		main.onPause();
		main.onStop();
		key(albums, KeyEvent.KEYCODE_BACK);
		assertTrue(albums.isFinishing());
		main.onRestart();
		main.onStart();
		main.onResume();
		assertTrue(Host.run(10000, () -> friend(main, "Mei Chen") != null && shareRow(main, "Mei Chen") == View.VISIBLE));
		FrmUserShares shares = sharesFromFriendCell(main, "Mei Chen");
		assertEquals(14, textSize(shares));

		for (int i = 0; i < 5; i++)
			menu(shares, R.id.gvMenu, R.drawable.menu_font_larger);
		assertEquals(22, userSetting.getShareTextSize());
		assertEquals(22, textSize(shares));

		key(shares, KeyEvent.KEYCODE_BACK);
		FrmUserShares again = sharesFromFriendCell(main, "Mei Chen");
		assertEquals(22, textSize(again));
		for (int i = 0; i < 5; i++)
			menu(again, R.id.gvMenu, R.drawable.menu_font_smaller);
		assertEquals(14, textSize(again));
		// scrolled to the end by finger, the title counts the posts shown, not the end cell
		Host.swipeToEnd(again.gView);
		assertTrue(Host.screen(again), Host.screen(again).contains("\nShares of Mei(2/2)\n"));
	}

	@Test
	public void photosTheAccountAndAFriendCommentedOn() throws Exception {
		Activity main = mainScreen();
		menu(main, R.id.gridView1, R.drawable.menu_comment);
		FrmUserCommentPhotos mine = (FrmUserCommentPhotos) Host.next();
		// Alex commented on Mei's sunset photo; Tom commented after him: 2 comments, 1 after his
		assertTrue(Host.run(20000, () -> Host.screen(mine).matches("(?s).*\nThe bay at sunset\n[^\n]+\n2/1\n.*")));
		assertTrue(Host.screen(mine).startsWith("[fbPhotos]\nPhotos commented by friends(1)\n"));
		assertTrue(Host.run(10000, () -> mine.photoInfos.get(0).getImage() != null));
		click(mine.gView, 0);
		FrmViewPhoto viewer = viewer();
		assertTrue(Host.screen(viewer), Host.screen(viewer).startsWith("[fbPhotos]\n(1/1):The bay at sunset\nThe bay at sunset\n2 comments\n2 likes"));

		key(mine, KeyEvent.KEYCODE_BACK);
		FrmAlbums albums = albums(main, "Mei Chen");
		menu(albums, R.id.gvMenu, R.drawable.menu_comment);
		FrmUserCommentPhotos meis = (FrmUserCommentPhotos) Host.next();
		// Mei commented on Tom's photo (a mutual friend's album) and on Alex's, the latest first; nobody after her
		String shown = "(?s)\\[fbPhotos]\nPhotos commented by Mei\\(2\\)\nFrom my phone\n[^\n]+\n1/0\n0\n[^\n]+\n1/0\n1\n.*";
		assertTrue(Host.run(20000, () -> Host.screen(meis).matches(shown)));
		assertEquals(List.of("400006", "400001"), ids(meis.photoInfos));
	}

	@Test
	public void friendsCommentedPhotosAskNoMoreOnceFacebookRefusesTheAccount() throws Exception {
		FrmAlbums albums = albums(mainScreen(), "Mei Chen");
		File revoked = dir.newFile("graph.json");
		Files.write(revoked.toPath(), new String(Files.readAllBytes(new File("stubs/facebook/graph.json").toPath()), "UTF-8")
				.replace("CAAStandInToken100001", "CAAStandInTokenRevoked").getBytes("UTF-8"));
		System.setProperty("facebook.data", revoked.getPath());
		try {
			GraphServer.reset();
			menu(albums, R.id.gvMenu, R.drawable.menu_comment);
			Host.next();
			Host.run(3000, null);
			// the mutual friends request, refused, is not sent again and again
			for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
				for (StackTraceElement frame : stack)
					assertFalse(frame.getMethodName().equals("requestMutualFriends"));
		} finally {
			System.clearProperty("facebook.data");
			GraphServer.reset();
		}
	}

	/* FrmMain after the first login, its help closed and its grid filled */
	private static Activity mainScreen() {
		Host.device();
		GraphServer.reset();
		Activity main = Host.login();
		main.findViewById(R.id.btnCloseHelp).performClick();
		assertTrue(Host.run(20000, () -> friend(main, "Mei Chen") != null));
		return main;
	}

	/* a friend's albums, once the latest-post cover is there */
	private static FrmAlbums albums(Activity main, String name) {
		GridView grid = (GridView) main.findViewById(R.id.UserProfileImage);
		click(grid, grid.getPositionForView(friend(main, name)));
		FrmAlbums albums = (FrmAlbums) Host.next();
		GridView covers = (GridView) albums.findViewById(R.id.gvImages);
		assertTrue(Host.run(20000, () -> index(covers, "1") >= 0));
		return albums;
	}

	private static FrmUserShares sharesFromFriendCell(Activity main, String name) {
		friend(main, name).findViewById(R.id.rowShare_DisplayUser).performClick();
		FrmUserShares shares = (FrmUserShares) Host.next();
		assertTrue(Host.run(20000, () -> ids(shares.shareInfos).contains(VIDEO_POST)));
		return shares;
	}

	private static int shareRow(Activity main, String name) {
		return friend(main, name).findViewById(R.id.rowShare_DisplayUser).getVisibility();
	}

	/* the photo viewer the app opened, once its photo is drawn */
	private static FrmViewPhoto viewer() {
		FrmViewPhoto viewer = (FrmViewPhoto) Host.next();
		viewer.getWindow().getDecorView().dispatchWindowFocusChanged(true);
		assertTrue(Host.run(10000, () -> viewer.currentPage != null && viewer.currentPage.getPhotoImage() != null));
		return viewer;
	}

	private static UserLayoutView friend(Activity main, String name) {
		GridView grid = (GridView) main.findViewById(R.id.UserProfileImage);
		for (int i = 0; i < grid.getChildCount(); i++) {
			View cell = grid.getChildAt(i);
			if (cell instanceof UserLayoutView && name.equals(((UserLayoutView) cell).getUser().getSource().getName()))
				return (UserLayoutView) cell;
		}
		return null;
	}

	private static int index(GridView grid, String id) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (id.equals(((adAlbumInfo) grid.getAdapter().getItem(i)).getId()))
				return i;
		return -1;
	}

	private static void click(AdapterView<?> view, int position) {
		view.performItemClick(view.getChildAt(position - view.getFirstVisiblePosition()), position, position);
	}

	/* the ids of the items a list shows (not its progress or end cell), in their order */
	private static List<String> ids(List<? extends IListImageInfo> infos) {
		List<String> ids = new ArrayList<String>();
		for (IListImageInfo info : new ArrayList<IListImageInfo>(infos))
			if (info.getStatus() == 1)
				ids.add(info.getId());
		return ids;
	}

	private static ShareItemLayoutView post(FrmUserShares shares, String id) {
		for (int i = 0; i < shares.gView.getChildCount(); i++)
			if (shares.gView.getChildAt(i) instanceof ShareItemLayoutView
					&& ((ShareItemLayoutView) shares.gView.getChildAt(i)).getShare().getId().equals(id))
				return (ShareItemLayoutView) shares.gView.getChildAt(i);
		return null;
	}

	/* a key pressed and let go */
	private static void key(Activity activity, int code) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	/* the item of the screen's menu (opened with the MENU key) that shows the image */
	private static void menu(Activity activity, int grid, int image) {
		key(activity, KeyEvent.KEYCODE_MENU);
		GridView menu = (GridView) activity.findViewById(grid);
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			if (((Map<?, ?>) menu.getAdapter().getItem(i)).get("itemImage").equals(image))
				click(menu, i);
		Host.run(300, null);
	}

	/* the size (sp) of the photo post's texts on screen */
	private static int textSize(FrmUserShares shares) {
		Host.run(300, null);
		ShareItemLayoutView item = post(shares, PHOTO_POST);
		assertNotNull(item);
		TextView date = (TextView) item.findViewById(R.id.txtDateTime);
		return Math.round(date.getTextSize() / shares.getResources().getDisplayMetrics().scaledDensity);
	}
}
