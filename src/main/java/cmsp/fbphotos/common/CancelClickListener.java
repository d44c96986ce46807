/*
 * Handles the cancel button of an upgrade dialog: a click only hands a new CancelUpgradeException
 * to exceptionTool.ignoreException, with no caller and false as the last flag, and does not
 * dismiss the dialog itself.
 */
package cmsp.fbphotos.common;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import cmsp.fbphotos.common.exception.CancelUpgradeException;

class CancelClickListener implements OnClickListener {
        private final CommonApplication application;

        CancelClickListener(CommonApplication application) {
                this.application = application;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
        	exceptionTool.ignoreException(application, new CancelUpgradeException(""), null, false);
        }
}
