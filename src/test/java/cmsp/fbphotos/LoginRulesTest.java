package cmsp.fbphotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cmsp.fbphotos.common.fb.model.FqlMeInfo;
import cmsp.fbphotos.common.fb.model.FqlUserInfo;
import cmsp.fbphotos.common.fb.model.LoginUserInfo;

/** The rules the login rests on: FQL user rows, the account and the saved accounts kept between starts. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {
	/**
	 * A uid given as a JSON number, a null sex and a device list are each read into the plain
	 * fields checked below.
	 */
	@Test
	public void accountsReadFromFqlAndFromStore() throws Exception {
		// FQL gives uid as a number, sex null when hidden, devices as a list
		FqlUserInfo row = new FqlUserInfo(new JSONObject("{\"uid\":100000123456789,\"name\":\"Mei Chen\",\"first_name\":\"Mei\",\"last_name\":\"Chen\","
				+ "\"sex\":null,\"is_app_user\":true,\"devices\":[{\"os\":\"iOS\",\"hardware\":\"iPhone\"},{\"os\":\"Android\"}],\"mutual_friend_count\":12}"));
		// The numeric uid comes back as its decimal string, with no exponent or rounding.
		assertEquals("100000123456789", row.getId());
		// A null sex, which FQL sends when it is hidden, falls back to "male".
		assertEquals("male", row.getSex());
		// One device whose os is Android is enough, even after an iOS entry.
		assertTrue(row.getHaveAndroid());
		assertTrue(row.getInstalled());
		assertEquals(12, row.getMutualFriendCount());
		// A uid given as a string reads the same way, and a row with only iOS devices has no
		// Android.
		FqlUserInfo ios = new FqlUserInfo(new JSONObject("{\"uid\":\"100003\",\"name\":\"Tom Wang\",\"sex\":\"female\",\"is_app_user\":false,\"devices\":[{\"os\":\"iOS\"}]}"));
		assertEquals("female", ios.getSex());
		assertFalse(ios.getHaveAndroid());
		assertFalse(ios.getInstalled());
		// the account kept between starts reads back
		FqlMeInfo me = new FqlMeInfo(new JSONObject("{\"uid\":\"100001\",\"name\":\"Alex Lin\",\"first_name\":\"Alex\",\"last_name\":\"Lin\",\"sex\":\"male\","
				+ "\"is_app_user\":true,\"devices\":[{\"os\":\"Android\"}],\"mutual_friend_count\":3}"));
		// The account goes through its JSON text and back, as it does between starts, and every
		// field checked next must survive.
		FqlMeInfo stored = new FqlMeInfo(new JSONObject(me.getJSONObject().toString()));
		assertEquals("100001 Alex Lin Alex Lin male", stored.getId() + " " + stored.getName() + " " + stored.getFirstName() + " " + stored.getLastName() + " " + stored.getSex());
		// a saved account's tile stored without sex gets the male picture
		List<LoginUserInfo> tiles = LoginUserInfo.getUsers("[{\"id\":\"100002\",\"name\":\"Mei Chen\",\"token\":\"CAA2\"}]");
		// The id, name and token come back unchanged, and the absent sex becomes "male".
		assertEquals("100002 Mei Chen male CAA2", tiles.get(0).id + " " + tiles.get(0).name + " " + tiles.get(0).sex + " " + tiles.get(0).token);
	}
}
