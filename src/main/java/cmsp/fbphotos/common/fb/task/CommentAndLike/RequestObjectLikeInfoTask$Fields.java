package cmsp.fbphotos.common.fb.task.CommentAndLike;

class RequestObjectLikeInfoTask$Fields {
	private static final String user_id = "user_id";
	final RequestObjectLikeInfoTask owner;
	
	private RequestObjectLikeInfoTask$Fields(RequestObjectLikeInfoTask owner) {
		this.owner = owner;
	} // end RequestObjectLikeInfoTask$Fields
} // end RequestObjectLikeInfoTask$Fields
