package cmsp.fbphotos.common.fb.task.CommentAndLike;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RequestObjectCommentsTask$fql1 {
	String id;
	String fromid;
	String text;
	long time;
	int likes;

	private RequestObjectCommentsTask$fql1() {}

	static List<RequestObjectCommentsTask$fql1> getList(JSONArray queryResults) throws JSONException {
		List<RequestObjectCommentsTask$fql1> alFqlComments  = new ArrayList<RequestObjectCommentsTask$fql1>();
		for (int i = 0; i < queryResults.length(); i++ ){
			JSONObject result =  queryResults.getJSONObject(i);
			RequestObjectCommentsTask$fql1 fqlComment = new RequestObjectCommentsTask$fql1();
			fqlComment.id = result.getString( "id");
			fqlComment.fromid = result.getString( "fromid");
			fqlComment.text = result.getString( "text");
			fqlComment.time = result.getLong("time");
			fqlComment.likes =  result.getInt( "likes");
			alFqlComments.add(fqlComment);
		} // end for
		return alFqlComments;
	} // end getList
} // end RequestObjectCommentsTask$fql1
