// Stand-in for the Facebook SDK's com.facebook.AccessTokenSource.
package com.facebook;

public enum AccessTokenSource {
	FACEBOOK_APPLICATION_SERVICE
}
