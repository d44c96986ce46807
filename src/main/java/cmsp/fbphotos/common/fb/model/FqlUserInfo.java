/*
 * Queries the current user's friends through FQL and parses each result row into a friend profile.
 * Fqls.getFriends builds the paged query. Its selected columns are the keys the constructor reads
 * back, so a column added to selectUser needs a matching read in the constructor.
 */
package cmsp.fbphotos.common.fb.model;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FqlUserInfo {

	private String id;
	private String name;
	private String first_name;
	private String last_name;
	/* male / female */
	private String sex;
	/* 是否有 Android 裝置 */
	private boolean haveAndroid;
	/* 是否已安裝本程式 */
	private boolean installed;
	private int mutual_friend_count;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getFirstName() {
		return first_name;
	}

	public String getLastName() {
		return last_name;
	}

	public String getSex() {
		return sex;
	}

	public boolean getHaveAndroid() {
		return haveAndroid;
	}

	public boolean getInstalled() {
		return installed;
	}

	public int getMutualFriendCount() {
		return mutual_friend_count;
	}

	public static class Fqls {

		/**
		 * offset and limit fill "limit offset,count"; for example, getFriends(100, 50) asks for
		 * rows 100 to 149. Locale.US keeps the digits ASCII whatever the device locale.
		 */
		public static String getFriends(int offset, int limit) {
			return String.format(Locale.US, selectUser
					+ " where uid in (select uid2 from friend where uid1=me()) limit %d,%d",
					offset, limit);
		}

		private static final String selectUser = "select " + Fields.uid + "," + Fields.name + ","
				+ Fields.first_name + "," + Fields.last_name + "," + Fields.sex + ","
				+ Fields.is_app_user + "," + Fields.devices + "," + Fields.mutual_friend_count
				+ " from user";
	}

	public FqlUserInfo(JSONObject json) throws JSONException {
		id = json.getString(Fields.uid);
		name = json.getString(Fields.name);
		first_name = json.optString(Fields.first_name);
		last_name = json.optString(Fields.last_name);
		// Only uid and name are required; a missing or null sex becomes "male", and missing names,
		// app flag and count become "", false and 0.
		if (json.has(Fields.sex) && !json.isNull(Fields.sex)) {
			sex = json.getString(Fields.sex);
		} else {
			sex = "male";
		}
		installed = json.optBoolean(Fields.is_app_user, false);
		haveAndroid = false;
		// haveAndroid becomes true when any devices entry has os exactly "Android"; the loop stops
		// at the first match, and a missing array leaves it false.
		JSONArray devices = json.optJSONArray(Fields.devices);
		if (devices != null) {
			for (int i = 0; i < devices.length(); i++) {
				if ("Android".equals(devices.getJSONObject(i).optString(Fields.os))) {
					haveAndroid = true;
					break;
				}
			}
		}
		mutual_friend_count = json.optInt(Fields.mutual_friend_count, 0);
	}

	public class Fields {

		public Fields() {
		}

		private static final String uid = "uid";

		private static final String name = "name";

		private static final String first_name = "first_name";

		private static final String last_name = "last_name";

		private static final String sex = "sex";

		private static final String is_app_user = "is_app_user";

		private static final String devices = "devices";

		private static final String os = "os";

		private static final String mutual_friend_count = "mutual_friend_count";
	}

}
