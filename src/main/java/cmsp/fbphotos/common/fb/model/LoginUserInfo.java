/*
 * Stores logged-in accounts as a JSON array string. getUsers parses such a string into a list, and
 * getJSONArray builds the array back with the same four keys, so the two round-trip.
 */
package cmsp.fbphotos.common.fb.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginUserInfo {

	public String id;
	public String name;
	public String sex;
	public String token;

	public LoginUserInfo() {
	}

	public static List<LoginUserInfo> getUsers(String json) throws JSONException {
		List<LoginUserInfo> result = new ArrayList<LoginUserInfo>();
		JSONArray items = new JSONArray(json);
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			LoginUserInfo user = new LoginUserInfo();
			user.id = item.getString(Fields.id);
			user.name = item.optString(Fields.name);
			// Only id is required; a missing name or token reads as "", and a missing sex reads as
			// "male".
			user.sex = item.optString(Fields.sex, "male");
			user.token = item.optString(Fields.token);
			result.add(user);
		}
		return result;
	}

	public static JSONArray getJSONArray(List<LoginUserInfo> users) throws JSONException {
		JSONArray result = new JSONArray();
		for (LoginUserInfo user : users) {
			JSONObject item = new JSONObject();
			item.put(Fields.id, user.id);
			// put with a null value drops that key from the item, so reading it back through
			// getUsers yields the defaults above.
			item.put(Fields.name, user.name);
			item.put(Fields.sex, user.sex);
			item.put(Fields.token, user.token);
			result.put(item);
		}
		return result;
	}

	public class Fields {

		public Fields() {
		}

		private static final String id = "id";

		private static final String name = "name";

		private static final String sex = "sex";

		private static final String token = "token";
	}

}
