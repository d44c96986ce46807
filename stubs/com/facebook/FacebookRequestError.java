// Stand-in for the Facebook SDK's com.facebook.FacebookRequestError.
package com.facebook;

public final class FacebookRequestError {
	public enum Category {
		AUTHENTICATION_REOPEN_SESSION, PERMISSION, THROTTLING, OTHER, CLIENT
	}

	private final int requestStatusCode;
	private final int errorCode;
	private final int subErrorCode;
	private final String errorType;
	private final String errorMessage;
	private final FacebookException exception;

	/** requestStatusCode -1: the request failed in the client, with exception. */
	FacebookRequestError(int requestStatusCode, int errorCode, int subErrorCode, String errorType, String errorMessage,
			FacebookException exception) {
		this.requestStatusCode = requestStatusCode;
		this.errorCode = errorCode;
		this.subErrorCode = subErrorCode;
		this.errorType = errorType;
		this.errorMessage = errorMessage;
		this.exception = exception;
	}

	public int getRequestStatusCode() {
		return requestStatusCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public int getSubErrorCode() {
		return subErrorCode;
	}

	public String getErrorType() {
		return errorType;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/** The stand-in has no user-action message resources. */
	public int getUserActionMessageId() {
		return 0;
	}

	public FacebookException getException() {
		return exception;
	}

	public Category getCategory() {
		if (requestStatusCode == -1) return Category.CLIENT;
		// The stub maps only these codes; the SDK also sends codes 200 to 299 to PERMISSION and
		// has SERVER and BAD_REQUEST categories, all of which become OTHER here.
		switch (errorCode) {
		case 102: case 190: return Category.AUTHENTICATION_REOPEN_SESSION;
		case 10: return Category.PERMISSION;
		case 4: case 17: case 613: return Category.THROTTLING;
		}
		return Category.OTHER;
	}

	@Override
	public String toString() {
		return "{FacebookRequestError: HttpStatus: " + requestStatusCode + ", errorCode: " + errorCode + ", errorType: " + errorType
				+ ", errorMessage: " + errorMessage + "}";
	}
}
