/*
 * Robolectric tests that walk from FrmMain to a friend's video list (FrmUserVideos) and player
 * (FrmViewVideo), checking grid contents, dialogs, popup windows, toasts and the Facebook writes
 * through PhotoViewerJobsTest.fql. friends logs in and waits for the sync. open drains earlier
 * started activities, performs a click and returns the activity Host.next gives. videos waits
 * until the list's thumbnails and counts have loaded. Tests that edit the Video table undo their
 * edits in finally blocks, and reset restores the selection, the album order and GraphServer after
 * each test.
 */
package cmsp.fbphotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import cmsp.fbphotos.adapter.adPhotoListItem;
import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.fb.model.FqlVideoInfo;
import cmsp.fbphotos.common.view.AlertMessageDialog;
import cmsp.fbphotos.view.PhotoListItemView;
import cmsp.fbphotos.view.UserLayoutView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import standin.GraphServer;

/** Jobs 16 and 17: a friend's videos (FrmUserVideos) and playing one (FrmViewVideo). */
@RunWith(RobolectricTestRunner.class)
public class VideosJobsTest {
	@After
	public void reset() {
		// friendVideos switches the order to most likes, so the default order by last date is put
		// back here.
		userSetting.removeSelectIds();
		userSetting.setAlbumPhotoOrderBy(userSetting.ORDER_BY_LAST_DATE);
		GraphServer.reset();
	}

	/** FrmMain's video button on Mei's cell: her videos with thumbnails and counts, newest first, then by likes from the menu. */
	@Test
	public void friendVideos() throws Exception {
		FrmMain main = friends();
		FrmUserVideos videos = videos(open(() -> cell(main, "Mei Chen").findViewById(R.id.rowVideo_DisplayUser).performClick()));
		// ids lists only status-1 entries, in grid order, newest first before any order is chosen.
		assertEquals("500001,500002", ids(videos));
		String screen = Host.screen(videos);
		// Host.screen's text starts with the app title and the page title, which carries the video
		// count.
		assertTrue(screen, screen.startsWith("[fbPhotos]\nVideos of Mei(2)\n") && screen.contains("Waves") && screen.contains("Kite"));
		// Each of the two cells must show the very bitmap its item loaded (an identity check, not
		// equality).
		for (int i = 0; i < 2; i++) {
			PhotoListItemView cell = (PhotoListItemView) videos.gView.getChildAt(i);
			ImageView image = (ImageView) cell.findViewById(R.id.photo_list_row_image_photo);
			assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap() == cell.getPhoto().getImage());
		}
		adPhotoListItem waves = videos.videoInfos.get(0), kite = videos.videoInfos.get(1);
		// Format is comments/likes per video: the first has 1 comment and 1 like, the second 0
		// comments and 2 likes.
		assertEquals("1/1 0/2", waves.getCommentCount() + "/" + waves.getLikeCount() + " " + kite.getCommentCount() + "/" + kite.getLikeCount());

		// Long-pressing position 1 opens the action dialog for the second video.
		Host.longPress(videos.gView, 1);
		assertNull(shadowOf(videos).getNextStartedActivity()); // the press opens no player behind the dialog
		AlertDialog press = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Play video,Comments,View likes", items(press));
		// Item 2 is "View likes", which opens the popup listing who liked the video.
		shadowOf(press).clickOnItem(2);
		assertTrue(Host.run(10000, () -> videos.getLikeView() != null && Host.texts(videos.getLikeView().getContentView()).contains("Lisa Huang")));
		assertTrue(Host.texts(videos.getLikeView().getContentView()).contains("Tom Wang"));
		videos.getLikeView().dismiss();

		// The menu key shows the gvMenu grid; its first item opens the order dialog.
		videos.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		GridView menu = (GridView) videos.findViewById(R.id.gvMenu);
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		AlertDialog order = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Newest,Most comments,Most likes", items(order));
		// Choosing "Most likes" puts the 2-like video before the 1-like one, and the setting
		// stores that choice as 4.
		shadowOf(order).clickOnItem(2);
		Host.run(1000, null);
		assertEquals("500002,500001", ids(videos));
		assertEquals(4, userSetting.getAlbumPhotoOrderBy());
	}

	/** The videos cover on FrmAlbums, a tap on a video: it plays, its controls work, and at the end the interstitial shows and closes it. */
	@Test
	public void playVideo() throws Exception {
		FrmMain main = friends();
		View mei = cell(main, "Mei Chen");
		// Tapping the friend's cell on FrmMain opens FrmAlbums.
		FrmAlbums albums = (FrmAlbums) open(() -> main.gView.performItemClick(mei, main.gView.indexOfChild(mei), 0));
		// The wait needs more than one album entry and the videos cover, found by cover as the
		// item with id "0".
		assertTrue(Host.run(10000, () -> albums.gView.getAdapter().getCount() > 1 && cover(albums) != -1));
		FrmUserVideos videos = videos(open(() -> albums.gView.performItemClick(null, cover(albums), 0)));
		FrmViewVideo play = (FrmViewVideo) open(() -> videos.gView.performItemClick(videos.gView.getChildAt(0), 0, 0));
		ShadowVideoView video = shadowOf((VideoView) play.findViewById(R.id.vdView));
		assertEquals("http://fbcdn-sphotos-g-a.akamaihd.net/img/v500001.mp4", video.getVideoURIString());
		// The shadow VideoView is already started when the player opens.
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		// Robolectric's VideoView never prepares on its own, so the prepared listener is called by
		// hand; only then does the screen show the duration.
		video.getOnPreparedListener().onPrepared(null);
		String screen = Host.screen(play);
		assertTrue(screen, screen.startsWith("[fbPhotos]\n00:12\n") && screen.contains("1 comments") && screen.contains("1 likes"));

		assertEquals(View.VISIBLE, play.findViewById(R.id.imgShowContext).getVisibility());
		play.findViewById(R.id.imgShowContext).performClick();
		assertTrue(Host.texts(play.getDescriptionView().getContentView()).contains("Evening waves at the beach"));
		play.getDescriptionView().dismiss();

		// Liking shows a toast, raises the shown count from 1 to 2, swaps the icon to like_action
		// and adds the user's like on the server.
		play.findViewById(R.id.imgSendLike).performClick();
		assertTrue(Host.run(10000, () -> "Liked.".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(Host.screen(play).contains("2 likes"));
		assertEquals(R.drawable.like_action, shadowOf(((ImageView) play.findViewById(R.id.imgSendLike)).getDrawable()).getCreatedFromResId());
		assertTrue(PhotoViewerJobsTest.fql("select user_id from like where object_id=500001").contains("100001"));

		play.findViewById(R.id.imgShare).performClick();
		assertTrue(Host.run(10000, () -> "Posted to Facebook.".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(PhotoViewerJobsTest.fql("select attachment from stream where source_id=me()").contains("photo.php?v=500001"));

		// Opening the comments window stops playback.
		play.findViewById(R.id.imgViewComments).performClick();
		assertTrue(Host.run(10000, () -> Host.texts(play.getCommentWindow().getContentView()).contains("Great clip")));
		assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
		play.getCommentWindow().dismiss();

		// Calling the completion listener by hand ends playback: the player finishes and its
		// screen shows "The End".
		video.getOnCompletionListener().onCompletion(null);
		assertTrue(Host.run(5000, play::isFinishing));
		assertTrue(Host.screen(play).contains("The End"));
	}

	/** A playback error fetches the video's address afresh and plays it; a second error offers the outside player. */
	@Test
	public void playErrorFetchesFreshAddress() throws Exception {
		FrmMain main = friends();
		FrmUserVideos videos = videos(open(() -> cell(main, "Mei Chen").findViewById(R.id.rowVideo_DisplayUser).performClick()));
		String fresh = "http://fbcdn-sphotos-g-a.akamaihd.net/img/v500001.mp4", expired = "http://fbcdn-sphotos-g-a.akamaihd.net/img/expired.mp4";
		// Both addresses of the first video's row are overwritten with an expired one, so the
		// player starts with it; finally writes the working address back whatever the outcome.
		Common.getDBHelper().getdb().execSQL("update Video set src=?,src_hq=? where _Id=500001", new Object[] { expired, expired });
		try {
			FrmViewVideo play = (FrmViewVideo) open(() -> videos.gView.performItemClick(videos.gView.getChildAt(0), 0, 0));
			ShadowVideoView video = shadowOf((VideoView) play.findViewById(R.id.vdView));
			assertEquals(expired, video.getVideoURIString());
			// MediaPlayer's what 1 is MEDIA_ERROR_UNKNOWN and extra -1004 is MEDIA_ERROR_IO.
			video.getOnErrorListener().onError(null, 1, -1004);
			// After the first error, the player fetches the video's address again and restarts
			// playback with it.
			assertTrue(Host.run(10000, () -> fresh.equals(video.getVideoURIString())));
			assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
			// A second error on the fresh address shows the failure alert with that address
			// instead of fetching again.
			video.getOnErrorListener().onError(null, 1, -1004);
			Host.run(1000, null);
			AlertDialog failed = alert(play);
			assertTrue(failed.isShowing());
			assertEquals("The video cannot be played.\n" + fresh, shadowOf(failed).getMessage().toString());
			// The positive button starts ACTION_VIEW on the address for an outside player and
			// finishes FrmViewVideo.
			Intent outside = started(() -> failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
			assertEquals(Intent.ACTION_VIEW + " " + fresh, outside.getAction() + " " + outside.getDataString());
			assertTrue(play.isFinishing());
		} finally {
			Common.getDBHelper().getdb().execSQL("update Video set src=?,src_hq=? where _Id=500001", new Object[] { fresh, fresh });
		}
	}

	/** Videos Facebook no longer has: a broken thumbnail drops one from the list, a playback error drops the one being played; both leave the DB. */
	@Test
	public void deletedVideosAreRemoved() throws Exception {
		FrmMain main = friends();
		// created_time is in seconds, so the current time is divided by 1000.
		long now = System.currentTimeMillis() / 1000;
		// Two videos are added under the friend's id: 500008, timestamped now with a thumbnail
		// that loads, and 500009, a second older, with a thumbnail on a host that does not answer.
		Common.getDBHelper().opVideo().InsertAndUpdate("100002", Arrays.asList(
				new FqlVideoInfo(new JSONObject().put("vid", "500008").put("title", "Gone").put("created_time", now).put("thumbnail_link", "http://fbcdn-sphotos-g-a.akamaihd.net/img/v500001.jpg")),
				new FqlVideoInfo(new JSONObject().put("vid", "500009").put("title", "Lost").put("created_time", now - 1).put("thumbnail_link", "http://thumbnails.gone.example/v500009.jpg"))));
		try {
			FrmUserVideos videos = (FrmUserVideos) open(() -> cell(main, "Mei Chen").findViewById(R.id.rowVideo_DisplayUser).performClick());
			// The broken thumbnail removes 500009, and 500008, the newest, heads the list once its
			// image is in.
			assertTrue(Host.run(15000, () -> ids(videos).equals("500008,500001,500002") && videos.videoInfos.get(0).getImage() != null));
			assertEquals(null, Common.getDBHelper().opVideo().getRow("500009"));

			FrmViewVideo play = (FrmViewVideo) open(() -> videos.gView.performItemClick(videos.gView.getChildAt(0), 0, 0));
			// 500008's thumbnail loads, so its removal here comes from the playback error alone.
			shadowOf((VideoView) play.findViewById(R.id.vdView)).getOnErrorListener().onError(null, 1, -1004);
			assertTrue(Host.run(10000, () -> alert(play) != null));
			assertEquals("This video has been removed.", shadowOf(alert(play)).getMessage().toString());
			assertEquals(null, Common.getDBHelper().opVideo().getRow("500008"));
		} finally {
			Common.getDBHelper().getdb().execSQL("delete from Video where _Id in (500008,500009)");
		}
	}

	/** Paging: the grid lists 25 videos, then the rest once scrolled to the bottom, none left out; at the end the title names the last page. */
	@Test
	public void pagingListsEveryVideo() throws Exception {
		FrmMain main = friends();
		List<FqlVideoInfo> older = new ArrayList<FqlVideoInfo>();
		StringBuilder all = new StringBuilder("500001,500002");
		// 700000 seconds back, the 25 clips are older than the two seeded videos, and subtracting
		// i orders them 510010 first through 510034 last.
		long then = System.currentTimeMillis() / 1000 - 700000;
		for (int i = 10; i < 35; i++) {
			older.add(new FqlVideoInfo(new JSONObject().put("vid", "5100" + i).put("title", "Clip " + i).put("created_time", then - i)
					.put("thumbnail_link", "http://fbcdn-sphotos-g-a.akamaihd.net/img/v500001.jpg")));
			all.append(",5100").append(i);
		}
		Common.getDBHelper().opVideo().InsertAndUpdate("100002", older);
		try {
			FrmUserVideos videos = (FrmUserVideos) open(() -> cell(main, "Mei Chen").findViewById(R.id.rowVideo_DisplayUser).performClick());
			// The first page holds 25 videos plus one trailing status-2 cell at index 25, so 26
			// entries.
			assertEquals(26, videos.videoInfos.size());
			assertEquals(2, videos.videoInfos.get(25).getStatus());
			// Selecting the trailing cell loads the next page: all 27 videos, then a status-3 cell
			// at index 27.
			videos.gView.setSelection(25);
			Host.run(1000, null);
			assertEquals(all.toString(), ids(videos));
			assertEquals(3, videos.videoInfos.get(27).getStatus());
			// scrolled to the end by finger: the title names the last page (27, so that counting the trailing cell would go past it)
			Host.swipeToEnd(videos.gView);
			// The regex's back-reference requires the page number after the colon to equal the
			// page count.
			assertTrue(Host.screen(videos), Host.screen(videos).matches("(?s).*\nVideos of Mei\\(27\\):(\\d+)/\\1\n.*"));
		} finally {
			// Every clip id added here is above 510000; the two seeded videos are below it.
			Common.getDBHelper().getdb().execSQL("delete from Video where _Id>510000");
		}
	}

	/* the activity a user's click starts (others the app started before are passed over) */
	static Activity open(Runnable click) {
		started(click);
		return Host.next();
	}

	static Intent started(Runnable click) {
		// Draining the queue leaves only the activities this click starts for the peek below.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			;
		click.run();
		// 500 ms give the click's work time to start its activity.
		Host.run(500, null);
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
	}

	/* FrmMain after the first login, its help closed, the friends' albums and videos synced */
	static FrmMain friends() throws Exception {
		Host.device();
		FrmMain main = (FrmMain) Host.login();
		// The help overlay is closed before the grid is used.
		main.findViewById(R.id.btnCloseHelp).performClick();
		// Sync is taken as done once the friend's cell exists and its video count no longer reads
		// "?".
		assertTrue(Host.run(30000, () -> cell(main, "Mei Chen") != null && !((TextView) cell(main, "Mei Chen").findViewById(R.id.txtVideoCount_DisplayUser)).getText().equals("?")));
		return main;
	}

	static View cell(FrmMain main, String name) {
		for (int i = 0; i < main.gView.getChildCount(); i++) {
			View v = main.gView.getChildAt(i);
			// Cells are matched by the name of the user behind each UserLayoutView; non-user
			// children are skipped.
			if (v instanceof UserLayoutView && name.equals(((UserLayoutView) v).getUser().getSource().getName()))
				return v;
		}
		return null;
	}

	static int cover(FrmAlbums albums) {
		for (int i = 0; i < albums.gView.getAdapter().getCount(); i++)
			if ("0".equals(((cmsp.fbphotos.common.view.IListImageInfo) albums.gView.getAdapter().getItem(i)).getId()))
				return i;
		// -1 means no item with id "0" has loaded yet, which playVideo's wait relies on.
		return -1;
	}

	/* FrmUserVideos once its thumbnails and counts are in */
	static FrmUserVideos videos(Activity a) {
		FrmUserVideos videos = (FrmUserVideos) a;
		// Loaded means every status-1 entry has an image and is not refreshing, and the list has
		// more than one entry.
		assertTrue(Host.run(15000, () -> {
			for (adPhotoListItem v : videos.videoInfos)
				if (v.getStatus() == 1 && (v.getImage() == null || v.getRefreshing()))
					return false;
			return videos.videoInfos.size() > 1;
		}));
		return videos;
	}

	static AlertDialog alert(FrmViewVideo play) {
		AlertMessageDialog alert = (AlertMessageDialog) play.getSupportFragmentManager().findFragmentByTag(AlertMessageDialog.TAG);
		// Null when no AlertMessageDialog fragment is shown, which deletedVideosAreRemoved polls
		// for.
		return alert == null ? null : (AlertDialog) alert.getDialog();
	}

	static String ids(FrmUserVideos videos) {
		StringBuilder sb = new StringBuilder();
		for (adPhotoListItem v : videos.videoInfos)
			if (v.getStatus() == 1)
				sb.append(sb.length() == 0 ? "" : ",").append(v.getId());
		return sb.toString();
	}

	static String items(AlertDialog dialog) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++)
			sb.append(i == 0 ? "" : ",").append(dialog.getListView().getAdapter().getItem(i));
		return sb.toString();
	}
}
