package cmsp.fbphotos;

import android.util.Log;
import android.view.View;

import cmsp.fbphotos.common.exception.FacebookOAuthException;
import cmsp.fbphotos.common.exception.UserCancelFacebookOAuthException;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.facebookTool;

import com.facebook.Session;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionState;

class FrmLoginClosure5 implements StatusCallback {

    FrmLoginClosure5(FrmLogin login) {
        this.frmLogin = login;
    }

    public void call(Session session, SessionState sessionState, Exception exception) {
        try {
            String exceptionMessage;
            if (this.frmLogin.App().printLog()) {
                Log.d("cmsp.fbphotos.main", String.format("%s:authorizationCallback %s", this.frmLogin.className, facebookTool.getSessionInfo()));
                if (exception == null) {
                    exceptionMessage = "Exception is null";
                } else {
                    exceptionMessage = "Exception is " + exception.getClass().getSimpleName();
                }
                Log.d("cmsp.fbphotos.main", String.format("%s:authorizationCallback %s", this.frmLogin.className, exceptionMessage));
            }

            if (exception == null) {
                if (session.isOpened()) {
                    if (sessionState.equals(SessionState.OPENED)) {
                        session.removeCallback(this);

                        this.frmLogin.btnLogin.setVisibility(View.GONE);

                        this.frmLogin.loginFacebook();
                    }
                } else if (sessionState.equals(SessionState.CLOSED_LOGIN_FAILED)) {
                    this.frmLogin.reLogin();
                }
            } else {
                session.removeCallback(this);

                this.frmLogin.txtFacebookAuthorization.setVisibility(View.VISIBLE);
                this.frmLogin.reLogin();

                exceptionTool.ignoreException(this.frmLogin.App(), new UserCancelFacebookOAuthException(exception), null, false);
            }
        } catch (Exception ex) {

            this.frmLogin.reLogin();

            exceptionTool.ignoreException(this.frmLogin.App(), new FacebookOAuthException(ex), null, false);
        }
    }

    final FrmLogin frmLogin;
}
