/*
 * Exception type for failures caught inside PopupLikesCallback. It carries that callback alongside
 * the message, the cause or both, which are passed on to SourceException.
 */
package cmsp.fbphotos.controller;

import cmsp.fbphotos.common.exception.SourceException;

class PopupLikeCallbackException extends SourceException {
	
	private static final long serialVersionUID = -6456009009951869851L;
	
	final PopupLikesCallback callback;

	public PopupLikeCallbackException(PopupLikesCallback callback, String message) {
		super(message);
		this.callback = callback;
	}

	public PopupLikeCallbackException(PopupLikesCallback callback, Throwable throwable) {
		super(throwable);
		this.callback = callback;
	}

	public PopupLikeCallbackException(PopupLikesCallback callback, String message, Throwable throwable) {
		super(message, throwable);
		this.callback = callback;
	}

	
}
