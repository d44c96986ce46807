/*
 * Handles the video and share buttons on a user tile in the main grid. Each click marks that tile
 * in the adapter, stores the tile's user id in userSetting, shows a progress spinner and opens the
 * matching screen.
 */
package cmsp.fbphotos;

import android.content.Intent;

import cmsp.fbphotos.adapter.UserProfilePictureAdapter;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.exception.FrmMainException;
import cmsp.fbphotos.view.UserLayoutView;

class FrmMainAdapterEvents implements UserProfilePictureAdapter.IEvents {
  final FrmMain frmMain;

  FrmMainAdapterEvents(FrmMain frmMain) {
    this.frmMain = frmMain;
  }

  public void onVideoClick(UserLayoutView view) {
    if (view != null) {
      try {
        // getPositionForView returns -1 when the view is not in the grid; the indices then stay as
        // they are, but the screen still opens.
        int i = this.frmMain.gView.getPositionForView(view);
        if (i != -1) {
          this.frmMain.userAdapter.setEnterIndex(i);
          this.frmMain.userAdapter.setSelectedIndex(i);
        }
        userSetting.setSelectUserId(view.getUser().getId());
        this.frmMain.showCircularProgress(this.frmMain.mainLayout);
        this.frmMain.startActivity(new Intent(this.frmMain.getBaseContext(), FrmUserVideos.class));
        return;
      } catch (Exception ex) {
        // Any failure is wrapped in FrmMainException and passed to exceptionTool.ignoreException
        // instead of being thrown to the caller.
        exceptionTool.ignoreException(this.frmMain.App(), new FrmMainException(ex), null, false);
      }
    }
  }

  public void onShareClick(UserLayoutView view) {
    try {
      int i = this.frmMain.gView.getPositionForView(view);
      if (i != -1) {
        this.frmMain.userAdapter.setEnterIndex(i);
        this.frmMain.userAdapter.setSelectedIndex(i);
      }
      userSetting.setSelectUserId(view.getUser().getId());
      this.frmMain.showCircularProgress(this.frmMain.mainLayout);
      this.frmMain.startActivity(new Intent(this.frmMain.getBaseContext(), FrmUserShares.class));
      return;
    } catch (Exception ex) {
      exceptionTool.ignoreException(this.frmMain.App(), new FrmMainException(ex), null, false);
    }
  }
}
