package cmsp.fbphotos;

import android.content.DialogInterface;

class FrmLoginClosure9 implements DialogInterface.OnClickListener {

    FrmLoginClosure9(FrmLogin login) {
        this.frmLogin = login;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        this.frmLogin.App().finishAllActive();
        System.exit(0);
    }


    final FrmLogin frmLogin;


}
