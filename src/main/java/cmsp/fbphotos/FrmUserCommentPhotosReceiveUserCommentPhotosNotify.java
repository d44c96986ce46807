/*
 * Receives the results of a user-comment photos request for the screen's user and updates the grid
 * from the database. onReceiveComments reloads the loaded range whenever a call carries new post
 * ids. onCallBack marks the request finished and clears the user's must-request flag. It then
 * either shows a not-found alert when no photos are listed, or reloads and records whether the end
 * of the list was reached. Results for a different user id are ignored, and an error passed in
 * closes the progress message.
 */
package cmsp.fbphotos;

import android.content.DialogInterface;

import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.fb.library.RequestUserCommentPhotos;
import cmsp.fbphotos.common.view.AlertMessageDialog;
import cmsp.fbphotos.exception.FrmUserCommentPhotosException;

import java.util.List;

class FrmUserCommentPhotosReceiveUserCommentPhotosNotify implements RequestUserCommentPhotos.IReceiveNotify {
    final FrmUserCommentPhotos activity;
    
    FrmUserCommentPhotosReceiveUserCommentPhotosNotify(FrmUserCommentPhotos activity) {
        super();
    	this.activity = activity;
        // Click handler for the not-found alert, created once and reused.
        onClick = new FrmUserCommentPhotosCloseOnClick(this);
    }
    
    private DialogInterface.OnClickListener onClick;
    
    public void onReceiveComments(String userId, String photoId, List<String> postIds, Exception e) {
        if (e == null) {
            try {
                if (activity.dbuser.getId().equals(userId)) {
                    // The progress message is closed here only once more than one photo is listed;
                    // onCallBack closes it unconditionally.
                    if (this.activity.photoInfos.size() > 1) {
                        this.activity.closeMessageProgress();
                    }
                    if (postIds.size() != 0) {
                        // Reloads at least 25 items and never fewer than are already shown, so
                        // items already on screen stay loaded: 10 listed gives 25, 40 listed gives
                        // 40.
                        int count = Math.max(activity.photoInfos.size(), 25);
                        activity.loadInfos(0, count);
                        activity.gView.post(activity.notifyDataChangedAndDrawImage);
                        // pageItemCount is reset to -1 after the reload. The redraw and the title
                        // update are posted to views so they run on the UI thread.
                        activity.pageItemCount = -1;
                        activity.mainLayout.post(activity.setTitleInfo);
                    }
                }
            } catch (Exception ex) {
                exceptionTool.ignoreException(activity.App(), new FrmUserCommentPhotosException(ex), null, false);
            }
        } else {
            activity.closeMessageProgress();
        }
    }
    
    public void onCallBack(String userId, Exception e) {
        if (e == null) {
            try {
                if (activity.dbuser.getId().equals(userId)) {
                    activity.closeMessageProgress();
                    activity.requestPhotoFinished = true;
                    // Clears the flag on the in-memory user once the request has completed.
                    if (activity.dbuser.getMustRequestMyComments()) {
                        activity.dbuser.setMustRequestMyComments(false);
                    }
                    activity.setProgressBarIndeterminateVisibility(false);
                    if (activity.photoInfos.size() == 0) {
                        String name = null;
                        // The alert names the user by first name, falling back to the full name
                        // when the first name is null or empty.
                        if (activity.dbuser.getFirstName() != null && !activity.dbuser.getFirstName().equals("")) {
                            name = activity.dbuser.getFirstName();
                        } else {
                            name = activity.dbuser.getName();
                        }
                        String title = String.format(activity.getResources().getString(R.string.notfound_photo), name);
                        AlertMessageDialog.newInstance(title, this.onClick).show(activity.getSupportFragmentManager(), AlertMessageDialog.TAG);
                    } else {
                        int count = Math.max(activity.photoInfos.size(), 25);
                        // The result of loadInfos is kept as isEOF. Only when it is true is a
                        // plain data-changed refresh posted; otherwise nothing is redrawn here.
                        this.activity.isEOF = activity.loadInfos(0, count);
                        activity.pageItemCount = -1;
                        activity.mainLayout.post(activity.setTitleInfo);
                        if (this.activity.isEOF) {
                            activity.gView.post(activity.notifyDataChanged);
                        }
                    }
                }
            } catch (Exception ex) {
                activity.closeMessageProgress();
                // The user id is attached to the report so the failed request can be identified.
                exceptionTool.ignoreException(activity.App(), new FrmUserCommentPhotosException(ex), String.format("userId=%s", userId), false);
            }
        } else {
            activity.closeMessageProgress();
        }
    }
}
