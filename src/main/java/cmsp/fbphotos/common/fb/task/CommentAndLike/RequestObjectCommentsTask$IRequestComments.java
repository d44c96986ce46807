package cmsp.fbphotos.common.fb.task.CommentAndLike;

import android.os.AsyncTask;

import cmsp.fbphotos.common.fb.model.FqlCommentInfo;

import java.util.List;

/*
 * callback
 */
public interface RequestObjectCommentsTask$IRequestComments {
	void onProgress(String objectId, List<FqlCommentInfo> comments);
	void onCallBack(AsyncTask<?, ?, ?> task, String objectId, Exception ex);
} // end RequestObjectCommentsTask$IRequestComments
