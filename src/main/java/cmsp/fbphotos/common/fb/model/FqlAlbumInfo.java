/*
 * Represents one row of the FQL album table and builds the query that pages through a user's
 * albums. Fqls assembles the select from the column names in Fields, and the JSON constructor
 * reads the same names back from each result row, so renaming a column in Fields changes both
 * sides together.
 */
package cmsp.fbphotos.common.fb.model;

import cmsp.fbphotos.common.dateTool;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FqlAlbumInfo {

	/* Album的外部编号 */
	public String object_id;
	/* Album的名称 */
	public String name;
	/* Album內有幾张相片 */
	public int photo_count;
	/* 封面照片ID */
	public String cover_photo;

	/**
	 * Unix time read from the "modified" column, turned into a Calendar by getUpdateTime; it is -1
	 * when the row lacks the column.
	 */
	public long modified;

	/*
	 * Profile:头像相簿 * wall:墙上照片 * mobile:行动装置上传的照片 * normal:使用者自行上传的相簿 * Album的相簿分类
	 */
	public String type;

	public Calendar getUpdateTime() {
		Calendar result = dateTool.getCalendarFromUnixTime(modified);
		return result;
	}

	public static class Fqls {

		/**
		 * Example: userId "123", modified 0, offset 0, limit 25 gives "select
		 * object_id,name,photo_count,cover_object_id,type,modified from album where owner=123 and
		 * modified>0 order by modified desc limit 0,25"; Locale.US keeps the numbers in ASCII
		 * digits.
		 */
		public static String getSelectByUserId(String userId, long modified, int offset, int limit) {
			return String.format(Locale.US, selectAlbum
					+ " where owner=%s and modified>%d order by modified desc limit %d,%d",
					userId, modified, offset, limit);
		}

		private static final String selectAlbum = "select " + Fields.object_id + "," + Fields.name
				+ "," + Fields.photo_count + "," + Fields.cover_object_id + "," + Fields.type
				+ ","
				+ Fields.modified + " from album";

	}

	/**
	 * Only object_id is required, since getString throws JSONException when it is absent; other
	 * columns fall back to "", "normal", null, 0 and -1.
	 */
	public FqlAlbumInfo(JSONObject json) throws JSONException {
		object_id = json.getString(Fields.object_id);
		if (json.has(Fields.name)) {
			name = json.getString(Fields.name);
		} else {
			name = "";
		}
		if (json.has(Fields.type)) {
			type = json.getString(Fields.type);
		} else {
			type = "normal";
		}
		if (json.has(Fields.cover_object_id)) {
			cover_photo = json.getString(Fields.cover_object_id);
		} else {
			cover_photo = null;
		}
		if (json.has(Fields.photo_count)) {
			photo_count = json.getInt(Fields.photo_count);
		} else {
			photo_count = 0;
		}
		if (json.has(Fields.modified)) {
			modified = json.getLong(Fields.modified);
		} else {
			modified = -1;
		}

	}

	public class Fields {

		public Fields() {
		}

		private static final String object_id = "object_id";

		private static final String name = "name";

		private static final String type = "type";

		private static final String cover_object_id = "cover_object_id";

		private static final String modified = "modified";

		private static final String photo_count = "photo_count";
	}

	public static final String COVER_PHOTO_PICTURE = "picture";

}
