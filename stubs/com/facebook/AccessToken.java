// Stand-in for the Facebook SDK's com.facebook.AccessToken.
package com.facebook;

import java.util.Date;
import java.util.List;

public final class AccessToken {
	final String token;
	final List<String> permissions;

	private AccessToken(String token, List<String> permissions) {
		this.token = token;
		this.permissions = permissions;
	}

	/** No expiry is kept: the Graph server stand-in decides whether the token is good. */
	public static AccessToken createFromExistingAccessToken(String accessToken, Date expirationTime, Date lastRefreshTime,
			AccessTokenSource accessTokenSource, List<String> permissions) {
		return new AccessToken(accessToken, permissions);
	}
}
