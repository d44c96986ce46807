/*
 * Holds the logged-in user's profile, reads it through the FqlUserInfo JSON constructor, and
 * supplies the fixed FQL select on uid=me().
 */
package cmsp.fbphotos.common.fb.model;

import org.json.JSONException;
import org.json.JSONObject;

public class FqlMeInfo extends FqlUserInfo {

	/**
	 * Writes back only uid, name, first_name, last_name and sex, not the is_app_user, devices or
	 * mutual_friend_count columns the query also selects.
	 */
	public JSONObject getJSONObject() throws JSONException {
		JSONObject result = new JSONObject();
		result.put("uid", getId());
		result.put("name",getName());
		result.put("first_name", getFirstName());
		result.put("last_name", getLastName());
		result.put("sex",getSex());
		return result;
	}

	public static class Fqls {

		public static String getSelectByMe() {
			return selectMe;
		}

		private static final String selectMe = "select uid,name,first_name,last_name,sex,is_app_user,devices,mutual_friend_count from user where uid=me()";
	}

	public FqlMeInfo(JSONObject json) throws JSONException {
		super(json);
	}

}
