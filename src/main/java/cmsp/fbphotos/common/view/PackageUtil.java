/*
 * Finds the child LoginUserView of a layout whose user token equals the given token, or returns
 * null if none matches; every child is cast to LoginUserView.
 */
package cmsp.fbphotos.common.view;

import android.view.ViewGroup;

public class PackageUtil {
	protected static final String TagName = "cmsp.fbphotos.common.view";
	
	public static LoginUserView getIndexByToken(ViewGroup rootLayout, String token) {
		LoginUserView oldUser;
		for (int i = 0; i < rootLayout.getChildCount(); i++) {
			oldUser = (LoginUserView)(rootLayout.getChildAt(i));
			if (oldUser.getUser().token.equals(token))
				return oldUser;
		}
		return null;
	}
}
