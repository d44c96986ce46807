/*
 * Shows a one-button message dialog as a support-library DialogFragment. newInstance stores the
 * message text and an optional OK listener in fields. When the framework builds the dialog, it
 * uses the caller's listener if one was given; otherwise it uses a listener that only dismisses
 * the dialog.
 */
package cmsp.fbphotos.common.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import cmsp.fbphotos.common.R;

public class AlertMessageDialog extends DialogFragment {
	private String message = null;
	private DialogInterface.OnClickListener okClick = null;
	/**
	 * Fallback OK handler built for each instance; it is used only when newInstance received a
	 * null listener.
	 */
	private DialogInterface.OnClickListener _okClick = new AlertMessageDialogDismiss(this);
	public static String TAG = "alertDialog";

	public static AlertMessageDialog newInstance(String message, DialogInterface.OnClickListener okFun) {
		AlertMessageDialog f = new AlertMessageDialog();
		f.message = message;
		f.okClick = okFun;
		
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		setHasOptionsMenu(true);

		AlertDialog.Builder d = new AlertDialog.Builder(getActivity()).setIcon(R.drawable.icon_message_dialog).setMessage(message);
		
		if (okClick != null) {
			d.setPositiveButton(R.string.dialog_btnOK, okClick);
		} else {
			d.setPositiveButton(R.string.dialog_btnOK, _okClick);
		}

		return d.create();
	}
}
