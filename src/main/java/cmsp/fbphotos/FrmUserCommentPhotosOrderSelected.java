/*
 * Applies a new sort order picked in the order dialog and reloads the grid. Nothing is reloaded
 * when the picked position equals selectIdx, the order that was current when the dialog was built.
 * The dialog is dismissed in every case, including after an error.
 */
package cmsp.fbphotos;

class FrmUserCommentPhotosOrderSelected implements android.content.DialogInterface.OnClickListener {
    final cmsp.fbphotos.FrmUserCommentPhotos activity;
    
    FrmUserCommentPhotosOrderSelected(cmsp.fbphotos.FrmUserCommentPhotos activity, int selectIdx) {
        super();
        this.activity = activity;
        this.selectIdx = selectIdx;
    }
    
    private final int selectIdx;
    
    public void onClick(android.content.DialogInterface dialog, int which) {
        try {
            if (this.selectIdx != which) {
                // Dialog positions map to stored order values out of step: position 1 saves 2,
                // position 2 saves 1, and position 0 or any other saves 0.
                switch (which) {
                case 1:
                    cmsp.fbphotos.userSetting.setUserCommentPhotoOrderBy(2);
                    break;
                case 2:
                    cmsp.fbphotos.userSetting.setUserCommentPhotoOrderBy(1);
                    break;
                default:
                    cmsp.fbphotos.userSetting.setUserCommentPhotoOrderBy(0);
                    break;
                }
                // Old items are released before the first 25 are loaded in the new order; then the
                // adapter is refreshed and image drawing is queued on the grid.
                this.activity.releaseResource();
                this.activity.loadInfos(0, 25);
                this.activity.photoAdapter.notifyDataSetChanged();
                this.activity.gView.post(this.activity.drawImage);
            }
            dialog.dismiss();
        } catch (Exception ex) {
            dialog.dismiss();
            cmsp.fbphotos.common.exceptionTool.ignoreException(this.activity.App(), new cmsp.fbphotos.exception.FrmUserCommentPhotosException(ex), null, false);
        }
    }
}
