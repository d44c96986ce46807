/*
 * Checks opUser's queries directly on a database filled as a login leaves it: the account 100001
 * plus five friends 200000 to 200004, two of them favourites. Each test sets dates or refresh
 * times through opUser and reads back the ordered names or ids, with no screen involved.
 */
package cmsp.fbphotos;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.appSetting;
import cmsp.fbphotos.common.fb.model.FqlMeInfo;
import cmsp.fbphotos.common.fb.model.FqlUserInfo;
import cmsp.fbphotos.common.fb.model.fbFriendListInfo;
import cmsp.fbphotos.db.dbUser;
import cmsp.fbphotos.db.opUser;

/** The rules of the friends grid (opUser): its orders, filters and pages, and which friends' latest posts the sync asks for. */
@RunWith(RobolectricTestRunner.class)
public class FriendsRulesTest {
	private static final String[] NAMES = { "Amy Wu", "Ben Ho", "Cathy Lin", "Dan Lo", "Eve Ng" };
	private opUser users;

	/** The stored account and its friends, as FrmLogin leaves them; Dan a favourite of level 2, Ben of level 1. */
	@Before
	public void friends() throws Exception {
		Host.device();
		Common.getDBHelper();
		appSetting.setFacebookLoginUser(new FqlMeInfo(user("100001", "Alex Lin")));
		users = Common.getDBHelper().opUser();
		users.Update(new FqlMeInfo(user("100001", "Alex Lin")));
		List<FqlUserInfo> friends = new ArrayList<FqlUserInfo>();
		for (int i = 0; i < NAMES.length; i++)
			friends.add(new FqlUserInfo(user("20000" + i, NAMES[i])));
		users.InsertAndUpdate(friends);
		// Levels 2 and 1 put 200003, then 200001, ahead in every order that starts with Beloved
		// desc.
		users.UpdateUserBelovedFlag("200003", 2);
		users.UpdateUserBelovedFlag("200001", 1);
	}

	@After
	public void closeDatabase() throws Exception {
		appSetting.clearCurrentUser();
		Common.getDBHelper();
	}

	@Test
	public void friendsComeInTheGridsOrdersFilteredByListNameAndFavouritesAndPaged() {
		for (int i = 0; i < NAMES.length; i++)
			users.UpdateUserMaxLastDate("20000" + i, 1000 + i, false);
		assertEquals(Arrays.asList("Dan Lo", "Ben Ho", "Eve Ng", "Cathy Lin", "Amy Wu"), names(0, 25, null, null, false, "Beloved desc,MaxLastDate desc,FriendCount desc"));
		assertEquals(Arrays.asList("Dan Lo", "Ben Ho", "Amy Wu", "Cathy Lin", "Eve Ng"), names(0, 25, null, null, false, "Beloved desc,Name"));
		assertEquals(Arrays.asList("Dan Lo", "Ben Ho", "Eve Ng", "Cathy Lin", "Amy Wu"), names(0, 25, null, null, false, "Beloved desc,Name desc"));
		// a page starts after the friends already shown; favourites only; by name
		assertEquals(Arrays.asList("Amy Wu", "Cathy Lin"), names(2, 2, null, null, false, "Beloved desc,Name"));
		assertEquals(Arrays.asList("Dan Lo", "Ben Ho"), names(0, 25, null, null, true, "Beloved desc,Name"));
		// "y" matches the two names that contain it.
		assertEquals(Arrays.asList("Amy Wu", "Cathy Lin"), names(0, 25, null, "y", false, "Beloved desc,Name"));
		// a friend list: its members only, counted, and the place of one of them
		fbFriendListInfo list = new fbFriendListInfo();
		list.memberIds.addAll(Arrays.asList("200001", "200002", "200004"));
		assertEquals(Arrays.asList("Ben Ho", "Cathy Lin", "Eve Ng"), names(0, 25, list, null, false, "Beloved desc,Name"));
		assertEquals(3, users.getFriendCount(list, null));
		// "in" matches the name of only one of the three members.
		assertEquals(1, users.getFriendCount(list, "in"));
		// Member 200004 sits at place 3; 200000 is not a member and gives -1.
		assertEquals(3, users.getIdPosition(list, null, "Beloved desc,Name", "200004"));
		assertEquals(-1, users.getIdPosition(list, null, "Beloved desc,Name", "200000"));
	}

	@Test
	public void latestPostsAreAskedForFavouritesFirstThenForFriendsViewedBefore() {
		// Startup is 5000. 200000 was refreshed at 100, before this start; 200004 at 5000, so it
		// is already done; 200002 never.
		long startup = 5000;
		users.UpdateShareRefreshTime("200000", 100);
		users.UpdateShareRefreshTime("200004", startup);
		// Cathy's posts were never viewed, Eve's are fetched already at this start
		assertEquals(Arrays.asList("200003", "200001", "200000"), users.getMustRequestLastShareUsers(startup, 50));
		// With a limit of 2, the favourites fill it, the higher level first.
		assertEquals(Arrays.asList("200003", "200001"), users.getMustRequestLastShareUsers(startup, 2));
		// Once refreshed at this start, the level-2 favourite drops out, while the level-1 one
		// stays although it was never refreshed.
		users.UpdateShareRefreshTime("200003", startup);
		assertEquals(Arrays.asList("200001", "200000"), users.getMustRequestLastShareUsers(startup, 50));
	}

	private List<String> names(int begin, int count, fbFriendListInfo list, String name, boolean favourites, String order) {
		List<String> names = new ArrayList<String>();
		for (dbUser user : users.getFriends(begin, count, list, name, favourites, order))
			names.add(user.getName());
		return names;
	}

	private static JSONObject user(String id, String name) throws Exception {
		// The few user fields that both FqlMeInfo and FqlUserInfo are built from in this test.
		return new JSONObject().put("uid", id).put("name", name).put("sex", "female").put("mutual_friend_count", 0);
	}
}
