/*
 * Wraps a failure caught inside PopupDescriptionCallback together with the callback instance. The
 * three constructors follow SourceException's message, cause, and message-plus-cause forms.
 */
package cmsp.fbphotos.controller;

import cmsp.fbphotos.common.exception.SourceException;

class PopupDescriptionCallbackException extends SourceException {
	
	private static final long serialVersionUID = -4904389221922295949L;
	
	final PopupDescriptionCallback callback;

	public PopupDescriptionCallbackException(PopupDescriptionCallback callback, String message) {
		super(message);
		this.callback = callback;
	}

	public PopupDescriptionCallbackException(PopupDescriptionCallback callback, Throwable throwable) {
		super(throwable);
		this.callback = callback;
	}

	public PopupDescriptionCallbackException(PopupDescriptionCallback callback, String message, Throwable throwable) {
		super(message, throwable);
		this.callback = callback;
	}

	
}
