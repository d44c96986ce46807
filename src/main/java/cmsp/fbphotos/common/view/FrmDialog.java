/*
 * Activity that exists only to show a message dialog. The text comes from the EXTRA_CRASHED_FLAG
 * string extra of the intent that started it. The dialog's OK button ends the whole process
 * through FrmDialogExit.
 */
package cmsp.fbphotos.common.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import cmsp.fbphotos.common.exception.SystemException;
import cmsp.fbphotos.common.exceptionTool;

public class FrmDialog extends FragmentActivity {
	private DialogInterface.OnClickListener onClick = new FrmDialogExit(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		try
		{
			// Window features must be requested before any content is set, so these calls come
			// straight after super.onCreate.
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			requestWindowFeature(Window.FEATURE_LEFT_ICON);
				
			String flag = getIntent().getStringExtra("EXTRA_CRASHED_FLAG");
			AlertMessageDialog dialog = AlertMessageDialog.newInstance(flag, onClick);
			dialog.show(getSupportFragmentManager(), AlertMessageDialog.TAG);
		}
		catch (Exception e)
		{
			// No application object is at hand here, so null is passed for it.
			exceptionTool.ignoreException(null, new SystemException(e), null, false);
		}
	}
}
