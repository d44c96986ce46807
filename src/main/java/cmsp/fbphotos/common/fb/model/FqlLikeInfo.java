/*
 * Holds one user who liked a post or photo, and builds FQL multi-queries pairing a "likes" select
 * with a "userInfo" author lookup keyed on user_id. The "UserLike" builders check whether the
 * logged-in user liked the item; the paged "Like" builders list everyone else who did. Every
 * builder reads the logged-in user's id through Common.getFacebook(), so a login user must exist
 * before any query is built.
 */
package cmsp.fbphotos.common.fb.model;

import cmsp.fbphotos.common.Common;

import java.util.Locale;

public class FqlLikeInfo {

	public String user_id;
	
	public String name;
	
	public String gender;

	public static class Fqls {

		public static final String queryName = "likes";

		/**
		 * For post "1_2" and login id 5 the inner query is select user_id from like where
		 * post_id="1_2" and user_id=5, so it yields a row only when that user liked the post.
		 */
		public static String getUserLikeByPostId(String objectId) {
			String userInfo = FqlSubQueryUserInfo.Fqls.getSelectUser(Fields.user_id, queryName);
			String fqlPostId = "post_id" + "=\"" + objectId + "\"";
			String fqlCommentInfo = String.format(fqlUserLike, fqlPostId, Common.getFacebook().getLoginUser().getId());
			String result = String.format(fqlQuery, queryName, fqlCommentInfo,
					"userInfo", userInfo);
			return result;
		}

		/**
		 * Uses "<>" on the logged-in user's id, so the paged list leaves out the current user, who
		 * is checked separately by getUserLikeByPostId.
		 */
		public static String getLikeByPostId(String objectId, int offset, int limit) {
			String userInfo = FqlSubQueryUserInfo.Fqls.getSelectUser(Fields.user_id, queryName);
			String fqlPostId = "post_id" + "=\"" + objectId + "\"";
			String fqlCommentInfo = String.format(Locale.US, fqlLike, fqlPostId, Common.getFacebook().getLoginUser().getId(), offset,
					limit);
			String result = String.format(fqlQuery, queryName, fqlCommentInfo,
					"userInfo", userInfo);
			return result;
		}
		
		/**
		 * Same check as getUserLikeByPostId, but the object id goes into the where clause bare
		 * rather than quoted.
		 */
		public static String getUserLikeByObjectId(String objectId) {
			String userInfo = FqlSubQueryUserInfo.Fqls.getSelectUser(Fields.user_id, queryName);
			String fqlPostId = "object_id" + "=" + objectId;
			String fqlCommentInfo = String.format(fqlUserLike, fqlPostId, Common.getFacebook().getLoginUser().getId());
			String result = String.format(fqlQuery, queryName, fqlCommentInfo,
					"userInfo", userInfo);
			return result;
		}
		
		/**
		 * Same paged listing as getLikeByPostId, filtered by an unquoted object_id.
		 */
		public static String getLikeByObjectId(String objectId, int offset, int limit) {
			String userInfo = FqlSubQueryUserInfo.Fqls.getSelectUser(Fields.user_id, queryName);
			String fqlPostId = "object_id" + "=" + objectId;
			String fqlCommentInfo = String.format(Locale.US, fqlLike, fqlPostId, Common.getFacebook().getLoginUser().getId(), offset,
					limit);
			String result = String.format(fqlQuery, queryName, fqlCommentInfo,
					"userInfo", userInfo);
			return result;
		}

		private static final String fqlQuery = "{'%s':'%s','%s':'%s'}";
		private static final String fqlUserLike = "select " + Fields.user_id + " from like where %s and "
				+ Fields.user_id + "=%s";

		private static final String fqlLike = "select " + Fields.user_id + " from like where %s and "
				+ Fields.user_id + "<>%s limit %d,%d";
	}

	public FqlLikeInfo(FqlLikeInfo info) {
		this.user_id = info.user_id;
		this.name = info.name;
		this.gender = info.gender;
	}

	public FqlLikeInfo() {
	}

	public static class Fields {

		public static final String user_id = "user_id";
	}

}
