/*
 * Robolectric tests open FrmViewPhoto the way a user does, through login, the friends grid, the
 * albums and an album's photos. They then check what the viewer shows, its gestures, the comment,
 * like and share actions against the GraphServer data, and the interstitial shown on BACK. viewer
 * does the navigation and waits until the viewer's image and fbTasks request sets are empty. touch
 * builds each MotionEvent with explicit pointers and times, and tap, doubleTap and twoFingers
 * chain such events, advancing the main looper with later so gesture timeouts fire. Results are
 * read from the screen text, the image matrix, the app's database, userSetting and FQL queries to
 * the GraphServer.
 */
package cmsp.fbphotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.PhotoFileTool;
import cmsp.fbphotos.common.view.IListImageInfo;
import cmsp.fbphotos.view.CommentLayoutView;

import com.facebook.Session;

import standin.GraphServer;

/** The photo viewer's jobs, from the app's start: FrmLogin, FrmMain, FrmAlbums, FrmAlbumPhotos, a photo tapped. */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewerJobsTest {
	@After
	public void resetServer() {
		// Resetting the GraphServer after each test undoes the comments, likes and posts a test
		// wrote.
		GraphServer.reset();
	}

	/** Job 1: the photo opens with its downloaded image; tap, double tap, drag, pinch, long press + turn, fling and swipe. */
	@Test
	public void viewerShowsPhotoAndGesturesZoomTurnAndPage() throws Exception {
		FrmViewPhoto v = viewer("100002", "300002", "400003");
		assertTrue(Host.screen(v), Host.screen(v).contains("(1/3):The bay at sunset\nThe bay at sunset\n2 comments\n2 likes"));
		assertTrue(new File(v.currentPhoto.getViewFullName()).length() > 0);
		assertEquals(96, v.currentPage.getPhotoImage().getWidth());
		assertEquals(72, v.currentPage.getPhotoImage().getHeight());
		float fit = scale(v);
		// The expected fit scale is 320 over the image width of 96, about 3.33.
		assertEquals(320f / 96, fit, 0.01);

		View controls = (View) v.findViewById(R.id.txtScrollContext).getParent();
		tap(v.pgPhotos);
		// A single tap toggles the controls: the first hides them and the second shows them again.
		assertEquals(View.GONE, controls.getVisibility());
		tap(v.pgPhotos);
		assertEquals(View.VISIBLE, controls.getVisibility());

		doubleTap(v.pgPhotos);
		// A double tap zooms to twice the fit scale, about 6.67; the next double tap returns to
		// fit.
		assertEquals(2 * fit, scale(v), 0.01);
		float[] before = values(v);
		long d = SystemClock.uptimeMillis();
		touch(v.pgPhotos, d, 0, MotionEvent.ACTION_DOWN, 160, 200);
		touch(v.pgPhotos, d, 20, MotionEvent.ACTION_MOVE, 200, 250);
		touch(v.pgPhotos, d, 40, MotionEvent.ACTION_UP, 200, 250);
		// A one-finger drag from (160,200) to (200,250) moves the translation by exactly the
		// finger's 40 and 50 pixels.
		assertEquals(before[Matrix.MTRANS_X] + 40, values(v)[Matrix.MTRANS_X], 0.01);
		assertEquals(before[Matrix.MTRANS_Y] + 50, values(v)[Matrix.MTRANS_Y], 0.01);
		doubleTap(v.pgPhotos);
		assertEquals(fit, scale(v), 0.01);

		// The fingers start 100 pixels apart and end 200 apart, so the pinch doubles the scale.
		twoFingers(v.pgPhotos, 0, new float[] { 110, 200, 210, 200 }, new float[] { 60, 200, 260, 200 });
		assertEquals(2 * fit, scale(v), 0.01);
		// The fingers are held 700 ms, past the long press, and then the second finger moves from
		// (210,200) to (210,300). The line between the fingers turns from (100,0) to (100,100),
		// which is 45 degrees, and the long press vibrates for 500 ms.
		twoFingers(v.pgPhotos, 700, new float[] { 110, 200, 210, 200 }, new float[] { 110, 200, 210, 300 });
		assertEquals(500, shadowOf((Vibrator) v.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		// atan2 of MSKEW_Y over MSCALE_X reads the rotation angle out of the matrix.
		assertEquals(45, Math.toDegrees(Math.atan2(values(v)[Matrix.MSKEW_Y], values(v)[Matrix.MSCALE_X])), 0.5);
		doubleTap(v.pgPhotos);
		assertEquals(fit, scale(v), 0.01);

		d = SystemClock.uptimeMillis();
		// A fast swipe, 240 pixels to the left in 30 ms, pages to the second photo.
		touch(v.pgPhotos, d, 0, MotionEvent.ACTION_DOWN, 280, 200);
		touch(v.pgPhotos, d, 10, MotionEvent.ACTION_MOVE, 180, 200);
		touch(v.pgPhotos, d, 20, MotionEvent.ACTION_MOVE, 80, 200);
		touch(v.pgPhotos, d, 30, MotionEvent.ACTION_UP, 40, 200);
		// The page change is awaited together with the end of its image tasks.
		Host.run(3000, () -> v.currentPhotoIndex == 1 && v.imgTasks.isEmpty());
		assertTrue(Host.screen(v), Host.screen(v).contains("(2/3):\n0 comments\n0 likes"));
		assertEquals(View.GONE, v.findViewById(R.id.imgShowContext).getVisibility());
		// Paging stores the shown photo as the selected one and as the album's last viewed photo,
		// and adds one to the viewed count.
		assertEquals("400005", userSetting.getSelectPhotoId());
		assertEquals("400005", Common.getDBHelper().opAlbum().getRow("300002").getLastViewPhotoId());
		assertEquals(1, userSetting.getViewPhotoCount());

		d = SystemClock.uptimeMillis();
		// A slow drag, 28 pixels every 100 ms for 280 pixels over 1100 ms, also pages, this time
		// to the third photo.
		touch(v.pgPhotos, d, 0, MotionEvent.ACTION_DOWN, 300, 200);
		for (int i = 1; i <= 10; i++)
			touch(v.pgPhotos, d, 100 * i, MotionEvent.ACTION_MOVE, 300 - 28 * i, 200);
		touch(v.pgPhotos, d, 1100, MotionEvent.ACTION_UP, 20, 200);
		Host.run(3000, () -> v.currentPhotoIndex == 2);
		assertTrue(Host.screen(v), Host.screen(v).contains("(3/3):Lunch"));
	}

	/** Job 2: the text icon opens the caption in PopupDescriptionView. */
	@Test
	public void textIconShowsCaption() throws Exception {
		FrmViewPhoto v = viewer("100002", "300002", "400003");
		v.findViewById(R.id.imgShowContext).performClick();
		Host.run(500, null);
		assertTrue(v.popText.isShowing());
		// The popup's texts start with an empty one, hence the leading line break.
		assertEquals("\nThe bay at sunset", Host.texts(v.popText.getContentView()));
	}

	/** Job 3: the comments with their authors' pictures; one written (asking publish_stream) and one of the user's deleted. */
	@Test
	public void commentsListWriteAndDelete() throws Exception {
		FrmViewPhoto v = viewer("100002", "300002", "400003");
		v.findViewById(R.id.txtCommentsCount).performClick();
		View pop = v.popComments.getContentView();
		ListView list = (ListView) pop.findViewById(R.id.listViewComments);
		// The list is complete once the last comment shows and both authors' pictures have
		// arrived.
		Host.run(8000, () -> Host.texts(pop).contains("Where is this?") && pictures(list) == 2);
		String shown = Host.texts(pop);
		assertTrue(shown, shown.startsWith("\nAlex Lin\n") && shown.contains("What a view!\nDelete\nTom Wang\n") && shown.endsWith("Where is this?\nSend"));
		assertTrue(new File(PhotoFileTool.getProfileIconFullName("100003")).length() > 0);
		// publish_stream is not granted before writing; sending the comment must ask for it.
		assertFalse(Session.getActiveSession().getPermissions().contains("publish_stream"));

		((TextView) pop.findViewById(R.id.txtCommentMessage)).setText("Lovely colours");
		pop.findViewById(R.id.btnCommentsSendMessage).performClick();
		Host.run(8000, () -> Host.texts(pop).contains("Lovely colours\nDelete"));
		toast("Comment sent.");
		assertTrue(Host.texts(pop), Host.texts(pop).contains("Alex Lin\nToday"));
		assertTrue(Session.getActiveSession().getPermissions().contains("publish_stream"));
		assertTrue(fql("select text from comment where object_id=400003 and fromid=me()").contains("Lovely colours"));
		// The new comment raises the count from 2 to 3, both on screen and in the stored photo
		// row; the delete below brings both back to 2.
		assertTrue(Host.screen(v).contains("3 comments"));
		assertEquals(3, Common.getDBHelper().opPhoto().getRow("400003").getCommentCount());

		((CommentLayoutView) list.getChildAt(0)).findViewById(R.id.txtDelete_DisplayComment).performClick();
		// The Delete clicked above sits on the first row, the account's own comment, which must
		// leave the list.
		Host.run(8000, () -> !Host.texts(pop).contains("What a view!"));
		toast("Comment deleted.");
		assertFalse(fql("select text from comment where object_id=400003").contains("What a view!"));
		assertTrue(Host.screen(v).contains("2 comments"));
		assertEquals(2, Common.getDBHelper().opPhoto().getRow("400003").getCommentCount());
	}

	/** Job 4: the people who like the photo; unlike from the list, like from the viewer's icon. */
	@Test
	public void likesListUnlikeAndLike() throws Exception {
		FrmViewPhoto v = viewer("100002", "300002", "400003");
		// The disabled like icon means the account already likes this photo.
		assertEquals(R.drawable.drawable_like_disable, likeIcon(v));
		v.findViewById(R.id.txtLikesCount).performClick();
		View pop = v.popLikes.getContentView();
		Host.run(8000, () -> Host.texts(pop).contains("Tom Wang"));
		assertEquals("\nAlex Lin\nTom Wang", Host.texts(pop));
		assertEquals(View.VISIBLE, pop.findViewById(R.id.likes_imgUnLike).getVisibility());

		// Unliking from the list removes the account's row and shows the popup's send icon. It
		// also enables the viewer's like icon and clears the like both in the database and on the
		// server.
		pop.findViewById(R.id.likes_imgUnLike).performClick();
		Host.run(8000, () -> !Host.texts(pop).contains("Alex Lin"));
		assertEquals(View.VISIBLE, pop.findViewById(R.id.likes_imgSend).getVisibility());
		assertTrue(Host.screen(v).contains("1 likes"));
		assertEquals(R.drawable.drawable_like_enable, likeIcon(v));
		assertFalse(Common.getDBHelper().opPhoto().getRow("400003").getUserLikes());
		assertFalse(fql("select user_id from like where object_id=400003").contains("100001"));
		v.popLikes.dismiss();

		// Liking from the viewer's icon brings the count back to 2 and restores the state undone
		// above.
		v.findViewById(R.id.imgSendLike).performClick();
		Host.run(8000, () -> Host.screen(v).contains("2 likes"));
		toast("Liked.");
		assertEquals(R.drawable.drawable_like_disable, likeIcon(v));
		assertTrue(Common.getDBHelper().opPhoto().getRow("400003").getUserLikes());
		assertTrue(fql("select user_id from like where object_id=400003").contains("100001"));
	}

	/** The likes list finds that someone else has taken back a like: the user's own like stays as it was. */
	@Test
	public void likesListCountChangedByOthersKeepsUsersOwnLike() throws Exception {
		FrmViewPhoto v = viewer("100001", "300001", "400001");
		assertTrue(Host.screen(v).contains("1 likes"));
		// Another account's like is removed on the server only, so the shown count of 1 is out of
		// date until the likes list is opened.
		GraphServer.get().request("DELETE", "400001/likes", null, "CAAStandInToken100002");
		v.findViewById(R.id.txtLikesCount).performClick();
		Host.run(8000, () -> Host.screen(v).contains("0 likes"));
		assertTrue(Host.screen(v), Host.screen(v).contains("0 likes"));
		// The refreshed count does not turn the account's own like on: getUserLikes stays false.
		assertFalse(v.currentPhoto.getUserLikes());
		assertEquals(R.drawable.drawable_like_enable, likeIcon(v));
	}

	/** Job 5: the share icon posts the photo's link to the user's wall through me/feed. */
	@Test
	public void shareIconPostsLinkToOwnWall() throws Exception {
		FrmViewPhoto v = viewer("100002", "300002", "400003");
		v.findViewById(R.id.imgShare).performClick();
		toast("Posted to Facebook.");
		assertTrue(Session.getActiveSession().getPermissions().contains("publish_stream"));
		String wall = fql("select attachment from stream where source_id=me() and actor_id=me()");
		// The attachment links to the photo page of 400003 with the caption as its name; the
		// slashes appear escaped, as JSON writes them.
		assertTrue(wall, wall.contains("\"href\":\"http:\\/\\/www.facebook.com\\/photo.php?fbid=400003\",\"name\":\"The bay at sunset\""));
	}

	/** Job 6: BACK after the set number of viewed photos shows the interstitial; when it closes, the viewer closes. */
	@Test
	public void backAfterManyPhotosShowsInterstitial() throws Exception {
		FrmViewPhoto v = viewer("100002", "300002", "400003");
		// Starting at 74, the page change below makes 75, the count at which BACK shows the
		// interstitial.
		userSetting.setViewPhotoCount(74);
		v.pgPhotos.setCurrentItem(1, false);
		assertEquals(75, userSetting.getViewPhotoCount());
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// BACK does not close the viewer at once.
		assertFalse(v.isFinishing());
		Host.run(2000, v::isFinishing);
		assertTrue(v.isFinishing());
		assertNotNull(v.adPage);
		assertFalse(v.adPage.isReady());
		assertEquals(0, userSetting.getViewPhotoCount());
	}

	/** Offline, the interstitial fails to load: BACK still closes the viewer, and the count waits for the next ad. */
	@Test
	public void backAfterManyPhotosWithNoAdStillCloses() throws Exception {
		FrmViewPhoto v = viewer("100002", "300002", "400003");
		userSetting.setViewPhotoCount(75);
		// Without an active network the ad cannot load, yet BACK still closes the viewer and the
		// count of 75 is kept.
		shadowOf(v.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(Host.run(2000, v::isFinishing));
		assertEquals(75, userSetting.getViewPhotoCount());
	}

	/** Opens the viewer as a user does: login, the friend, the album, the photo once its thumbnail shows; the window gets focus. */
	static FrmViewPhoto viewer(String user, String album, String photo) {
		Host.device();
		FrmMain main = (FrmMain) Host.login();
		// Each step waits until the list holds the wanted id, since pick needs an index that
		// exists and find gives -1 when the id is missing.
		Host.run(10000, () -> find(main.userInfos, user) >= 0);
		pick(main.gView, main.userInfos, user);
		FrmAlbums albums = (FrmAlbums) Host.next();
		Host.run(10000, () -> find(albums.albumInfos, album) >= 0);
		pick(albums.gView, albums.albumInfos, album);
		FrmAlbumPhotos photos = (FrmAlbumPhotos) Host.next();
		// The photo is picked only once its thumbnail image has loaded.
		Host.run(10000, () -> find(photos.photoInfos, photo) >= 0 && photos.photoInfos.get(find(photos.photoInfos, photo)).getImage() != null);
		pick(photos.gView, photos.photoInfos, photo);
		FrmViewPhoto v = (FrmViewPhoto) Host.next();
		v.getWindow().getDecorView().dispatchWindowFocusChanged(true);
		// The viewer is ready when a page is shown and neither imgTasks nor fbTasks holds a
		// request.
		Host.run(10000, () -> v.currentPage != null && v.imgTasks.isEmpty() && v.fbTasks.isEmpty());
		return v;
	}

	static int find(List<? extends IListImageInfo> items, String id) {
		for (int i = 0; i < items.size(); i++)
			if (items.get(i).getId().equals(id))
				return i;
		return -1;
	}

	static void pick(GridView grid, List<? extends IListImageInfo> items, String id) {
		int i = find(items, id);
		// The click goes through the adapter's view for position i and its item id, as a tap on
		// that cell would.
		grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, grid.getAdapter().getItemId(i));
	}

	/** The comment rows whose author's picture has come. */
	static int pictures(ListView list) {
		int n = 0;
		for (int i = 0; i < list.getChildCount(); i++)
			if (((CommentLayoutView) list.getChildAt(i)).getCommentInfo().getImage() != null)
				n++;
		return n;
	}

	/** The app shows its toasts from a thread of their own. */
	static void toast(String text) {
		Host.run(3000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	static int likeIcon(FrmViewPhoto v) {
		// The drawable's shadow tells which resource it was made from, so the like icon's state is
		// compared as a resource id.
		return shadowOf(((ImageView) v.findViewById(R.id.imgSendLike)).getDrawable()).getCreatedFromResId();
	}

	static String fql(String q) {
		GraphServer server = GraphServer.get();
		// The query is sent as a GET on "fql" with the account's token, and the raw response text
		// is returned.
		return server.request("GET", "fql", Collections.singletonMap("q", q), server.accountToken());
	}

	static float[] values(FrmViewPhoto v) {
		float[] f = new float[9];
		// getValues fills the nine values row by row, in the order the Matrix index constants use.
		v.currentPage.getImageMatrix().getValues(f);
		return f;
	}

	static float scale(FrmViewPhoto v) {
		return values(v)[Matrix.MSCALE_X];
	}

	static void later(long millis) {
		// Advancing the paused main looper's clock runs the delayed messages due within that time,
		// such as gesture timeouts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static void tap(View v) {
		long d = SystemClock.uptimeMillis();
		touch(v, d, 0, MotionEvent.ACTION_DOWN, 160, 200);
		touch(v, d, 50, MotionEvent.ACTION_UP, 160, 200);
		// Waiting 400 ms after the lift lets the tap be confirmed as a single tap, since no second
		// tap follows.
		later(400);
	}

	static void doubleTap(View v) {
		long d = SystemClock.uptimeMillis();
		touch(v, d, 0, MotionEvent.ACTION_DOWN, 160, 200);
		touch(v, d, 50, MotionEvent.ACTION_UP, 160, 200);
		// The second press comes 100 ms after the first lift, inside Android's 300 ms double-tap
		// timeout.
		touch(v, d, 150, MotionEvent.ACTION_DOWN, 160, 200);
		touch(v, d, 200, MotionEvent.ACTION_UP, 160, 200);
		later(400);
	}

	/** A finger down, held for hold ms (a long press when over 500), a second finger, both moved from start to end, lifted. */
	static void twoFingers(View v, long hold, float[] start, float[] end) {
		long d = SystemClock.uptimeMillis();
		touch(v, d, 0, MotionEvent.ACTION_DOWN, start[0], start[1]);
		later(hold);
		// Both pointers' positions go with the POINTER_DOWN and with every later event, because a
		// MotionEvent carries all pointers that are down.
		touch(v, d, hold + 10, MotionEvent.ACTION_POINTER_DOWN, start);
		touch(v, d, hold + 30, MotionEvent.ACTION_MOVE, end);
		touch(v, d, hold + 40, MotionEvent.ACTION_POINTER_UP, end);
		// ACTION_UP carries only the first pointer, at its end position.
		touch(v, d, hold + 50, MotionEvent.ACTION_UP, end[0], end[1]);
		later(400);
	}

	/** One touch event at millis after down, with the pointers' x,y pairs (a POINTER_ action is the second pointer's). */
	static void touch(View v, long down, long millis, int action, float... xy) {
		// Each pointer takes one x,y pair, so n is half the array length, and the pointer ids run
		// from 0 to n-1.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
		}
		if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP)
			action |= 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		// The event time is the down time plus millis, so the gesture detectors see the intended
		// intervals. Meta and button states are 0, the precision is 1 and the source is the
		// touchscreen.
		MotionEvent e = MotionEvent.obtain(down, down + millis, action, n, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
		v.dispatchTouchEvent(e);
		// The event is recycled after dispatch, which returns it to MotionEvent's pool.
		e.recycle();
	}
}
