/*
 * Wraps failures caught inside PopupCommentsCallback and keeps a reference to the callback
 * instance that caught them. Each constructor mirrors one SourceException constructor and adds
 * that reference.
 */
package cmsp.fbphotos.controller;

import cmsp.fbphotos.common.exception.SourceException;

class PopupCommentsCallbackException extends SourceException {
	
	private static final long serialVersionUID = 979435130366851760L;
	
	final PopupCommentsCallback callback;

	public PopupCommentsCallbackException(PopupCommentsCallback callback, String message) {
		super(message);
		this.callback = callback;
	}

	public PopupCommentsCallbackException(PopupCommentsCallback callback, Throwable throwable) {
		super(throwable);
		this.callback = callback;
	}

	public PopupCommentsCallbackException(PopupCommentsCallback callback, String message, Throwable throwable) {
		super(message, throwable);
		this.callback = callback;
	}

	
}
