/*
 * Exposes the popup window a screen uses for comments.
 */
package cmsp.fbphotos.controller;

import cmsp.fbphotos.view.CustomPopupWindow;

public interface IPopupComment {
	public CustomPopupWindow getCommentWindow();
}
