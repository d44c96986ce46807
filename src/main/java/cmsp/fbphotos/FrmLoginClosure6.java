package cmsp.fbphotos;

import android.content.DialogInterface;
import android.view.KeyEvent;

class FrmLoginClosure6 implements DialogInterface.OnKeyListener {

    FrmLoginClosure6(FrmLogin login) {
        this.frmLogin = login;
    }

    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {

        boolean ret = false;
        // the back key closes the dialog and returns to the login screen
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
            try {
                dialogInterface.dismiss();
                this.frmLogin.reLogin();

                ret = true;
            } catch (Exception e) {
            }
        }

        return ret;
    }

    final FrmLogin frmLogin;
}
