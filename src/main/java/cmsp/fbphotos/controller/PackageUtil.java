/*
 * Shared helpers for the controller package: a log tag, and a way to show a message dialog from a
 * CommonActivity. Any failure while showing the dialog is reported as ignored rather than thrown.
 */
package cmsp.fbphotos.controller;

import cmsp.fbphotos.common.CommonActivity;
import cmsp.fbphotos.common.exception.SystemException;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.view.AlertMessageDialog;

public class PackageUtil {
	
	protected static final String TagName = "cmsp.fbphotos.controller";
	
	protected static void showMessage(CommonActivity activity, String message) {		
		try {
			AlertMessageDialog msg = AlertMessageDialog.newInstance(message, null); 					
			msg.show(activity.getSupportFragmentManager(), AlertMessageDialog.TAG);
		} 
		catch(Exception ex)
		{
			exceptionTool.ignoreException(activity.App(), new SystemException(ex), null, false);
		}		
	}	
	
}
