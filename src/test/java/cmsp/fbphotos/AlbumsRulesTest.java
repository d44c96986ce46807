package cmsp.fbphotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.widget.GridView;

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.ImageTool;
import cmsp.fbphotos.db.opUser;

/** Rules under a friend's albums: one image request per cover however often the grid redraws; whom the app is recommended to. */
@RunWith(RobolectricTestRunner.class)
public class AlbumsRulesTest {
	@After
	public void forget() {
		// Shares AlbumsJobsTest's cleanup, so both classes leave the same state behind.
		new AlbumsJobsTest().forget();
	}

	@Test
	public void aRedrawDoesNotAskAgainForAnImageOnItsWay() {
		FrmAlbums albums = AlbumsJobsTest.open(AlbumsJobsTest.login(), "100002");
		// as scrolling away and back does: the covers released, then redrawn twice before any image is back
		ImageTool.releaseImage(albums.albumInfos);
		albums.drawImage.run();
		int asked = albums.imgTasks.size();
		albums.drawImage.run();
		assertTrue(asked > 0);
		assertEquals(asked, albums.imgTasks.size());
		// The requests still complete and the covers are drawn.
		assertTrue(Host.run(10000, () -> AlbumsJobsTest.drawn(albums.gView, albums.albumInfos, albums.imgTasks)));
	}

	@Test
	public void recommendOnlyToOthersAndPromptOnlyAndroidFriendsWithoutTheApp() throws Exception {
		FrmMain main = AlbumsJobsTest.login();
		opUser users = Common.getDBHelper().opUser();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		// Mei has Android and the app: no prompt, though the recommend item still posts to her
		users.UpdateUserViewInfo("100002", DateFormat.format("yyyyMMdd", yesterday).toString(), 5);
		FrmAlbums mei = AlbumsJobsTest.open(main, "100002");
		assertNull(AlbumsJobsTest.prompt(mei));
		recommendItem(mei);
		assertEquals("[100001 http://play.google.com/store/apps/details?id=cmsp.fbphotos.main fbPhotos for Android]", AlbumsJobsTest.wall("100002"));
		assertTrue(users.getRow("100002").IsRecommend());
		// the user's own albums: the item posts nothing
		recommendItem(AlbumsJobsTest.open(main, "100001"));
		assertEquals("[]", AlbumsJobsTest.wall("100001"));
		// Tom's prompt cancelled: marked as recommended, nothing posted
		users.UpdateUserViewInfo("100003", DateFormat.format("yyyyMMdd", yesterday).toString(), 5);
		FrmAlbums tom = AlbumsJobsTest.open(main, "100003");
		AlbumsJobsTest.prompt(tom).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Only lets the cancel's work run.
		Host.run(500, null);
		// A cancel still marks the friend as recommended, though nothing is posted.
		assertTrue(users.getRow("100003").IsRecommend());
		assertEquals("[]", AlbumsJobsTest.wall("100003"));
	}

	private static void recommendItem(FrmAlbums albums) {
		AlbumsJobsTest.press(albums, KeyEvent.KEYCODE_MENU);
		((GridView) albums.findViewById(R.id.gvMenu)).performItemClick(null, 1, 1);
		Host.run(1000, null);
	}
}
