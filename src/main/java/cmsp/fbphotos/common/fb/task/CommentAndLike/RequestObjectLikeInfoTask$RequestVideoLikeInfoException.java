package cmsp.fbphotos.common.fb.task.CommentAndLike;

public class RequestObjectLikeInfoTask$RequestVideoLikeInfoException extends Exception {
	private static final long serialVersionUID = 7336319915508718143L;
	private String message;
	final RequestObjectLikeInfoTask owner;
	@Override
	public String getMessage() {
		return message;
	} // end getMessage
	public RequestObjectLikeInfoTask$RequestVideoLikeInfoException(
			RequestObjectLikeInfoTask owner, String message) {
	super();
	this.owner = owner;
	this.message = message;
	} // end RequestObjectLikeInfoTask$RequestVideoLikeInfoException
	public RequestObjectLikeInfoTask$RequestVideoLikeInfoException(
			RequestObjectLikeInfoTask owner, String message,
			Throwable throwable) {
	super();
	this.owner = owner;
	this.message = message;
	super.initCause(throwable);
	} // end RequestObjectLikeInfoTask$RequestVideoLikeInfoException
} // end RequestObjectLikeInfoTask$RequestVideoLikeInfoException
