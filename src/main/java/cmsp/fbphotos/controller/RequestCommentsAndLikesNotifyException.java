/*
 * Wraps exceptions raised or received in RequestCommentsAndLikesNotify. It keeps the notifier
 * instance with the message, cause or both that go to the matching SourceException constructor.
 */
package cmsp.fbphotos.controller;

import cmsp.fbphotos.common.exception.SourceException;

class RequestCommentsAndLikesNotifyException extends SourceException {
	
	private static final long serialVersionUID = 4280341810424427833L;
	
	final RequestCommentsAndLikesNotify notify;

	public RequestCommentsAndLikesNotifyException(RequestCommentsAndLikesNotify notify, String message) {
		super(message);
		this.notify = notify;
	}

	public RequestCommentsAndLikesNotifyException(RequestCommentsAndLikesNotify notify,  Throwable throwable) {
		super(throwable);
		this.notify = notify;
	}

	public RequestCommentsAndLikesNotifyException(RequestCommentsAndLikesNotify notify, String message, Throwable throwable) {
		super(message, throwable);
		this.notify = notify;
	}

	
}
