package cmsp.fbphotos.common.fb.task.CommentAndLike;

public interface DeleteCommentsTask$IDeleteComments{
	void CallBack(String commentId, boolean success, Exception ex);
}
