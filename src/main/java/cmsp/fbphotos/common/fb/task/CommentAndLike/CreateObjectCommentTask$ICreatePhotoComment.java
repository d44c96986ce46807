package cmsp.fbphotos.common.fb.task.CommentAndLike;

import cmsp.fbphotos.common.fb.model.fbCommentInfo;

public interface CreateObjectCommentTask$ICreatePhotoComment {
	void onCallBack(String objectId, fbCommentInfo commentInfo, Exception ex);
}
