package cmsp.fbphotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.GridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cmsp.fbphotos.adapter.adPhotoListItem;
import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.view.ConfirmDialog;
import cmsp.fbphotos.common.view.IListImageInfo;
import standin.GraphServer;

/** A friend's albums, an album's photos, recommending the app, from the app's start on the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AlbumsJobsTest {
	/** The stand-in's data set, the app's open database and its settings (kept with the first app) outlive a test in this JVM. */
	@After
	public void forget() {
		// Reset so that posts made by one test don't show up in the next.
		GraphServer.reset();
		Common.release();
		userSetting.setViewUserPromptDate("");
	}

	@Test
	public void friendAlbumsShowTheirCovers() throws Exception {
		// ids() counts only status 1 items, so other grid entries stay out of the comparisons.
		FrmMain main = login();
		FrmAlbums albums = open(main, "100002");
		// the latest post, the videos, then the albums
		assertEquals("[1, 0, 300002]", ids(albums.albumInfos));
		// Every visible status 1 album must have its cover file on disk.
		for (int i = albums.gView.getFirstVisiblePosition(); i <= albums.gView.getLastVisiblePosition(); i++)
			assertTrue(albums.albumInfos.get(i).getStatus() != 1 || new File(albums.albumInfos.get(i).getImageFullName()).isFile());
		String screen = Host.screen(albums);
		assertTrue(screen, screen.contains("Back from the beach") && screen.contains("Videos of Mei") && screen.contains("Summer Trip"));
		// the latest post arrives after the title is counted; the next visit counts all three covers
		press(albums, KeyEvent.KEYCODE_BACK);
		assertTrue(albums.isFinishing());
		FrmAlbums again = tap(main, "100002");
		// Waits for the title to carry a count. The ":n/m" page part is optional.
		Host.run(10000, () -> Host.screen(again).contains("\nMei("));
		assertTrue(Host.screen(again), Host.screen(again).matches("(?s).*\nMei\\(3\\)(:\\d+/\\d+)?\n.*"));
		// scrolled to the end by finger: the title names the last page
		Host.swipeToEnd(again.gView);
		// The \1 backreference requires the current page to equal the last page, e.g. ":2/2".
		assertTrue(Host.screen(again), Host.screen(again).matches("(?s).*\nMei\\(3\\):(\\d+)/\\1\n.*"));
	}

	@Test
	public void albumPhotosWithCountsAndSortOrders() throws Exception {
		// on Facebook: a like for Lunch, three comments on the untitled photo
		post("400004/likes", null);
		for (int i = 0; i < 3; i++)
			post("400005/comments", "Nice");
		FrmAlbums albums = open(login(), "100002");
		// Position 2 comes after the latest post (0) and the videos (1).
		albums.gView.performItemClick(null, 2, 2); // Summer Trip, after the latest post and the videos
		FrmAlbumPhotos photos = (FrmAlbumPhotos) Host.next();
		// Waits for the fetch, for no pending task and for the visible cells to be drawn.
		Host.run(30000, () -> photos.requestFacebookFinished() && photos.fbTasks.isEmpty() && drawn(photos.gView, photos.photoInfos, photos.imgTasks));
		assertEquals(3, Common.getDBHelper().opPhoto().getAlbumPhotoInfo("300002").getCount());
		// newest first, comments/likes
		assertEquals("[400003 2/2, 400005 3/0, 400004 0/1]", counts(photos.photoInfos));
		String screen = Host.screen(photos);
		assertTrue(screen, screen.contains("\nSummer Trip(3)\n") && screen.contains("The bay at sunset") && screen.contains("Lunch"));
		// a long press shows the photo's options, and opens no viewer behind them
		Host.longPress(photos.gView, 0);
		// The long press must not also fire the item click.
		assertNull(shadowOf(photos).getNextStartedActivity());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// By likes: 400003 (2), 400004 (1), 400005 (0).
		sort(photos, "By likes");
		assertEquals("[400003, 400004, 400005]", ids(photos.photoInfos));
		// By comments: 400005 (3), 400003 (2), 400004 (0).
		sort(photos, "By comments");
		assertEquals("[400005, 400003, 400004]", ids(photos.photoInfos));
		sort(photos, "By date");
		assertEquals("[400003, 400005, 400004]", ids(photos.photoInfos));
	}

	/** Scrolled to the end by finger, an album's photos name the last page in the title, with so many
	 *  that counting the grid's trailing cell would go past it: Tom's Mobile Uploads of 11. */
	@Test
	public void albumPhotosTitleNamesTheLastPageAtTheEnd() throws Exception {
		// Graph times are in seconds.
		long now = System.currentTimeMillis() / 1000;
		// Ten photos, 400110 to 400119, each a minute older than the last. With the album's own
		// photo they make 11.
		for (int i = 10; i < 20; i++)
			GraphServer.get().add("photo", new JSONObject().put("object_id", "4001" + i).put("album_object_id", "300003").put("owner", "100003")
					.put("caption", "Photo " + i).put("src", "http://fbcdn-sphotos-g-a.akamaihd.net/img/p400006_n.jpg")
					.put("src_big", "http://fbcdn-sphotos-g-a.akamaihd.net/img/p400006_n.jpg").put("src_big_width", 96).put("src_big_height", 72)
					.put("link", "https://www.facebook.com/photo.php?fbid=4001" + i).put("images", new JSONArray())
					.put("created", now - i * 60).put("modified", now - i * 60));
		FrmAlbumPhotos photos = mobileUploads();
		Host.swipeToEnd(photos.gView);
		assertTrue(Host.screen(photos), Host.screen(photos).matches("(?s).*\nMobile Uploads\\(11\\):(\\d+)/\\1\n.*"));
	}

	/** An album of fewer photos than a grid row has, here Tom's Mobile Uploads of 1, shows its count and no pages in the title. */
	@Test
	public void albumPhotosTitleOfLessThanARowHasNoPages() throws Exception {
		FrmAlbumPhotos photos = mobileUploads();
		assertTrue(Host.screen(photos), Host.screen(photos).contains("\nMobile Uploads(1)\n"));
	}

	/** Tom's albums, his Mobile Uploads tapped: its photos once fetched and drawn. */
	private static FrmAlbumPhotos mobileUploads() {
		FrmAlbums albums = open(login(), "100003");
		int uploads = 0;
		// Throws IndexOutOfBoundsException if the album is not listed.
		while (!"300003".equals(albums.albumInfos.get(uploads).getId()))
			uploads++;
		albums.gView.performItemClick(null, uploads, uploads);
		FrmAlbumPhotos photos = (FrmAlbumPhotos) Host.next();
		Host.run(30000, () -> photos.requestFacebookFinished() && photos.fbTasks.isEmpty() && drawn(photos.gView, photos.photoInfos, photos.imgTasks));
		return photos;
	}

	@Test
	public void recommendPromptPostsTheAppToTheFriend() throws Exception {
		FrmMain main = login();
		// Tom has Android and not the app; he was looked at on five earlier days, the last yesterday
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		// Stores yesterday as yyyyMMdd with a view count of 5.
		Common.getDBHelper().opUser().UpdateUserViewInfo("100003", DateFormat.format("yyyyMMdd", yesterday).toString(), 5);
		FrmAlbums albums = open(main, "100003");
		AlertDialog prompt = prompt(albums);
		assertEquals("Alex Lin, your friend Tom Wang also uses Android. Recommend this app to Tom Wang?", shadowOf(prompt).getMessage());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.run(5000, () -> "Recommendation posted.".equals(ShadowToast.getTextOfLatestToast()));
		// One post from 100001, the logged-in account, carrying the app's link and name.
		assertEquals("[100001 http://play.google.com/store/apps/details?id=cmsp.fbphotos.main fbPhotos for Android]", wall("100003"));
		assertTrue(Common.getDBHelper().opUser().getRow("100003").IsRecommend());
		assertEquals("Recommendation posted.", ShadowToast.getTextOfLatestToast());
	}

	/** The first login; FrmMain once its friends are listed. */
	static FrmMain login() {
		Host.device();
		FrmMain main = (FrmMain) Host.login();
		// Waits until more than three friends are listed.
		Host.run(20000, () -> main.userInfos.size() > 3);
		return main;
	}

	/** Taps the friend on FrmMain; FrmAlbums once the friend's albums, videos and latest post are fetched and the covers drawn. */
	static FrmAlbums open(FrmMain main, String userId) {
		FrmAlbums albums = tap(main, userId);
		Host.run(30000, () -> albums.requestFacebookFinished() && drawn(albums.gView, albums.albumInfos, albums.imgTasks));
		return albums;
	}

	private static FrmAlbums tap(FrmMain main, String userId) {
		int i = 0;
		// Throws IndexOutOfBoundsException if the friend is not listed.
		while (!userId.equals(main.userInfos.get(i).getId()))
			i++;
		main.gView.performItemClick(null, i, i);
		return (FrmAlbums) Host.next();
	}

	/** Whether the grid shows its items, each visible one with its image, and no image task is left. */
	static boolean drawn(AdapterView<?> grid, List<? extends IListImageInfo> items, List<?> tasks) {
		// The last visible position can lie past the items (e.g. the trailing cell), hence the
		// size bound. Only status 1 items must carry an image.
		for (int i = grid.getFirstVisiblePosition(); i <= grid.getLastVisiblePosition() && i < items.size(); i++)
			if (items.get(i).getStatus() == 1 && items.get(i).getImage() == null)
				return false;
		// childCount > 0, so a grid not yet laid out does not count as drawn.
		return grid.getChildCount() > 0 && tasks.isEmpty();
	}

	/** A key pressed and released on the activity. */
	static void press(Activity activity, int key) {
		// Both down and up are sent, since BACK acts on the key's release.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
	}

	/** The recommend prompt FrmAlbums shows, or null. */
	static AlertDialog prompt(FrmAlbums albums) {
		ConfirmDialog prompt = (ConfirmDialog) albums.getSupportFragmentManager().findFragmentByTag(ConfirmDialog.TAG);
		// Null when no ConfirmDialog fragment carries the tag.
		return prompt == null ? null : (AlertDialog) prompt.getDialog();
	}

	private static String ids(List<? extends IListImageInfo> items) {
		List<String> ids = new ArrayList<String>();
		for (IListImageInfo item : items)
			if (item.getStatus() == 1)
				ids.add(item.getId());
		return ids.toString();
	}

	private static String counts(List<adPhotoListItem> photos) {
		List<String> counts = new ArrayList<String>();
		for (adPhotoListItem p : photos)
			if (p.getStatus() == 1)
				counts.add(p.getId() + " " + p.getCommentCount() + "/" + p.getLikeCount());
		return counts.toString();
	}

	/** The sort item of the menu, then the order named in its dialog. */
	private static void sort(FrmAlbumPhotos photos, String order) {
		press(photos, KeyEvent.KEYCODE_MENU);
		((GridView) photos.findViewById(R.id.photos_menu)).performItemClick(null, 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		int item = 0;
		// Throws ArrayIndexOutOfBoundsException if the order is not offered.
		while (!order.equals(shadowOf(dialog).getItems()[item].toString()))
			item++;
		shadowOf(dialog).clickOnItem(item);
		Host.run(10000, () -> drawn(photos.gView, photos.photoInfos, photos.imgTasks));
	}

	/** A Graph post of the data set's account, as its own Facebook would make it. */
	private static void post(String path, String message) {
		Map<String, String> params = new HashMap<String, String>();
		// A null message is allowed by HashMap and is used for a like.
		params.put("message", message);
		// Made with the account's own token, not through the app.
		GraphServer.get().request("POST", path, params, GraphServer.get().accountToken());
	}

	/** The links posted on the user's wall: who posted, the link and its name. */
	static String wall(String userId) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		// Link posts whose source is the user's wall.
		params.put("q", "select actor_id,attachment from stream where type='link' and source_id='" + userId + "'");
		JSONArray rows = new JSONObject(GraphServer.get().request("GET", "fql", params, GraphServer.get().accountToken())).getJSONArray("data");
		List<String> posts = new ArrayList<String>();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject link = rows.getJSONObject(i).getJSONObject("attachment");
			posts.add(rows.getJSONObject(i).getString("actor_id") + " " + link.getString("href") + " " + link.getString("name"));
		}
		return posts.toString();
	}
}
