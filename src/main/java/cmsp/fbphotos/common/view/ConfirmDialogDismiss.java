/*
 * Default Cancel listener for ConfirmDialog; it dismisses the clicked dialog and does nothing
 * else.
 */
package cmsp.fbphotos.common.view;

import android.content.DialogInterface;

class ConfirmDialogDismiss implements android.content.DialogInterface.OnClickListener {
	final ConfirmDialog owner;

	ConfirmDialogDismiss(ConfirmDialog dialog)
	{
		owner = dialog;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
