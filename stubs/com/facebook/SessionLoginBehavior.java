// Stand-in for the Facebook SDK's com.facebook.SessionLoginBehavior.
package com.facebook;

public enum SessionLoginBehavior {
	SSO_ONLY, SUPPRESS_SSO
}
