/*
 * Handles the OK button of the exit dialog. It dismisses the dialog and finishes the app's
 * closable activities. It then starts the photo-check service, with the login screen, unless the
 * service is already running.
 */
package cmsp.fbphotos;

import android.content.DialogInterface;

import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.exception.FrmMainException;
import cmsp.fbphotos.service.SrvCheckPhotos;

class FrmMainExitButtonOKClick
        implements DialogInterface.OnClickListener {
    FrmMain outer;

    FrmMainExitButtonOKClick(FrmMain ref) {
        outer = ref;
    }

    @Override
    public void onClick(DialogInterface d, int w) {
        try {
            d.dismiss();
            // 終了可能なアクティビティを全て終了させる。
            outer.App().finishAllActive();
            // The IsStarted check keeps the service from being started a second time; errors from
            // any step go to ignoreException instead of being rethrown.
            if (!SrvCheckPhotos.IsStarted()) {
                // 監視サービスの開始
                SrvCheckPhotos.actionStart(outer.App(), FrmLogin.class);
            }
        } catch (Exception ex) {
            exceptionTool.ignoreException(outer.App(), new FrmMainException(ex), null, false);
        }
    }
}
