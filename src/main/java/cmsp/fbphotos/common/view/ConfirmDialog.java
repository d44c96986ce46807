/*
 * Shows an OK/Cancel confirmation dialog as a DialogFragment. newInstance stores the message and
 * both listeners. onCreateDialog adds an OK button only when an OK listener was given. It always
 * adds Cancel, falling back to a dismiss-only listener when none was passed. show adds the
 * fragment through its own fragment transaction.
 */
package cmsp.fbphotos.common.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cmsp.fbphotos.common.R;

public class ConfirmDialog extends DialogFragment {
	private String message = null;
	private DialogInterface.OnClickListener okClick = null;
	private DialogInterface.OnClickListener cancelClick = null;
	private DialogInterface.OnClickListener _cancelClick = new ConfirmDialogDismiss(this);
	
	public static String TAG = "confirmDialog";

	public static ConfirmDialog newInstance(String message, DialogInterface.OnClickListener okFun, DialogInterface.OnClickListener cancelFun) {
		ConfirmDialog f = new ConfirmDialog();
		f.message = message;
		f.okClick = okFun;
		f.cancelClick = cancelFun;
		
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		setHasOptionsMenu(true);

		AlertDialog.Builder d = new AlertDialog.Builder(getActivity()).setIcon(R.drawable.icon_message_dialog)
				.setMessage(message);
		
		// With a null okFun the dialog has no OK button, so Cancel is the only choice offered.
		if (okClick != null) {
			d.setPositiveButton(R.string.dialog_btnOK, okClick);
		}
		
		if (cancelClick != null) {
			d.setNegativeButton(R.string.dialog_btnCancel, cancelClick);
		} else {
			d.setNegativeButton(R.string.dialog_btnCancel, _cancelClick);
		}

		return d.create();
	}
	
	/**
	 * Adds this fragment under the given tag and commits; the dialog appears once the fragment
	 * manager runs the transaction.
	 */
	public void show(FragmentManager fm, String tag) {
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(this, tag);
		ft.commit();
	}
}
