/*
 * Exception for errors raised in PhotoAdapter, such as a failed image load in instantiateItem. It
 * keeps a reference to the adapter that raised it, and its three constructors pass the message,
 * cause or both to SourceException.
 */
package cmsp.fbphotos.adapter;

import cmsp.fbphotos.common.exception.SourceException;

class PhotoAdapterException extends SourceException {

	private static final long serialVersionUID = 4547157990774089418L;
	final PhotoAdapter adapter;
	public PhotoAdapterException(final PhotoAdapter adapter, final String detailMessage) {
		super(detailMessage);
		this.adapter = adapter;
	}
	public PhotoAdapterException(final PhotoAdapter adapter, final Throwable throwable) {
		super(throwable);
		this.adapter = adapter;
	}
	public PhotoAdapterException(final PhotoAdapter adapter, final String detailMessage, final Throwable throwable) {
		super(detailMessage, throwable);
		this.adapter = adapter;
	}

}
