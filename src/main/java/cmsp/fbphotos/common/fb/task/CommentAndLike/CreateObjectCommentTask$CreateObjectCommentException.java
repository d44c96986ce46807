package cmsp.fbphotos.common.fb.task.CommentAndLike;

public class CreateObjectCommentTask$CreateObjectCommentException extends Exception {
	private static final long serialVersionUID = 3029619484571239868L;
	final CreateObjectCommentTask owner;
	private String message;
	public CreateObjectCommentTask$CreateObjectCommentException(CreateObjectCommentTask outter, String message){
		super();
		owner = outter;
		this.message = message;
	}
	
	public CreateObjectCommentTask$CreateObjectCommentException(CreateObjectCommentTask outter,
			String message, Throwable throwable) {
		super();
		owner = outter;
		this.message = message;
		super.initCause(throwable);
	}
	
	@Override
	public String getMessage(){ return message;	}
}
