package cmsp.fbphotos;

import android.content.Intent;

import cmsp.fbphotos.adapter.UserProfilePictureAdapter;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.exception.FrmMainException;
import cmsp.fbphotos.view.UserLayoutView;

class FrmMainAdapterEvents implements UserProfilePictureAdapter.IEvents {
  final FrmMain frmMain;

  FrmMainAdapterEvents(FrmMain paramFrmMain) {
    this.frmMain = paramFrmMain;
  }

  public void onVideoClick(UserLayoutView paramUserLayoutView) {
    if (paramUserLayoutView != null) {
      try {
        int i = this.frmMain.gView.getPositionForView(paramUserLayoutView);
        if (i != -1) {
          this.frmMain.userAdapter.setEnterIndex(i);
          this.frmMain.userAdapter.setSelectedIndex(i);
        }
        userSetting.setSelectUserId(paramUserLayoutView.getUser().getId());
        this.frmMain.showCircularProgress(this.frmMain.mainLayout);
        this.frmMain.startActivity(new Intent(this.frmMain.getBaseContext(), FrmUserVideos.class));
        return;
      } catch (Exception localException) {
        exceptionTool.ignoreException(this.frmMain.App(), new FrmMainException(localException), null, false);
      }
    }
  }

  public void onShareClick(UserLayoutView paramUserLayoutView) {
    try {
      int i = this.frmMain.gView.getPositionForView(paramUserLayoutView);
      if (i != -1) {
        this.frmMain.userAdapter.setEnterIndex(i);
        this.frmMain.userAdapter.setSelectedIndex(i);
      }
      userSetting.setSelectUserId(paramUserLayoutView.getUser().getId());
      this.frmMain.showCircularProgress(this.frmMain.mainLayout);
      this.frmMain.startActivity(new Intent(this.frmMain.getBaseContext(), FrmUserShares.class));
      return;
    } catch (Exception localException) {
      exceptionTool.ignoreException(this.frmMain.App(), new FrmMainException(localException), null, false);
    }
  }
}
