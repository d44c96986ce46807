/*
 * Exception for errors in PhotoListItemAdapter, such as getView being asked for a position past
 * the list's end. It keeps the adapter that raised it, and its three constructors pass a message,
 * a cause or both on to SourceException unchanged.
 */
package cmsp.fbphotos.adapter;

import cmsp.fbphotos.common.exception.SourceException;

class PhotoListItemAdapterException extends SourceException {

	private static final long serialVersionUID = -2715867280301311830L;
	final PhotoListItemAdapter adapter;

	public PhotoListItemAdapterException(final PhotoListItemAdapter adapter, final String detailMessage) {
		super(detailMessage);
		this.adapter = adapter;
	}

	public PhotoListItemAdapterException(final PhotoListItemAdapter adapter, final Throwable throwable) {
		super(throwable);
		this.adapter = adapter;
	}

	public PhotoListItemAdapterException(final PhotoListItemAdapter adapter, final String detailMessage,
			final Throwable throwable) {
		super(detailMessage, throwable);
		this.adapter = adapter;
	}

}
