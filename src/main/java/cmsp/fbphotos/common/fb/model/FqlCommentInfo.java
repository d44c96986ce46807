/*
 * Holds one comment with its author's id, name and gender, built either by copying another
 * instance or from an fbCommentInfo plus a gender. Fqls builds an FQL multi-query with two named
 * parts: "comments", a paged comment select, and "userInfo", the author lookup from
 * FqlSubQueryUserInfo keyed on fromid against the "comments" result.
 */
package cmsp.fbphotos.common.fb.model;

import cmsp.fbphotos.common.dateTool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FqlCommentInfo {

	public String message;

	public String commentId;

	public int likeCount;

	public String fromId;

	public String fromName;

	public String fromGender;
	
	/**
	 * Seconds since the Unix epoch, matching the millisecond-to-second division in the
	 * fbCommentInfo constructor.
	 */
	public long createdTime;

	public Calendar getCreatedTime() {
		return dateTool.getCalendarFromUnixTime(createdTime);
	}

	public static class Fqls {

		public static final String queryName = "comments";

		/**
		 * The post id is wrapped in double quotes inside the where clause; getFqlByObjectId below
		 * inserts the object id bare.
		 */
		public static String getFqlByPostId(String objectId, int offset, int limit) {
			String userInfo = FqlSubQueryUserInfo.Fqls.getSelectUser("fromid", queryName);
			String fqlPostId = "post_id" + "=\"" + objectId + "\"";
			String fqlCommentInfo = String.format(Locale.US, selectComment, fqlPostId, offset,
					limit);
			String result = String.format(fqlQuery, queryName, fqlCommentInfo,
					"userInfo", userInfo);
			return result;
		}

		public static String getFqlByObjectId(String objectId, int offset, int limit) {
			String userInfo = FqlSubQueryUserInfo.Fqls.getSelectUser("fromid", queryName);
			String fqlPostId = "object_id" + "=" + objectId;
			String fqlCommentInfo = String.format(Locale.US, selectComment, fqlPostId, offset,
					limit);
			String result = String.format(fqlQuery, queryName, fqlCommentInfo,
					"userInfo", userInfo);
			return result;
		}

		private static final String selectComment = "select " + Fields.id + "," + Fields.fromid + ","
				+ Fields.text + "," + Fields.time + "," + Fields.likes + " from comment where %s limit %d,%d";

		/**
		 * Each query name is paired with its FQL text, giving a map such as {'comments':'select
		 * ...','userInfo':'...'}.
		 */
		private static final String fqlQuery = "{'%s':'%s','%s':'%s'}";
	}

	public FqlCommentInfo(FqlCommentInfo info) {
		this.commentId = info.commentId;
		this.fromId = info.fromId;
		this.fromName = info.fromName;
		this.fromGender = info.fromGender;
		this.message = info.message;
		this.createdTime = info.createdTime;
		this.likeCount = info.likeCount;
	}

	public FqlCommentInfo(fbCommentInfo info, String gender) {
		this.commentId = info.id;
		this.fromId = info.from_userId;
		this.fromName = info.from_userName;
		this.fromGender = gender;
		this.message = info.message;
		Date time =null;
		try
		{
		 // Parses created_time with the default-locale date-time format; on a ParseException the
		 // current time is used instead, so the constructor never fails on a bad date.
		 time = SimpleDateFormat.getDateTimeInstance().parse(info.created_time);
		}
		catch(ParseException e)
		{
			time = Calendar.getInstance().getTime();
			e.printStackTrace();
		}
		// Example: a parsed time of 1000500 ms is stored as 1000 seconds, dropping the sub-second
		// part.
		this.createdTime = time.getTime() / 1000;
		this.likeCount = info.like_count;

	}

	public FqlCommentInfo() {
	}

	public class Fields {

		public Fields() {
		}

		public static final String id = "id";

		public static final String fromid = "fromid";

		public static final String text = "text";

		public static final String time = "time";

		public static final String likes = "likes";
	}

}
