package cmsp.fbphotos.common.fb.task.CommentAndLike;

public class CreateObjectLikeTask$CreateObjectLikeException extends Exception {
	private static final long serialVersionUID = 4175300257983046262L;
	final CreateObjectLikeTask owner;
	private String message;
	public CreateObjectLikeTask$CreateObjectLikeException(CreateObjectLikeTask outter, String message){
		super();
		owner = outter;
		this.message = message;
	}
	
	public CreateObjectLikeTask$CreateObjectLikeException(CreateObjectLikeTask outter,
			String message, Throwable throwable) {
		super();
		owner = outter;
		this.message = message;
		super.initCause(throwable);
	}
	
	@Override
	public String getMessage(){ return message;	}
}
