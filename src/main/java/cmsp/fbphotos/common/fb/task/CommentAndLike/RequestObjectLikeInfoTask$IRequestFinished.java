package cmsp.fbphotos.common.fb.task.CommentAndLike;

import android.os.AsyncTask;

import cmsp.fbphotos.common.fb.model.fbRequestItem;

/**
 * callback
 */
public interface RequestObjectLikeInfoTask$IRequestFinished{
	void onCallBack(
			AsyncTask<?, ?, ?> task, 
			fbRequestItem requestItem,
			Object tag,
			int countLikes, 
			boolean userLike,
			Exception ex);
}// end RequestObjectLikeInfoTask$IRequestFinished
