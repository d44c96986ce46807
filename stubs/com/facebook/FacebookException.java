// Stand-in for the Facebook SDK's com.facebook.FacebookException.
package com.facebook;

public class FacebookException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public FacebookException(String message) {
		super(message);
	}

	public FacebookException(Throwable cause) {
		super(cause);
	}
}
