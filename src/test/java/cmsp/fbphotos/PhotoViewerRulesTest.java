/*
 * Robolectric tests of the rules the viewer's jobs rest on. The like FQL strings embed the uid of
 * appSetting's current login user, with paging limits. A photo with no likes or comments takes its
 * empty branches. BACK below the ad count closes the viewer directly. GraphServer is reset after
 * each test.
 */
package cmsp.fbphotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cmsp.fbphotos.common.appSetting;
import cmsp.fbphotos.common.fb.model.FqlLikeInfo;
import cmsp.fbphotos.common.fb.model.FqlMeInfo;

import com.facebook.Session;

import standin.GraphServer;

/** The rules and branches the photo viewer's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewerRulesTest {
	@After
	public void resetServer() {
		GraphServer.reset();
	}

	/** The like queries name the account logged in now, also after a switch to another account. */
	@Test
	public void likeQueriesFollowTheLoggedInAccount() throws Exception {
		// Switching the login user must change the uid in a query built afterwards.
		appSetting.setFacebookLoginUser(new FqlMeInfo(new JSONObject("{\"uid\":\"100001\",\"name\":\"Alex Lin\",\"sex\":\"male\"}")));
		assertTrue(FqlLikeInfo.Fqls.getUserLikeByObjectId("400003").contains("user_id=100001"));
		appSetting.setFacebookLoginUser(new FqlMeInfo(new JSONObject("{\"uid\":\"100009\",\"name\":\"Ann Wu\",\"sex\":\"female\"}")));
		assertTrue(FqlLikeInfo.Fqls.getUserLikeByObjectId("400003").contains("user_id=100009"));
		// The list query leaves out the account itself. Its paging goes into "limit offset,count":
		// the first page is 0,25 and the next is 25,25.
		assertTrue(FqlLikeInfo.Fqls.getLikeByObjectId("400003", 0, 25).contains("user_id<>100009 limit 0,25"));
		// A post id is quoted as a string, while an object id is not.
		assertTrue(FqlLikeInfo.Fqls.getLikeByPostId("100002_600001", 25, 25).contains("post_id=\"100002_600001\" and user_id<>100009 limit 25,25"));
	}

	/** A photo nobody liked or commented on: no like list, a blank comment is not sent, BACK before the ad count just closes. */
	@Test
	public void emptyPhotoBranchesAndBackWithoutAd() throws Exception {
		FrmViewPhoto v = PhotoViewerJobsTest.viewer("100002", "300002", "400004");
		assertTrue(Host.screen(v), Host.screen(v).contains("(3/3):Lunch\nLunch\n0 comments\n0 likes"));
		v.findViewById(R.id.txtLikesCount).performClick();
		Host.run(500, null);
		// With 0 likes, no like popup is created.
		assertNull(v.popLikes);

		v.findViewById(R.id.txtCommentsCount).performClick();
		View pop = v.popComments.getContentView();
		// Waits until the comment load's progress is hidden; with no comments, only the Send
		// button's text remains.
		Host.run(5000, () -> !v.ProgressIsShowing());
		assertEquals("\nSend", Host.texts(pop));
		// A blank comment gives a toast only: no publish_stream request and nothing stored on the
		// server.
		pop.findViewById(R.id.btnCommentsSendMessage).performClick();
		PhotoViewerJobsTest.toast("Please enter a comment.");
		assertFalse(Session.getActiveSession().getPermissions().contains("publish_stream"));
		assertEquals("{\"data\":[]}", PhotoViewerJobsTest.fql("select id from comment where object_id=400004"));
		v.popComments.dismiss();

		// At 74, below the ad count, BACK finishes at once with no interstitial created, and the
		// count is unchanged.
		userSetting.setViewPhotoCount(74);
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(v.isFinishing());
		assertNull(v.adPage);
		assertEquals(74, userSetting.getViewPhotoCount());
	}
}
