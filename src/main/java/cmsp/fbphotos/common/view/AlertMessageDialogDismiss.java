/*
 * OK listener that closes whichever dialog delivered the click; the button index is not consulted.
 */
package cmsp.fbphotos.common.view;

import android.content.DialogInterface;

class AlertMessageDialogDismiss implements android.content.DialogInterface.OnClickListener {
	final AlertMessageDialog owner;

	AlertMessageDialogDismiss(AlertMessageDialog dialog)
	{
		owner = dialog;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
