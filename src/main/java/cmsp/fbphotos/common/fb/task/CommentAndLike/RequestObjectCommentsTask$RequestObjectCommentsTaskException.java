package cmsp.fbphotos.common.fb.task.CommentAndLike;

public class RequestObjectCommentsTask$RequestObjectCommentsTaskException extends Exception {

	private static final long serialVersionUID = 8721721076393997432L;
	private String message;
	final RequestObjectCommentsTask owner;

	@Override
	public String getMessage() {
		return message;
	} // end getMessage

	public RequestObjectCommentsTask$RequestObjectCommentsTaskException(
			RequestObjectCommentsTask owner, String message) {
		super();
		this.owner = owner;
		this.message = message;
	} // end RequestObjectCommentsTask$RequestObjectCommentsTaskException

	public RequestObjectCommentsTask$RequestObjectCommentsTaskException(
			RequestObjectCommentsTask owner, String message,
			Throwable throwable) {
		super();
		this.owner = owner;
		this.message = message;
		super.initCause(throwable);
	} //  end RequestObjectCommentsTask$RequestObjectCommentsTaskException
} // end RequestObjectCommentsTask$RequestObjectCommentsTaskException
