package cmsp.fbphotos;

import android.database.sqlite.SQLiteException;
import android.util.Log;
import android.view.View;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.LogFile;
import cmsp.fbphotos.common.appSetting;
import cmsp.fbphotos.common.exception.CreateDatabaseException;
import cmsp.fbphotos.common.exception.DatabaseException;
import cmsp.fbphotos.common.exception.FacebookOAuthException;
import cmsp.fbphotos.common.exception.FrmLoginException;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.fb.model.FqlMeInfo;
import cmsp.fbphotos.common.fb.task.RequestAccountTask;
import cmsp.fbphotos.common.fb.task.RequestFriendsTask;
import cmsp.fbphotos.common.view.AlertMessageDialog;
import cmsp.fbphotos.common.view.LoginUserView;
import cmsp.fbphotos.common.view.PackageUtil;
import cmsp.fbphotos.db.dbHelper;

import com.facebook.Session;
import com.facebook.SessionLoginBehavior;

class FrmLoginClosure7 implements RequestAccountTask.IRequestAccount {

    FrmLoginClosure7(FrmLogin login) {
        this.frmLogin = login;
    }

    public void onCallBack(RequestAccountTask task, FqlMeInfo me, Exception taskEx) {


        LoginUserView user = null;
        try {
            if (taskEx == null) {
                if (me != null) {
                    if (this.frmLogin.App().printLog()) {
                        Log.d("cmsp.fbphotos.main", String.format("%s:onRequestAccount.onCallback user=%s(%s)", frmLogin.className, me.getId(), me.getName()));
                    }

                    Common.setLoginBehavior(SessionLoginBehavior.SSO_ONLY);

                    Common.setFacebookOAuthStatus(2);
                    appSetting.setFacebookLoginUser(me);
                    appSetting.addFacebookLoginUser(me);
                    appSetting.setFacebookToken(Session.getActiveSession().getAccessToken());

                    Common.getFacebook();
                    Common.getDBHelper().opUser().Update(me);

                    LogFile.sendActiveLogToServer(frmLogin.App(), frmLogin.getDisplayMetrics());

                    if (frmLogin.App().printLog()) {
                        String sql = String.format("update User set %s=%d where %s=%s",
                            "Beloved", 2, "_Id", "100000000000001");
                        Common.getDBHelper().getdb().execSQL(sql);
                    }

                    frmLogin.closeMessageProgress();

                    // reset the stored video counts once; a failure here is only reported
                    String resetVideoCount = cmsp.fbphotos.userSetting.getResetVideoCountTag();
                    if (!resetVideoCount.equals("1.1.3.15 reset user videoCount")) {
                        try {
                            Common.getDBHelper().getdb().execSQL("update User set VideoCount=0");
                            cmsp.fbphotos.userSetting.setResetVideoCountTag("1.1.3.15 reset user videoCount");
                        } catch (Exception ex) {
                            exceptionTool.ignoreException(frmLogin.App(), new FrmLoginException(ex), null, false);
                        }
                    }

                    String ShareFinishedTag = cmsp.fbphotos.userSetting.getResetShareFinishedTag();
                    if (frmLogin.App().printLog()) {
                        Log.d("cmsp.fbphotos.main", String.format("%s:onRequestAccount ResetShareFinishedTag=%s", frmLogin.className, ShareFinishedTag));
                    }

                    if (Common.getDBHelper().opUser().getUserCount() == 1) {
                        cmsp.fbphotos.userSetting.setInitializeFriends(false);
                    }

                    if (!cmsp.fbphotos.userSetting.isInitializeFriends()) {

                        if (frmLogin.App().printLog()) {
                            Log.d("cmsp.fbphotos.main", String.format("%s:request Friends ...", frmLogin.className));
                        }

                        frmLogin.txtStartupInfo.setVisibility(View.GONE);
                        String s = String.format(frmLogin.getResources().getString(R.string.txtInitializeFriends), 0, ".");
                        frmLogin.txtInitializeInfo.setText(s);
                        frmLogin.txtInitializeInfo.setVisibility(View.VISIBLE);

                        // load the friends list before starting the main screen
                        frmLogin.requestFriends = new RequestFriendsTask(frmLogin.receiveFriends, frmLogin.App());
                        frmLogin.requestFriends.execute();

                        return;
                    }

                    frmLogin.startMain();

                    return;
                } else {
                    if (frmLogin.App().printLog()) {
                        Log.d("cmsp.fbphotos.main", String.format("%s:onRequestAccount me is null", frmLogin.className));
                    }

                    frmLogin.reLogin();
                    frmLogin.closeMessageProgress();

                    return;
                }
            } else {
                if (frmLogin.App().printLog()) {
                    Log.d("cmsp.fbphotos.main", String.format("%s:onRequestAccount taskEx=%s", frmLogin.className, taskEx.toString()));
                }

                user = PackageUtil.getIndexByToken(frmLogin.listLoginUsers, frmLogin.loginToken);
                if (user != null) {
                    appSetting.removeFacebookLoginUser(user.getUser().id);
                    frmLogin.listLoginUsers.removeView(user);
                }

                appSetting.setFacebookToken(null);

                frmLogin.reLogin();
                frmLogin.closeMessageProgress();

                exceptionTool.ignoreException(frmLogin.App(), new FacebookOAuthException(taskEx), null, false);

                return;
            }
        } catch (CreateDatabaseException eDb) {
            try {
                frmLogin.closeMessageProgress();

                (AlertMessageDialog.newInstance(frmLogin.getResources().getString(R.string.CreateDatabaseError), null)).show(frmLogin.getSupportFragmentManager(), AlertMessageDialog.TAG);

                if (Common.getDBHelper() != null) {
                    Common.getDBHelper().DeleteDB();
                } else {
                    dbHelper.DeleteDBFile(me.getId());
                }

                frmLogin.reLogin();

                exceptionTool.ignoreException(frmLogin.App(), new DatabaseException(eDb), null, false);

                return;
            } catch (Exception ex) {
                exceptionTool.ignoreException(frmLogin.App(), new FrmLoginException(ex), null, false);
            }
        } catch (SQLiteException eDb) {
            try {
                frmLogin.closeMessageProgress();

                (AlertMessageDialog.newInstance(frmLogin.getResources().getString(R.string.SQLiteException), null)).show(frmLogin.getSupportFragmentManager(), AlertMessageDialog.TAG);

                if (Common.getDBHelper() != null) {
                    Common.getDBHelper().DeleteDB();
                } else {
                    dbHelper.DeleteDBFile(me.getId());
                }

                frmLogin.reLogin();

                exceptionTool.ignoreException(frmLogin.App(), new DatabaseException(eDb), null, false);

                return;
            } catch (Exception ex) {
                exceptionTool.ignoreException(frmLogin.App(), new FrmLoginException(ex), null, false);
            }
        } catch (Exception ex) {
            try {
                if (frmLogin.App().printLog()) {
                    Log.d("cmsp.fbphotos.main", String.format("%s:onRequestAccount ex=%s", frmLogin.className, ex.toString()));
                }

                frmLogin.reLogin();
                frmLogin.closeMessageProgress();

                exceptionTool.ignoreException(frmLogin.App(), new FrmLoginException(ex), null, false);
            } catch (Exception ex2) {
                exceptionTool.ignoreException(frmLogin.App(), new FrmLoginException(ex2), null, false);
            }
        }
    }

    final FrmLogin frmLogin;
}
