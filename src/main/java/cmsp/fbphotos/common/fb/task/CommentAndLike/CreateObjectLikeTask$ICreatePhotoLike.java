package cmsp.fbphotos.common.fb.task.CommentAndLike;

public interface CreateObjectLikeTask$ICreatePhotoLike {
	void onCallBack(String objectId, Boolean like, Exception ex);
}
