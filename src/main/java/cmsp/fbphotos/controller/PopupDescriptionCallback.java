/*
 * Handles dismissal of the description popup by resetting the activity's ad view when an ad row is
 * present. Any failure from that reset is reported as ignored instead of thrown.
 */
package cmsp.fbphotos.controller;

import cmsp.fbphotos.BaseActivity;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.view.PopupDescriptionView.IEvents;

public class PopupDescriptionCallback implements IEvents {
	
	
	private BaseActivity activity;
	
	public PopupDescriptionCallback(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss() {
		if (activity.getAdRow() != null)
		{
			try {
				activity.resetAdView();
			}
			catch (Exception ex)
			{
				exceptionTool.ignoreException(activity.App(), new PopupDescriptionCallbackException(this, ex), null, false);
			}
		}
	}
	
}
