/*
 * Dispatches taps on the main screen's menu list by the drawable id stored at the tapped position
 * in menuImageIds, hiding the menu first. Most entries open another activity or dialog. Refresh
 * restarts background loading, the beloved entries toggle a filter and reload the grid, and logout
 * asks for confirmation before tearing down the session and returning to the login screen. Every
 * branch catches its own exceptions and hands them to exceptionTool.ignoreException.
 */
package cmsp.fbphotos;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.appSetting;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.facebookTool;
import cmsp.fbphotos.common.fb.library.RequestFriendList;
import cmsp.fbphotos.common.view.ConfirmDialog;
import cmsp.fbphotos.exception.FrmMainException;
import cmsp.fbphotos.service.SrvCheckPhotos;

import com.facebook.Session;

class FrmMainMenuItemClickListener implements AdapterView.OnItemClickListener {
  final FrmMain frmMain;

  FrmMainMenuItemClickListener(FrmMain frmMain) {
    this.frmMain = frmMain;
    // Built once per listener and handed to each logout confirm dialog. It dismisses the dialog,
    // closes an open Facebook session, clears its token and the stored user, then calls logout.
    // With no open session it goes straight to logout.
    this.logoutOkClick = new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        try {
          if (Common.isDesignMode())
            Log.d("cmsp.fbphotos.main", String.format("%s:menu_logout session=%s", new Object[] { frmMain.className, facebookTool.getSessionInfo() }));
          dialog.dismiss();
          Session session = Session.getActiveSession();
          if ((session != null) && (!session.isClosed())) {
            session.closeAndClearTokenInformation();
            appSetting.clearCurrentUser();
            Common.setFacebookOAuthStatus(1);
            logout();
            if (Common.isDesignMode())
              Log.d("cmsp.fbphotos.main", String.format("%s:menu_logout close session=%s", new Object[] { frmMain.className, facebookTool.getSessionInfo() }));
            return;
          }
          logout();
        } catch (Exception ex) {
          exceptionTool.ignoreException(frmMain.App(), new FrmMainException(ex), null, false);
        }
      }
    };
  }

  private DialogInterface.OnClickListener logoutOkClick;

  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    this.frmMain.menuLayout.setVisibility(View.GONE);
    // Unknown ids return at once; only the two beloved ids fall out of the switch into the toggle
    // code after it.
    switch (this.frmMain.menuImageIds[position]) {
    default:
      return;
    case R.drawable.menu_setup:
      try {
        this.frmMain.showCircularProgress(this.frmMain.mainLayout);
        this.frmMain.startActivity(new Intent(this.frmMain.getBaseContext(), FrmSetup.class));
        return;
      } catch (Exception ex) {
        exceptionTool.ignoreException(this.frmMain.App(), new FrmMainException(ex), null, false);
        return;
      }
    case R.drawable.menu_comment:
      try {
        // Pending image drawing and its threads are stopped before the comment screen opens, the
        // same steps the grid click takes.
        this.frmMain.App().stopTaskCallback();
        this.frmMain.gView.removeCallbacks(this.frmMain.drawImage);
        Common.System.removeAllThreads(this.frmMain.imgTasks);
        // The comment screen is keyed to the logged-in user's own id, not to a grid entry.
        userSetting.setSelectCommentUserId(Common.getFacebook().getLoginUser().getId());
        this.frmMain.showCircularProgress(this.frmMain.mainLayout);
        this.frmMain.startActivity(new Intent(this.frmMain.getBaseContext(), FrmUserCommentPhotos.class));
        return;
      } catch (Exception ex) {
        exceptionTool.ignoreException(this.frmMain.App(), new FrmMainException(ex), null, false);
        return;
      }
    case R.drawable.menu_friend_list:
      try {
        // The first tap, while fbFriendList is null, only starts a RequestFriendList request and
        // returns; later taps go straight to selectFriendList.
        if (this.frmMain.fbFriendList == null) {
          this.frmMain.requestFriendList = new RequestFriendList(this.frmMain.App(), this.frmMain.requestFriendListFromUser);
          this.frmMain.requestFriendList.request();
          return;
        }
        this.frmMain.selectFriendList();
        return;
      } catch (Exception ex) {
        exceptionTool.ignoreException(this.frmMain.App(), new FrmMainException(ex), null, false);
        return;
      }
    case R.drawable.ic_order:
      try {
        this.frmMain.selectOrder();
        return;
      } catch (Exception ex) {
        exceptionTool.ignoreException(this.frmMain.App(), new FrmMainException(ex), null, false);
        return;
      }
    case R.drawable.menu_logout:
      try {
        ConfirmDialog.newInstance(this.frmMain.getResources().getString(R.string.logout_confirm), this.logoutOkClick, null).show(this.frmMain.getSupportFragmentManager(), ConfirmDialog.TAG);
        return;
      } catch (Exception ex) {
        exceptionTool.ignoreException(this.frmMain.App(), new FrmMainException(ex), null, false);
        return;
      }
    case R.drawable.menu_help:
      try {
        // API level 9 and up show help in the app; older levels open it in a browser.
        if (Build.VERSION.SDK_INT >= 9) {
          this.frmMain.showHelp();
          return;
        }
        this.frmMain.showHelpByBrowser();
        return;
      } catch (Exception ex) {
        // If showing help throws, the info panel is hidden and the main layout made visible again
        // before the error is logged.
        this.frmMain.infoLayout.setVisibility(View.GONE);
        this.frmMain.mainLayout.setVisibility(View.VISIBLE);
        exceptionTool.ignoreException(this.frmMain.App(), new FrmMainException(ex), null, false);
        return;
      }
    case R.drawable.menu_refresh:
      try {
        // Restarts the app's async work, updates the background-task notice and restarts user
        // loading, then redraws the grid.
        this.frmMain.App().refreshAsync();
        this.frmMain.setBackgroundTaskNotify();
        this.frmMain.App().getAsyncUsers().startAsync();
        this.frmMain.userAdapter.notifyDataSetChanged();
        return;
      } catch (Exception ex) {
        exceptionTool.ignoreException(this.frmMain.App(), new FrmMainException(ex), null, false);
        return;
      }
    case R.drawable.menu_beloved_on:
    case R.drawable.menu_beloved_off:
    }
    try {
      // Flips the beloved-only filter, then releases the current data and reloads it with
      // loadInfos(0, 25). drawImage and setTitleInfo are posted so they run on a later UI pass,
      // after the adapter is notified.
      userSetting.setShowBeloved(!userSetting.getShowBeloved());
      this.frmMain.setFavoriteMenuIcon();
      this.frmMain.releaseResource();
      this.frmMain.loadInfos(0, 25);
      this.frmMain.userAdapter.notifyDataSetChanged();
      this.frmMain.gView.post(this.frmMain.drawImage);
      this.frmMain.mainLayout.post(this.frmMain.setTitleInfo);
      return;
    } catch (Exception ex) {
      exceptionTool.ignoreException(this.frmMain.App(), new FrmMainException(ex), null, false);
    }
  }

  /**
   * Tears down the main screen in order: events and resources first, then the app's tasks and
   * variables, then the photo-check service if it is running. This activity is then finished and
   * the login screen started with FLAG_ACTIVITY_CLEAR_TOP.
   */
  final void logout() {
    try {
      this.frmMain.removeEvents();
      this.frmMain.releaseResource();
      this.frmMain.App().stopAllTask();
      this.frmMain.App().stopTaskCallback();
      this.frmMain.App().resetVariable();
      if (SrvCheckPhotos.IsStarted())
        SrvCheckPhotos.actionStop(this.frmMain.App(), FrmLogin.class);
      this.frmMain.finish();
      Intent intent = new Intent();
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.setClass(this.frmMain.App().getBaseContext(), FrmLogin.class);
      this.frmMain.startActivity(intent);
      return;
    } catch (Exception ex) {
      exceptionTool.ignoreException(this.frmMain.App(), new FrmMainException(ex), null, false);
    }
  }
}
