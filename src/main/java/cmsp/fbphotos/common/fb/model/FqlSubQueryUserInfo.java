/*
 * Builds the second step of an FQL multiquery, which fetches uid, name and sex for the user ids a
 * named earlier query returned, and parses its rows. getList keeps row order, and find looks up a
 * row by uid to pair it with the first query's results.
 */
package cmsp.fbphotos.common.fb.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FqlSubQueryUserInfo {

	private String uid;
	private String name;
	private String sex;

	public String getUserName() {
		return name;
	}

	public String getSex() {
		return sex;
	}

	public static class Fqls {

		/* multiquery 的第二段:取得前一段查詢結果中使用者的名稱與性別 */
		public static String getSelectUser(String idField, String queryName) {
			// Example: getSelectUser("owner", "photos") ends in "uid in (select owner from
			// #photos)"; the # refers to another query in the same multiquery.
			return String.format(selectUser, idField, queryName);
		}

		private static final String selectUser = "select " + Fields.uid + "," + Fields.name + ","
				+ Fields.sex + " from user where " + Fields.uid + " in (select %s from #%s)";
	}

	private FqlSubQueryUserInfo(JSONObject json) throws JSONException {
		uid = json.getString(Fields.uid);
		name = json.getString(Fields.name);
		// uid and name are required and getString throws without them; a missing or null sex
		// becomes "male".
		if (json.has(Fields.sex) && !json.isNull(Fields.sex)) {
			sex = json.getString(Fields.sex);
		} else {
			sex = "male";
		}
	}

	public static List<FqlSubQueryUserInfo> getList(JSONArray queryResults) throws JSONException {
		List<FqlSubQueryUserInfo> result = new ArrayList<FqlSubQueryUserInfo>();
		for (int i = 0; i < queryResults.length(); i++) {
			result.add(new FqlSubQueryUserInfo(queryResults.getJSONObject(i)));
		}
		return result;
	}

	/**
	 * Returns the first index whose uid equals the argument, or -1 for no match, an empty list or
	 * a null uid.
	 */
	public static int find(String uid, List<FqlSubQueryUserInfo> infos) {
		for (int i = 0; i < infos.size(); i++) {
			if (infos.get(i).uid.equals(uid))
				return i;
		}
		return -1;
	}

	public class Fields {

		public Fields() {
		}

		private static final String uid = "uid";

		private static final String name = "name";

		private static final String sex = "sex";
	}

}
