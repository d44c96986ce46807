/*
 * Holds like and comment totals for one photo, read from the nested like_info and comment_info
 * objects of an FQL photo row. Fqls builds the select by photo id or a page by album id from the
 * names in Fields, and the constructor reads those same names plus the nested keys in Like_Fields
 * and Comment_Fields.
 */
package cmsp.fbphotos.common.fb.model;

import org.json.JSONException;
import org.json.JSONObject;

public class FqlPhotoCommentAndLikeInfo {

	public String object_id;
	
	public String album_object_id;
	
	/*
	 * like_count:总共被赞过的次数
	 */
	public int like_count;
	
	/*
	 * (boolean) 使用权的用户是否赞过这张相片
	 */
	public boolean user_likes;
	/*
	 *  * count:总共被评论过的次数
	 */
	public int comment_count;
	
	/**
	 * object_id and album_object_id are required and throw JSONException when absent; every count
	 * defaults to 0 and user_likes to false when its object or key is missing.
	 */
	public FqlPhotoCommentAndLikeInfo(JSONObject json) throws JSONException {
		object_id = json.getString(Fields.object_id);
		album_object_id = json.getString(Fields.album_object_id);
		// A row whose like_info object has only like_count still gets user_likes set to false,
		// because each nested key is checked on its own.
		if (json.has(Fields.like_info))
		{
			JSONObject LikeInfo = json.getJSONObject(Fields.like_info);
			if (LikeInfo.has(Like_Fields.like_count))
			{
				like_count = LikeInfo.getInt(Like_Fields.like_count);
			}
			else
			{
				like_count = 0;
			}
			if (LikeInfo.has(Like_Fields.user_likes))
			{
				user_likes = LikeInfo.getBoolean(Like_Fields.user_likes);
			}
			else
			{
				user_likes = false;
			}
		}
		else
		{
			like_count = 0;
			user_likes = false;
		}
		
		if (json.has(Fields.comment_info))
		{
			JSONObject CommentInfo = json.getJSONObject(Fields.comment_info);
			if (CommentInfo.has(Comment_Fields.comment_count))
			{
				comment_count = CommentInfo.getInt(Comment_Fields.comment_count);
			}
			else
			{
				comment_count = 0;
			}
		}
		else
		{
			comment_count = 0;
		}
	}


	public static class Fqls {

		public static String getSelectByPhotoId(String object_id) {
			return String.format(selectPhoto + " where object_id=%s",
					object_id);
		}

		/**
		 * Example: album "7", offset 0, limit 50 gives "select
		 * album_object_id,object_id,comment_info,like_info from photo where album_object_id=7
		 * order by modified limit 0,50".
		 */
		public static String getSelectByAlbumId(String object_id, int offset, int limit) {
			return String.format(selectPhoto + " where album_object_id=%s order by modified limit %d,%d",
					object_id, offset, limit);
		}

		private static final String selectPhoto = 
					"select " + Fields.album_object_id + "," + Fields.object_id + ","
							+ Fields.comment_info + "," + Fields.like_info + " from photo";

	}

	public class Fields {

		public Fields() {
		}

		/* Photo的外部编号 */
		private static final String object_id = "object_id";
		/* Photo代表的相簿，这里是相簿的外部编号 */
		private static final String album_object_id = "album_object_id";
		/*like_info存取的是赞的资讯，包含了总 */
		private static final String like_info = "like_info";
		/*comment_info存取的是评论的资讯，包含了评论数 */
		private static final String comment_info = "comment_info";

	}
	
	/*like_info存取的是赞的资讯，包含了总 count:总共被赞过的次数*/
	class Like_Fields {

		private Like_Fields() {
		}

		protected static final String like_count = "like_count";
		/* (boolean) 使用权的用户是否赞过这张相片?? */
		protected static final String user_likes = "user_likes";
	}

	class Comment_Fields {

		private Comment_Fields() {
		}

		protected static final String comment_count = "comment_count";
	}

}
