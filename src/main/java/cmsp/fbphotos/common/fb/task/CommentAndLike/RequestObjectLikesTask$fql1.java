package cmsp.fbphotos.common.fb.task.CommentAndLike;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RequestObjectLikesTask$fql1 {
	String user_id;

	private RequestObjectLikesTask$fql1() {}

	static List<RequestObjectLikesTask$fql1> getList(JSONArray queryResults) throws JSONException {
		List<RequestObjectLikesTask$fql1> alFqlLikes = new ArrayList<RequestObjectLikesTask$fql1>();
		for (int i = 0; i < queryResults.length(); i++ ){
			JSONObject result =  queryResults.getJSONObject(i);
			RequestObjectLikesTask$fql1 fqlLike = new RequestObjectLikesTask$fql1();
			fqlLike.user_id = result.getString( "user_id");
			alFqlLikes.add(fqlLike);
		} // end for
		return alFqlLikes;
	} // end getList
} // end RequestObjectLikesTask$fql1
