/*
 * Builds FQL query strings against the photo table and turns one returned JSON row into flat
 * public photo fields. Fields holds the column names, which Fqls joins into its select lists and
 * the constructor reads back as JSON keys, so a column added to a select must be parsed under the
 * same spelling. Like_Fields and Comment_Fields name the keys inside the nested like_info and
 * comment_info objects. The modified value is kept as a raw number and is converted to a Calendar
 * only when getModifyTime is called.
 */
package cmsp.fbphotos.common.fb.model;

import cmsp.fbphotos.common.dateTool;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("static-access")
public class FqlPhotoInfo
{
	/**
	 * The constants are static, so callers use them as Fields.x without an instance.
	 */
	public static class Fields
	{
	
		final FqlPhotoInfo info;
		
		public Fields(FqlPhotoInfo info) {
			this.info = info;
		}
		
		public static final String object_id = "object_id";
		
		public static final String caption = "caption";
		
		public static final String src = "src";
		
		public static final String owner = "owner";
		
		public static final String album_object_id = "album_object_id";
		
		public static final String link = "link";
		
		/**
		 * These are private, yet Fqls and the constructor can read them because nested members
		 * share access within the enclosing class.
		 */
		private static final String src_big = "src_big";
		private static final String src_big_width = "src_big_width";
		private static final String src_big_height = "src_big_height";
		
		public static final String modified = "modified";
		
		private static final String comment_info = "comment_info";
		
		private static final String like_info = "like_info";
		
	}
	
	private static class Comment_Fields
	{
		
		final FqlPhotoInfo info;
		
		private Comment_Fields(FqlPhotoInfo info) {
			this.info = info;
		}
		
		protected static final String comment_count = "comment_count";
		
	}
	
	private static class Like_Fields
	{
		final FqlPhotoInfo info;
		
		private Like_Fields(FqlPhotoInfo info) {
			this.info = info;
		}
		
		protected static final String like_count = "like_count";
		protected static final String user_likes = "user_likes";
	}
	
	public static class Fqls
	{
	
		/**
		 * The two select lists differ only in that the full one also fetches owner and
		 * album_object_id, which the constructor does not read.
		 */
		private static final String selectPhoto="select "+Fields.object_id+","+Fields.caption+","+Fields.src+","+Fields.link+","+Fields.src_big+","+Fields.src_big_width+","+Fields.src_big_height+","+Fields.modified+","+Fields.comment_info+","+Fields.like_info+" from photo";
		private static final String selectPhotoFullId="select "+Fields.object_id+","+Fields.caption+","+Fields.src+","+Fields.link+","+Fields.src_big+","+Fields.src_big_width+","+Fields.src_big_height+","+Fields.modified+","+Fields.comment_info+","+Fields.like_info+","+Fields.owner+","+Fields.album_object_id+" from photo";
		
		public static String getPhotoFullByPhotoId(String photo_id)
		{
			// The id goes into the query unquoted, as bare text after the equals sign.
			return String.format(selectPhotoFullId+" where "+Fields.object_id+"=%s", photo_id);
		}
		
		public static String getPhotoByAlbumId(String object_id,int offset,int limit)
		{
			// Locale.US keeps the %d digits ASCII whatever the default locale is. For example,
			// ("123", 20, 10) gives "... where album_object_id=123 order by modified desc limit
			// 20,10", which skips 20 rows and returns at most 10.
			return String.format(Locale.US,selectPhoto+" where "+Fields.album_object_id+"=%s order by "+Fields.modified+" desc limit %d,%d", object_id,offset,limit);
		}
		
		public static String getNewPhotoByAlbumId(String object_id,long modified,int offset,int limit)
		{
			// The order is ascending here, unlike the album listing, so pages run from the oldest
			// change after the given time. With modified 1000, only rows whose modified is above
			// 1000 match.
			return String.format(Locale.US,selectPhoto+" where "+Fields.album_object_id+"=%s and "+Fields.modified+">%d order by "+Fields.modified+" limit %d,%d", object_id,modified,offset,limit);
		}
		
		public static String getLastModifiedByUserId(String owner)
		{
			// Descending order with limit 0,1 yields at most one row, the newest modified value.
			return String.format("select "+Fields.modified+" from photo where "+Fields.owner+"=%s order by "+Fields.modified+" desc limit 0,1", owner);
		}
		
		public static String getLastModifiedByAlbumId(String album_object_id)
		{
			return String.format("select "+Fields.modified+" from photo where "+Fields.album_object_id+"=%s order by "+Fields.modified+" desc limit 0,1", album_object_id);
		}
		
		public static String getCaptionByPhotoId(String object_id)
		{
			return String.format("select "+Fields.caption+" from photo where "+Fields.object_id+"=%s", object_id);
		}
		
		public static String getIdByPhotoId(String object_id)
		{
			return String.format("select "+Fields.object_id+" from photo where "+Fields.object_id+"=%s", object_id);
		}
		
		public static String getLastPhotoUrlByAlbumId(String object_id)
		{
			return String.format("select "+Fields.src+" from photo where "+Fields.album_object_id+"=%s order by "+Fields.modified+" desc limit 0,1", object_id);
		}
		
	}
	
	//the id of the photo
	public String id;
	
	//photo download url
	public String source;
	
	public int width;
	
	public int height;
	
	//thumbnail download url
	public String icon;
	
	public String caption;
	
	public String link;
	
	public long modify = -1;
	
	public int comment_count;
	
	public int like_count;
	
	public boolean user_likes;
	
	/**
	 * Throws JSONException when object_id, src, link, src_big, src_big_width or src_big_height is
	 * absent; the remaining keys are optional and get defaults.
	 */
	public FqlPhotoInfo(JSONObject jsonObj) throws JSONException
	{
		id = jsonObj.getString(Fields.object_id);
		
		if(jsonObj.has(Fields.caption))
			caption = jsonObj.getString(Fields.caption);
		else caption = "";
		
		icon = jsonObj.getString(Fields.src);
		
		link = jsonObj.getString(Fields.link);
		
		source = jsonObj.getString(Fields.src_big);
		
		width =  jsonObj.getInt(Fields.src_big_width);
		
		height = jsonObj.getInt(Fields.src_big_height);
		
		// When modified is absent, modify keeps its -1 default, and getModifyTime passes that -1
		// on unchanged.
		if(jsonObj.has(Fields.modified))
			modify = jsonObj.getLong(Fields.modified);
		
		// A missing like_info, or a missing key inside it, gives zero likes and false.
		if(jsonObj.has(Fields.like_info))
		{
			JSONObject like_info = jsonObj.getJSONObject(Fields.like_info);
			
			if(like_info.has(Like_Fields.like_count))
				like_count = like_info.getInt(Like_Fields.like_count);
			else like_count = 0;
			
			if(like_info.has(Like_Fields.user_likes))
				user_likes = like_info.getBoolean(Like_Fields.user_likes);
			else user_likes = false;
		}
		else
		{
			like_count = 0;
			user_likes = false;
		}
		
		// Without comment_info, comment_count keeps Java's int default of 0.
		if(jsonObj.has(Fields.comment_info))
		{
			JSONObject comment_info = jsonObj.getJSONObject(Fields.comment_info);
			
			if(comment_info.has(Comment_Fields.comment_count))
				comment_count = comment_info.getInt(Comment_Fields.comment_count);
			else comment_count = 0;
		}
	}
	
	public Calendar getModifyTime()
	{
		return dateTool.getCalendarFromUnixTime(modify);
	}
	
}
