/*
 * Reads only a comment's id and builds paged FQL selects of comment ids, filtered either by a
 * photo's object_id or by a post_id.
 */
package cmsp.fbphotos.common.fb.model;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FqlCommentIdInfo {

	public String id;

	public static class Fqls {

		public static String getFqlByObjectId(String objectId, int offset, int limit) {
			return String.format(Locale.US, selectComment, Fields.object_id, objectId, offset,
					limit);
		}

		/**
		 * The post id is wrapped in single quotes while object ids go in bare; e.g. post "1_2"
		 * gives "where post_id='1_2'".
		 */
		public static String getFqlByPostId(String postId, int offset, int limit) {
			return String.format(Locale.US, selectComment, Fields.post_id, "'" + postId
					+ "'", offset, limit);

		}

		private static final String selectComment = "select " + Fields.id + " from comment where %s=%s limit %d,%d";
	}

	public FqlCommentIdInfo(JSONObject json) throws JSONException {
		id = json.getString(Fields.id);

	}

	public class Fields {

		public Fields() {
		}

		private static final String object_id = "object_id";

		private static final String post_id = "post_id";

		private static final String id = "id";
	}

}
