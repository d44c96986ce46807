package cmsp.fbphotos.common.fb.task.CommentAndLike;

public class DeleteCommentsTask$DeleteCommentsException extends Exception {
	private static final long serialVersionUID = 3175650343955784018L;
	final DeleteCommentsTask owner;
	private String message;
	public DeleteCommentsTask$DeleteCommentsException(DeleteCommentsTask outter, String message){
		super();
		owner = outter;
		this.message = message;
	}
	
	public DeleteCommentsTask$DeleteCommentsException(DeleteCommentsTask outter,
			String message, Throwable throwable) {
		super();
		owner = outter;
		this.message = message;
		super.initCause(throwable);
	}
	
	@Override
	public String getMessage(){ return message; }
}
