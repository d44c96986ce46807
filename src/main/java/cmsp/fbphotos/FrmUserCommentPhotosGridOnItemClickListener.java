/*
 * Opens the full photo viewer when a grid cell is tapped, but only for a photo that has finished
 * loading. Before it leaves, it marks the item as entered and selected and stops the app's task
 * callback. It also drops the pending drawImage runnable and clears the image threads and Facebook
 * tasks, so none of this grid's work keeps running behind FrmViewPhoto.
 */
package cmsp.fbphotos;

import cmsp.fbphotos.adapter.adPhotoListItem;
import cmsp.fbphotos.common.Common;

class FrmUserCommentPhotosGridOnItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    final cmsp.fbphotos.FrmUserCommentPhotos activity;
    
    FrmUserCommentPhotosGridOnItemClickListener(cmsp.fbphotos.FrmUserCommentPhotos activity) {
        super();
        this.activity = activity;
    }
    
    public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
        try {
            adPhotoListItem data = this.activity.photoInfos.get(position);
            if (cmsp.fbphotos.common.Common.isDesignMode()) android.util.Log.d("cmsp.fbphotos.main", String.format("%s:gridOnItemClickListener photoId=%s", this.activity.className, data.getId()));
            // Only a cell with status 1, a non-empty id and a decoded image can be opened; taps on
            // placeholder or still-loading cells do nothing.
            if (data.getStatus() == 1 && !data.getId().equals("") && data.getImage() != null) {
                this.activity.photoAdapter.setEnterIndex(position);
                this.activity.photoAdapter.setSelectedIndex(position);
                this.activity.App().stopTaskCallback();              
                // Touch-mode focus is switched off around the navigation and switched back on once
                // startActivity returns.
                this.activity.gView.setFocusableInTouchMode(false);
                this.activity.updateSelectInfo(data.getId());
                this.activity.gView.removeCallbacks(this.activity.drawImage);
                Common.System.removeAllThreads(this.activity.imgTasks);
                Common.System.removeAllTasks(this.activity.fbTasks);
                this.activity.startActivity(new android.content.Intent(this.activity.getBaseContext(), cmsp.fbphotos.FrmViewPhoto.class));
                this.activity.gView.setFocusableInTouchMode(true);
            }
        } catch (Exception ex) {
            cmsp.fbphotos.common.exceptionTool.ignoreException(this.activity.App(), new cmsp.fbphotos.exception.FrmUserCommentPhotosException(ex), null, false);
        }
    }
}
