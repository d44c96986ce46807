/*
 * Exposes the popup window a screen uses for likes.
 */
package cmsp.fbphotos.controller;

import cmsp.fbphotos.view.CustomPopupWindow;

public interface IPopupLike {
	public CustomPopupWindow getLikeView();
}
