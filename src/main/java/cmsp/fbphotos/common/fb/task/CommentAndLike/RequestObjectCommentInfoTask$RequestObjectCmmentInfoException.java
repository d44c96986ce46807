package cmsp.fbphotos.common.fb.task.CommentAndLike;

public class RequestObjectCommentInfoTask$RequestObjectCmmentInfoException extends Exception {
	
	private static final long serialVersionUID = -2809352231509983438L;
	private String message;
	final RequestObjectCommentInfoTask owner;
	
	public RequestObjectCommentInfoTask$RequestObjectCmmentInfoException(RequestObjectCommentInfoTask outter, String message){
		super();
		owner = outter;
		this.message = message;
	}
	public RequestObjectCommentInfoTask$RequestObjectCmmentInfoException(RequestObjectCommentInfoTask outter, String message, Throwable throwable){
		super();
		owner = outter;
		this.message = message;
		super.initCause(throwable);
	}
	
	@Override
	public String getMessage(){ return message;	}
}
