package cmsp.fbphotos.common.fb.task.CommentAndLike;

import android.os.AsyncTask;

import cmsp.fbphotos.common.fb.model.FqlLikeInfo;

import java.util.List;

/*
 * callback
 */
public interface RequestObjectLikesTask$IRequestLikes {
	void onProgress(String objectId, List<FqlLikeInfo> Likes);
	void onCallBack(AsyncTask<?, ?, ?> task, String objectId, Exception ex);
} //  end RequestObjectLikesTask$IRequestLikes
