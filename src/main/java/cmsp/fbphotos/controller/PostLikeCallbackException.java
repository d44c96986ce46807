/*
 * Wraps exceptions caught in PostLikeCallback. It keeps the callback instance next to the message
 * or cause handed to the matching SourceException constructor.
 */
package cmsp.fbphotos.controller;

import cmsp.fbphotos.common.exception.SourceException;

class PostLikeCallbackException extends SourceException {
	
	private static final long serialVersionUID = 1386179269907339085L;
	
	final PostLikeCallback callback;

	public PostLikeCallbackException(PostLikeCallback callback, String message) {
		super(message);
		this.callback = callback;
	}

	public PostLikeCallbackException(PostLikeCallback callback, Throwable throwable) {
		super(throwable);
		this.callback = callback;
	}

	public PostLikeCallbackException(PostLikeCallback callback, String message, Throwable throwable) {
		super(message, throwable);
		this.callback = callback;
	}

	
}
