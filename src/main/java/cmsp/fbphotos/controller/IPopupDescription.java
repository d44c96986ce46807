/*
 * Exposes the popup window a screen uses for a description.
 */
package cmsp.fbphotos.controller;

import cmsp.fbphotos.view.CustomPopupWindow;

public interface IPopupDescription {
	public CustomPopupWindow getDescriptionView();
}
