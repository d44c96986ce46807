package cmsp.fbphotos;

import android.util.Log;
import android.view.View;

import cmsp.fbphotos.common.exception.FrmLoginException;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.fb.task.RequestFriendsTask;

import java.util.List;

class FrmLoginClosure8 implements RequestFriendsTask.IRequestFriends {

    FrmLoginClosure8(FrmLogin login) {
        this.frmLogin = login;
        this.receiveTime = 0;
        this.count = 0;
        this.friends = 0;
    }

    public void onReceiveFriends(List<String> friends) {
        try {
            if (this.frmLogin.App().printLog()) {
                Log.d("cmsp.fbphotos.main", String.format("%s:request Friends=%d", frmLogin.className, friends.size()));
            }

            // progress dots cycle from one to four
            this.count ++;
            String s = "";
            for (int i = 0; i < this.count; i ++) {
                s = s + ".";
            }

            if (this.count == 5) this.count = 0;

            this.friends  += friends.size();
            s = String.format(frmLogin.getResources().getString(R.string.txtInitializeFriends), this.friends, s);
            this.frmLogin.txtInitializeInfo.setText(s);

            this.receiveTime ++;
            if (this.receiveTime > 3 && !this.frmLogin.skipInitialize) {
                this.frmLogin.btnSkip.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            exceptionTool.ignoreException(this.frmLogin.App(), new FrmLoginException(ex), null, false);
        }
    }

    public void onCallBack(Exception taskEx) {

        if (taskEx == null) {
            try {
                cmsp.fbphotos.userSetting.setInitializeFriends(true);

                if (!this.frmLogin.skipInitialize)
                    this.frmLogin.startMain();
            } catch (Exception ex) {
                exceptionTool.ignoreException(this.frmLogin.App(), new FrmLoginException(ex), null, false);
            }
        } else {
            exceptionTool.ignoreException(this.frmLogin.App(), new FrmLoginException(taskEx), null, false);
        }
    }

    int receiveTime;
    int count;
    int friends;
    final FrmLogin frmLogin;

}
