package cmsp.fbphotos.common.fb.task.CommentAndLike;

import android.os.AsyncTask;

import cmsp.fbphotos.common.fb.model.fbRequestItem;

public interface RequestObjectCommentInfoTask$IRequestFinished {
	void onCallBack(AsyncTask<?,?,?> task, fbRequestItem requestItem, Object tag, int commentCount, Exception ex);
}
