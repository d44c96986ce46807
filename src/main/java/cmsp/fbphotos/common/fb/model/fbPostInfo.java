/*
 * Parses a post's id, creation time and type, mapping "photo" and "video" to FqlShareInfo
 * attachment types and anything else to UNKNOWN.
 */
package cmsp.fbphotos.common.fb.model;

import cmsp.fbphotos.common.dateTool;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class fbPostInfo 
{
	public String	id;
	/* unix time (date_format=U) */
	public long		created_time;
	/* FqlShareInfo.AttachmentType: 1 相片, 2 影片, 3 其他(略過) */
	public int		type;
	
	public fbPostInfo(JSONObject json) throws JSONException
	{
		this.id = json.getString("id");
		// created_time is required; getLong throws when it is absent or not numeric.
		this.created_time = json.getLong("created_time");
		// optString gives "" for a missing type, which falls to UNKNOWN, so equals never sees
		// null.
		String postType = json.optString("type");
		if ( postType.equals("photo") )			this.type = FqlShareInfo.AttachmentType.PHOTO;
		else if ( postType.equals("video") )	this.type = FqlShareInfo.AttachmentType.VIDEO;
		else									this.type = FqlShareInfo.AttachmentType.UNKNOWN;
	}
	
	public static long getShareLimitTime()
	{
		// 只讀取最近一年內的分享 (the window is one year back from now)
		return dateTool.addDaysUseUnixTime(dateTool.getUnixTimeFromTimeInMillis(System.currentTimeMillis()), Calendar.YEAR, -1);
	}
}
