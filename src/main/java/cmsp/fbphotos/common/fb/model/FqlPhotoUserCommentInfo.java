/*
 * Builds FQL queries on the comment table and holds one returned row: the commented object's id
 * and the comment time.
 */
package cmsp.fbphotos.common.fb.model;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FqlPhotoUserCommentInfo
{
	public static class Fields
	{
		final FqlPhotoUserCommentInfo info;
		
		public Fields(FqlPhotoUserCommentInfo info) {
			this.info = info;
		}
		
		private static final String object_id = "object_id";
		
		private static final String time = "time";
		
	}

	public static class Fqls 
	{
		private static final String photoFql=
			"SELECT object_id FROM photo WHERE album_object_id IN "+
								"(SELECT object_id FROM album WHERE owner=%s) order by modified desc";
		
		public static String getSelectFql(String owner,String fromid,int num,int limit)
		{
			// Arguments fill placeholders in text order, and the owner %s sits inside the embedded
			// photo subquery, so it comes before fromid. num is the offset and limit the count:
			// owner 5, fromid 7, num 0 and limit 25 give "owner=5 ... fromid=7 ORDER BY time LIMIT
			// 0,25".
			return String.format(Locale.US,"SELECT "+Fields.object_id+","+Fields.time+" FROM comment WHERE object_id IN ("+photoFql+") AND fromid=%s ORDER BY time LIMIT %d,%d",owner,fromid,num,limit);
		}
		
		public static String getAfterCommentFql(String object_id,long time)
		{
			return String.format(Locale.US,"SELECT "+Fields.object_id+","+Fields.time+" FROM comment WHERE object_id=%s AND time>%d ORDER BY time",object_id,time);
		}
		
	}
	
	public String object_id;
	
	public long time = -1;
	
	@Override
	public FqlPhotoUserCommentInfo clone()
	{
		FqlPhotoUserCommentInfo newInfo = new FqlPhotoUserCommentInfo();
		
		newInfo.object_id = object_id;
		
		newInfo.time = time;
		
		return newInfo;
	}
	
	private FqlPhotoUserCommentInfo()
	{}
	
	/**
	 * Both keys are required; a missing one throws JSONException.
	 */
	public FqlPhotoUserCommentInfo(JSONObject jsonObj) throws JSONException
	{
		object_id = jsonObj.getString(Fields.object_id);
		
		time = jsonObj.getLong(Fields.time);
	}
	
}
