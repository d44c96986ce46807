package cmsp.fbphotos.common.fb.task.CommentAndLike;

public class RequestObjectLikesTask$RequestObjectLikesTaskException extends Exception {
	
	private static final long serialVersionUID = -1851879628621425927L;
	private String message;
	final RequestObjectLikesTask owner;		
	@Override
	public String getMessage() {
		return message;
	} // getMessage
	public RequestObjectLikesTask$RequestObjectLikesTaskException(RequestObjectLikesTask owner, String message) {
		super();
		this.owner = owner;
		this.message = message;
	} // RequestObjectLikesTask$RequestObjectLikesTaskException
	public RequestObjectLikesTask$RequestObjectLikesTaskException(RequestObjectLikesTask owner, String message, Throwable throwable) {
		super();
		this.owner = owner;
		this.message = message;
		super.initCause(throwable);
	} // RequestObjectLikesTask$RequestObjectLikesTaskException		
} // end RequestObjectLikesTask$RequestObjectLikesTaskException
