/*
 * Holds one video row read from FQL and builds the queries that fetch it, either one owner's
 * videos newest first in pages or a single video by vid. The select list and the constructor share
 * the Fields keys, and every field but vid has a default, so partial rows still parse.
 */
package cmsp.fbphotos.common.fb.model;

import cmsp.fbphotos.common.dateTool;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FqlVideoInfo {

	/* Video的编号 */
	public String vid;
	public String title;
	public String description;
	public String thumbnail_link;
	public String link;
	public String src;
	public String src_hq;
	/* 影片长度(秒) */
	public int length;

	public long created_time;

	public Calendar getCreateTime() {
		Calendar result = dateTool.getCalendarFromUnixTime(created_time);
		return result;
	}

	public static class Fqls {

		/**
		 * userId and vid are inserted unquoted as numeric literals; for example, ("42", 0, 25)
		 * yields "where owner=42 order by created_time desc limit 0,25".
		 */
		public static String getSelectByOwnerId(String userId, int offset, int limit) {
			return String.format(Locale.US, selectVideo
					+ " where owner=%s order by created_time desc limit %d,%d",
					userId, offset, limit);
		}

		public static String getSelectIdByVideoId(String vid) {
			return String.format(Locale.US, selectVideo + " where vid=%s", vid);
		}

		private static final String selectVideo = "select " + Fields.vid + "," + Fields.title
				+ "," + Fields.description + "," + Fields.created_time + "," + Fields.length
				+ "," + Fields.thumbnail_link + "," + Fields.link + "," + Fields.src + ","
				+ Fields.src_hq + " from video";

	}

	public FqlVideoInfo(JSONObject json) throws JSONException {
		vid = json.getString(Fields.vid);
		if (json.has(Fields.title) && !json.isNull(Fields.title)) {
			title = json.getString(Fields.title);
		} else {
			title = "";
		}
		if (json.has(Fields.description) && !json.isNull(Fields.description)) {
			description = json.getString(Fields.description);
		} else {
			description = "";
		}
		// A row without created_time keeps 0, which getCreateTime passes to dateTool as unix time
		// 0.
		if (json.has(Fields.created_time)) {
			created_time = json.getLong(Fields.created_time);
		} else {
			created_time = 0;
		}
		if (json.has(Fields.length)) {
			// length is read as a double and truncated toward zero, so 61.9 seconds becomes 61.
			length = (int) json.getDouble(Fields.length);
		} else {
			length = 0;
		}
		// optString gives "" for any absent link field.
		thumbnail_link = json.optString(Fields.thumbnail_link);
		link = json.optString(Fields.link);
		src = json.optString(Fields.src);
		src_hq = json.optString(Fields.src_hq);
	}

	public class Fields {

		public Fields() {
		}

		private static final String vid = "vid";

		private static final String title = "title";

		private static final String description = "description";

		private static final String created_time = "created_time";

		private static final String length = "length";

		private static final String thumbnail_link = "thumbnail_link";

		private static final String link = "link";

		private static final String src = "src";

		private static final String src_hq = "src_hq";
	}

}
