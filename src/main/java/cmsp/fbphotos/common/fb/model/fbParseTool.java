/*
 * Lazily created singleton that turns Graph and FQL results into the plain model classes: a
 * comment, friend lists and list memberships. Required keys are read with getString, so a missing
 * one throws JSONException and aborts the whole call, while optional keys fall back to defaults.
 */
package cmsp.fbphotos.common.fb.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.facebook.model.GraphObject;

public class fbParseTool 
{
	private static fbParseTool instance = null;
	
	public static synchronized fbParseTool getInstance()
	{
		// Because the method is synchronized, concurrent first calls still share one instance.
		if ( instance == null )	instance = new fbParseTool();
		return instance;
	}
	
	private fbParseTool()
	{
	}
	
	/******************************************************************************************************/
	
	public fbCommentInfo parseComment(GraphObject item) throws JSONException
	{
		JSONObject json = item.getInnerJSONObject();
		fbCommentInfo info = new fbCommentInfo();
		info.id = json.getString("id");
		// from is required; a comment without an author object throws.
		JSONObject from = json.getJSONObject("from");
		info.from_userId = from.getString("id");
		info.from_userName = from.getString("name");
		info.message = json.optString("message");
		info.created_time = json.optString("created_time");
		info.like_count = json.optInt("like_count", 0);
		return info;
	}
	
	public List<fbFriendListInfo> parseFriendLists(JSONArray items) throws JSONException
	{
		List<fbFriendListInfo> result = new ArrayList<fbFriendListInfo>();
		for ( int i=0; i<items.length(); i++ )
		{	JSONObject item = items.getJSONObject(i);
			fbFriendListInfo info = new fbFriendListInfo();
			info.id = item.getString("id");
			info.name = item.getString("name");
			// memberIds stays empty; membership rows come from parseMembers, keyed by flid.
			info.list_type = item.optString("list_type");
			result.add(info);
		}
		return result;
	}
	
	public List<fbMemberInfo> parseMembers(JSONArray items) throws JSONException
	{
		List<fbMemberInfo> result = new ArrayList<fbMemberInfo>();
		for ( int i=0; i<items.length(); i++ )
		{	JSONObject item = items.getJSONObject(i);
			fbMemberInfo info = new fbMemberInfo();
			info.uid = item.getString("uid");
			info.flid = item.getString("flid");
			result.add(info);
		}
		return result;
	}
}
