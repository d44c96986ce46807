/*
 * OK listener for FrmDialog: it dismisses the dialog, then calls System.exit(0), ending the
 * process with status 0.
 */
package cmsp.fbphotos.common.view;

import android.content.DialogInterface;

class FrmDialogExit implements android.content.DialogInterface.OnClickListener {
	final FrmDialog owner;

	FrmDialogExit(FrmDialog dialog)
	{
		owner = dialog;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		System.exit(0);
	}

}
