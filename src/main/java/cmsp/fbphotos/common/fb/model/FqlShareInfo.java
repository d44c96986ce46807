/*
 * Builds FQL queries on the stream table and parses one returned post, including an optional
 * attachment, into flat public fields. The constructor reads the top-level text, like and comment
 * data, then inspects attachment. An fb_object_type of photo or video routes to setFacebookShare.
 * An attachment lacking that key is marked as an unknown source and, when its first media item has
 * type video, is handed to setOtherVideoShare. The private nested classes only name JSON keys,
 * nested to mirror the path where each key sits, such as attachment.media[0].photo.images. String
 * fields other than post_id start as empty strings, so parts that are never parsed do not read as
 * null.
 */
package cmsp.fbphotos.common.fb.model;

import cmsp.fbphotos.common.dateTool;

import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("static-access")
public class FqlShareInfo {

	public static class Fqls
	{
		/**
		 * Post ids are quoted as strings in both where clauses built from this select.
		 */
		private static final String selectShare="select "+Fields.post_id+","+Fields.comment_info+","+Fields.like_info+","+Fields.created_time+","+Fields.description+","+Fields.message+","+Fields.attachment+" from stream";
		private static final String selectByPostId=selectShare+" where "+Fields.post_id+"='%s'";
		private static final String selectByPostIds=selectShare+" where "+Fields.post_id+" IN(%s)";
		
		public static String getFqlByPostId(String post_id)
		{
			return String.format(selectByPostId, post_id);
		}
		
		public static String getFqlByPostId(List<String> post_ids)
		{
			// Each id is wrapped in quotes and followed by a comma, and substring then drops the
			// final comma. For example, ["1_2", "3_4"] gives "post_id IN('1_2','3_4')". An empty
			// list leaves the string empty, so substring(0,-1) throws
			// StringIndexOutOfBoundsException; callers must pass at least one id.
			String post_id_str="";
			for(String str:post_ids)
			{
				post_id_str+="'"+str+"',";
			}
			
			return String.format(selectByPostIds, post_id_str.substring(0,post_id_str.length()-1));
		}
	
	}
	
	public static class AttachmentType
	{

		final FqlShareInfo info;
		
		public AttachmentType(FqlShareInfo info) {
			this.info = info;
		}
		
		/**
		 * mediaType holds one of these values; UNKNOWN remains whenever no photo or video
		 * attachment is recognised.
		 */
		public static final int PHOTO = 1;
		
		public static final int VIDEO = 2;
		
		public static final int UNKNOWN = 3;
		
	}
	
	public static class SOURCE_TYPE
	{
		/**
		 * sourceType stays facebook unless the attachment has no fb_object_type.
		 */
		public static final int facebook = 0;
		public static final int unknown = 1;
		
		final FqlShareInfo info;
		
		public SOURCE_TYPE(FqlShareInfo info) {
			this.info = info;
		}
	}
	
	public static class Fields
	{
	
		final FqlShareInfo info;
		
		public Fields(FqlShareInfo info) {
			this.info = info;
		}
		
		public static final String post_id = "post_id";
		
		public static final String created_time = "created_time";
		
		public static final String message = "message";
		
		public static final String description = "description";
		
		public static final String attachment = "attachment";
		
		protected static final String fb_object_type = "fb_object_type";
		
		public static final String comment_info = "comment_info";
	
		public static final String like_info = "like_info";
		
	}
	
	private static class Comment_Fields
	{
		final FqlShareInfo info;
		
		private Comment_Fields(FqlShareInfo info) {
			this.info = info;
		}
		
		private static final String comment_count = "comment_count";
	}
	
	private static class Like_Fields
	{
		final FqlShareInfo info;
		
		private Like_Fields(FqlShareInfo info) {
			this.info = info;
		}
		
		private static final String like_count = "like_count";
		private static final String user_likes = "user_likes";
	}
	
	private static class Attachment_Fields
	{
		final FqlShareInfo info;
		
		private Attachment_Fields(FqlShareInfo info) {
			this.info = info;
		}
		
		private static final String caption = "caption";
		
		private static final String description = "description";
		
		private static final String name = "name";
	}

	private static class Media_Fields
	{
		final FqlShareInfo info;
		
		private Media_Fields(FqlShareInfo info) {
			this.info = info;
		}
		
		private static final String propertyName = "media";
		
		private static final String src = "src";
    	
    	private static final String href = "href";
	}

	private static class Attachment_Photo_Fields
	{
		final FqlShareInfo info;
		
		private Attachment_Photo_Fields(FqlShareInfo info) {
			this.info = info;
		}
		
		private static final String typeName = "photo";
		
		/**
		 * The nesting follows the JSON path media[0].photo.images[], and width and height are read
		 * from each image entry.
		 */
		private static class Media_Fields
		{
			final Attachment_Photo_Fields fields;
			
			private Media_Fields(
					Attachment_Photo_Fields fields) {
				this.fields = fields;
			}
			
			private static class Photo_Fields
			{
				final Media_Fields fields;

				private Photo_Fields(
						Media_Fields fields) {
					this.fields = fields;
				}
				
				private static final String propertyName = "photo";
				
				private static class Image_Fields
				{
					final Photo_Fields fields;

					private Image_Fields(Photo_Fields fields) {
						this.fields = fields;
					}
					
					private static final String propertyName = "images";
					
					private static final String width = "width";
			    	private static final String height = "height";	
				}
			}
		}
	}
	
	private static class Attachment_Video_Fields
	{
	
		final FqlShareInfo info;

		private Attachment_Video_Fields(FqlShareInfo info) {
			this.info = info;
		}
		
		private static final String typeName = "video";
		
		private static class Media_Fields
		{

			final Attachment_Video_Fields fields;

			private Media_Fields(Attachment_Video_Fields fields) {
				this.fields = fields;
			}
			
			private static class Video_Fields
			{

				final Media_Fields fields;

				private Video_Fields(Media_Fields fields) {
					this.fields = fields;
				}
				
				private static final String propertyName = "video";
				
				private static final String source_url = "source_url";
			}
		}
		
		/**
		 * properties is an array of name/text pairs on the attachment itself, not inside media;
		 * the entry named Length supplies videoLength.
		 */
		private static class Properties_Fields
		{
			final Attachment_Video_Fields fields;
			
			private Properties_Fields(
					Attachment_Video_Fields fields) {
				this.fields = fields;
			}
			
			private static final String propertyName = "properties";
			private static final String name = "name";
	    	private static final String text = "text";
	    	
	    	private static final String Length = "Length";
		}
	}
	
	/**
	 * Keys for attachments without fb_object_type, where the first media item states its own type
	 * and links.
	 */
	private static class Media_Other_Fields
	{
	
		final FqlShareInfo info;

		private Media_Other_Fields(FqlShareInfo info) {
			this.info = info;
		}
		
		private static final String type = "type";
		
		private static final String href = "href";
		
		private static class Video_Fields
		{

			final Media_Other_Fields fields;

			private Video_Fields(Media_Other_Fields fields) {
				this.fields = fields;
			}
			
			private static final String propertyName = "video";
			
			private static final String href = "href";
			
			private static final String source_url = "source_url";
			
			private static final String src = "src";
			
			private static final String display_url = "display_url";
		}
		
	}
	
	//the id of the post
	public String post_id;
	
	public long created_time = -1;
	
	public String href="";
	
	public String description="";
	
	public String message="";
	
	public String imageSource="";
	
	public String attachmentName="";
	
	public String attachmentCaption="";
	
	public String attachmentDescription="";
	
	public int like_count;
	
	public boolean user_likes;
	
	public int comment_count;
	
	public int sourceType=SOURCE_TYPE.facebook;
 
	public int mediaType;
	
	public String videoSource = "";
	
	public String videoLength = "";

	public FqlShareInfo(JSONObject jsonObj) throws JSONException	
	{
		post_id = jsonObj.getString(Fields.post_id);
		
		if(jsonObj.has(Fields.created_time))
			created_time = jsonObj.getLong(Fields.created_time);
		
		// Checking has and isNull together treats an explicit JSON null the same as a missing key,
		// which leaves an empty string.
		if(jsonObj.has(Fields.message) && !jsonObj.isNull(Fields.message))
			message = jsonObj.getString(Fields.message);
		else message = "";
		
		if(jsonObj.has(Fields.description) && !jsonObj.isNull(Fields.description))
			description = jsonObj.getString(Fields.description);
		else description = "";
		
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
		
		// This is set before the attachment checks, so every exit without a recognised type leaves
		// UNKNOWN. That includes a post with no attachment and an fb_object_type other than photo
		// or video.
		mediaType = AttachmentType.UNKNOWN;
		
		if(!jsonObj.has(Fields.attachment))
			return ;
		
		JSONObject attachment = jsonObj.getJSONObject(Fields.attachment);
		
		if(attachment.has(Fields.fb_object_type))
		{
			String type = attachment.getString(Fields.fb_object_type);
			
			if(type.equals(Attachment_Photo_Fields.typeName) || type.equals(Attachment_Video_Fields.typeName))
			{
				setFacebookShare(type,attachment);
			}
		}
		else
		{
			sourceType = SOURCE_TYPE.unknown;
			
			// getJSONArray and getJSONObject(0) throw JSONException if media is missing or empty,
			// and that fails the whole constructor.
			JSONObject media = attachment.getJSONArray(Media_Fields.propertyName).getJSONObject(0);
			
			if(media.has(Media_Other_Fields.type))
			{
				String type = media.getString(Media_Other_Fields.type);
				
				if(type.equals(Media_Other_Fields.Video_Fields.propertyName))
				{
					setOtherVideoShare(attachment);
				}
			}
		}
	}
	
	private void setFacebookShare(String type,JSONObject attachment) throws JSONException
	{
		// Requires media[0] with src and href. The name, caption and description keys are optional
		// and keep their empty defaults.
		JSONObject media = attachment.getJSONArray(Media_Fields.propertyName).getJSONObject(0);

		// The replace below swaps every occurrence, so .../x_s.jpg becomes .../x_n.jpg, and a url
		// without _s.jpg passes through unchanged.
		imageSource = media.getString(Media_Fields.src);
    	
    	// switch the small preview image url to the normal-size image
    	imageSource = imageSource.replace("_s.jpg", "_n.jpg");
    	
    	href = media.getString(Media_Fields.href);
    	
    	if(attachment.has(Attachment_Fields.name) && !attachment.isNull(Attachment_Fields.name))
    		attachmentName = attachment.getString(Attachment_Fields.name);
		
		if(attachment.has(Attachment_Fields.caption) && !attachment.isNull(Attachment_Fields.caption))
    		attachmentCaption = attachment.getString(Attachment_Fields.caption);
		
		if(attachment.has(Attachment_Fields.description) && !attachment.isNull(Attachment_Fields.description))
			attachmentDescription = attachment.getString(Attachment_Fields.description);
    	
		if(type.equals(Attachment_Photo_Fields.typeName))
    	{
    		mediaType = AttachmentType.PHOTO;
    		
    		// Photo shares require media.photo, while photo.images is optional.
    		JSONObject photo = media.getJSONObject(Attachment_Photo_Fields.Media_Fields.Photo_Fields.propertyName);

    		JSONArray imageList = null;
    		JSONObject img_i = null;
    		JSONObject maxImg = null;

    		if(photo.has(Attachment_Photo_Fields.Media_Fields.Photo_Fields.Image_Fields.propertyName))
    		{
    			imageList = photo.getJSONArray(Attachment_Photo_Fields.Media_Fields.Photo_Fields.Image_Fields.propertyName);

        		// Keeps the image with the largest width times height; on a tie the earlier image
        		// stays. For 130x100 followed by 720x540, the areas are 13000 and 388800, so the
        		// second becomes maxImg.
        		for(int i=0;i<imageList.length();i++)
        		{
        			img_i = imageList.getJSONObject(i);

        			if(maxImg != null)
        			{
        				int w_max = maxImg.getInt(Attachment_Photo_Fields.Media_Fields.Photo_Fields.Image_Fields.width);
        				int h_max = maxImg.getInt(Attachment_Photo_Fields.Media_Fields.Photo_Fields.Image_Fields.height);

        				int w_now = img_i.getInt(Attachment_Photo_Fields.Media_Fields.Photo_Fields.Image_Fields.width);
        				int h_new = img_i.getInt(Attachment_Photo_Fields.Media_Fields.Photo_Fields.Image_Fields.height);

        				if(w_now*h_new>w_max*h_max)
        					maxImg = img_i;
        			}
        			else maxImg = img_i;
        		}
    		}
    	}
    	else
    	{
    		mediaType = AttachmentType.VIDEO;
        	
    		// Video shares need media.video.source_url and an attachment-level properties array;
    		// if either is missing, JSONException is thrown.
    		JSONObject video = media.getJSONObject(Attachment_Video_Fields.Media_Fields.Video_Fields.propertyName);
        	
    		videoSource = video.getString(Attachment_Video_Fields.Media_Fields.Video_Fields.source_url);
    		
    		JSONArray properties = attachment.getJSONArray(Attachment_Video_Fields.Properties_Fields.propertyName);
    		
    		// Every entry is checked, so if several are named Length the last one's text wins;
    		// with none, videoLength stays empty.
    		for(int i=0;i<properties.length();i++)
    		{
    			JSONObject property_i = properties.getJSONObject(i);
    			
    			if(property_i.getString(Attachment_Video_Fields.Properties_Fields.name).equals(Attachment_Video_Fields.Properties_Fields.Length))
    			{
    				videoLength = property_i.getString(Attachment_Video_Fields.Properties_Fields.text);
    			}
    		}
    	}
	}
	
	private void setOtherVideoShare(JSONObject attachment) throws JSONException
	{
		// media[0] must exist, carry src and contain a video object, or a JSONException ends
		// parsing.
		JSONObject media = attachment.getJSONArray(Media_Fields.propertyName).getJSONObject(0);
		
		if(attachment.has(Attachment_Fields.name) && !attachment.isNull(Attachment_Fields.name))
    		attachmentName = attachment.getString(Attachment_Fields.name);
		
		if(attachment.has(Attachment_Fields.caption) && !attachment.isNull(Attachment_Fields.caption))
    		attachmentCaption = attachment.getString(Attachment_Fields.caption);
		
		if(attachment.has(Attachment_Fields.description) && !attachment.isNull(Attachment_Fields.description))
			attachmentDescription = attachment.getString(Attachment_Fields.description);
		
		imageSource = media.getString(Media_Fields.src);
		
		mediaType = AttachmentType.VIDEO;
		
		JSONObject video = media.getJSONObject(Media_Other_Fields.Video_Fields.propertyName);
		
		// The link sources are tried in this order: media.href, then video.display_url, then
		// video.source_url. Each later source applies only while videoSource is still empty, and
		// each also overwrites href. The "" field default is what lets the first fallback fire
		// when media has no href or an empty one.
		if(media.has(Media_Other_Fields.Video_Fields.href))
		{
			videoSource = media.getString(Media_Other_Fields.Video_Fields.href);
			
			href = media.getString(Media_Other_Fields.Video_Fields.href);
		}
		else if(media.has(Media_Other_Fields.Video_Fields.href))
		{
			videoSource = media.getString(Media_Other_Fields.Video_Fields.href);
			
			href = media.getString(Media_Other_Fields.Video_Fields.href);
		}
		
		if((videoSource==null || videoSource.equals("")) && video.has(Media_Other_Fields.Video_Fields.display_url))
		{
			videoSource = video.getString(Media_Other_Fields.Video_Fields.display_url);
			
			href = video.getString(Media_Other_Fields.Video_Fields.display_url);
		}
		
		if((videoSource==null || videoSource.equals("")) && video.has(Media_Other_Fields.Video_Fields.source_url))
		{
			videoSource = video.getString(Media_Other_Fields.Video_Fields.source_url);
			
			href = video.getString(Media_Other_Fields.Video_Fields.source_url);
		}
		
		// Always reset to empty, since this path reads no length property.
		videoLength = "";
	}
	
	public Calendar getCreatedTime()
	{
		// created_time is -1 here when the post lacked that key.
		return dateTool.getCalendarFromUnixTime(created_time);
	}
	
}
