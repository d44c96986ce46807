/*
 * Opens the albums screen for a tapped user in the main grid. Before it opens, the listener marks
 * the entry in the adapter and halts the grid's pending image drawing and image threads.
 */
package cmsp.fbphotos;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import cmsp.fbphotos.adapter.adUserInfo;
import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.exception.FrmMainException;

class FrmMainGridOnItemClickListener implements AdapterView.OnItemClickListener {
  final FrmMain frmMain;

  FrmMainGridOnItemClickListener(FrmMain frmMain) {
    this.frmMain = frmMain;
  }

  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    try {
      // The position indexes userInfos directly, so the list must follow the grid order; an
      // out-of-range position throws and is swallowed below.
      adUserInfo info = this.frmMain.userInfos.get(position);
      // Only entries with status 1 and a non-empty id open albums; other taps do nothing.
      if ((info.getStatus() == 1) && (!info.getId().equals(""))) {
        this.frmMain.userAdapter.setEnterIndex(position);
        this.frmMain.userAdapter.setSelectedIndex(position);
        this.frmMain.App().stopTaskCallback();
        // Touch focus is off while the new activity is launched and is turned back on right after
        // startActivity returns.
        this.frmMain.gView.setFocusableInTouchMode(false);
        if (Common.isDesignMode())
          Log.d("cmsp.fbphotos.main", String.format("%s:onItemClick > position=%d,userId=%s(%s)", new Object[] { this.frmMain.className, Integer.valueOf(position), info.getId(), info.getSource().getName() }));
        this.frmMain.gView.removeCallbacks(this.frmMain.drawImage);
        Common.System.removeAllThreads(this.frmMain.imgTasks);
        userSetting.setSelectUserId(info.getId());
        this.frmMain.showCircularProgress(this.frmMain.mainLayout);
        this.frmMain.startActivity(new Intent(this.frmMain.getBaseContext(), FrmAlbums.class));
        this.frmMain.gView.setFocusableInTouchMode(true);
      }
    } catch (Exception ex) {
      exceptionTool.ignoreException(this.frmMain.App(), new FrmMainException(ex), null, false);
    }
  }
}
