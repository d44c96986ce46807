/*
 * Receives per-photo results of the after-comments request and writes them into both the database
 * and the matching grid item. For each photo it stores the number of later comments and the time
 * of the last one, stamps the refresh time, ends the item's refreshing state and redraws that one
 * view. When the whole task reports back, it drops the task from the activity's fbTasks.
 */
package cmsp.fbphotos;

import android.os.AsyncTask;

import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.fb.model.FqlPhotoUserCommentInfo;
import cmsp.fbphotos.common.fb.task.UserComments.RequestPhotosUserAfterCommentTask;
import cmsp.fbphotos.exception.FrmUserCommentPhotosException;

import java.util.List;

class FrmUserCommentPhotosRequestAfterComments implements RequestPhotosUserAfterCommentTask.IRequestPhotosUserAfterComments {
    final FrmUserCommentPhotos activity;
    
    FrmUserCommentPhotosRequestAfterComments(FrmUserCommentPhotos activity) {
        super();
        this.activity = activity;
    }

    public void onProgress(final String photoId, List<FqlPhotoUserCommentInfo> comments) {
        try {
            int fidx = -1;
            // A photo no longer in photoInfos, for example one removed after a failed image load,
            // is skipped.
            if ((fidx = cmsp.fbphotos.adapter.PackageUtil.getIndexById(activity.photoInfos, photoId)) != -1) {
                final cmsp.fbphotos.adapter.adUserCommentPhotoInfo uinfo = (cmsp.fbphotos.adapter.adUserCommentPhotoInfo)activity.photoInfos.get(fidx);
                int count = comments.size();
                // The last entry's time is used; an empty list gives count 0 and time -1.
                long time = comments.size() == 0 ? -1 : comments.get(comments.size() - 1).time;
                if (cmsp.fbphotos.common.Common.isDesignMode()) {
                    android.util.Log.d("cmsp.fbphotos.main", String.format("%s:requestAfterComments:userId=%s,photoId=%s,afterCount=%d,lastTime=%d", this.activity.className, uinfo.getCommentInfo().getCommentUserId(), uinfo.getId(), count, time));
                }
                // The in-memory values change only when the database update reports success, which
                // keeps the item in step with the stored row.
                if (cmsp.fbphotos.common.Common.getDBHelper().opPhotoUserComment().UpdatePhotoUserCommentInfo(uinfo.getCommentInfo().getCommentUserId(), uinfo.getId(), count, time)) {
                    uinfo.getCommentInfo().setAfterCommentsCount(count);
                    uinfo.getCommentInfo().setLastCommentsTime(time);
                }
                // The refresh time is written whether or not the count update succeeded, and it
                // uses the app's startup time.
                cmsp.fbphotos.common.Common.getDBHelper().opPhotoUserComment().UpdateRefreshTime(uinfo.getCommentInfo().getCommentUserId(), uinfo.getId(), activity.App().getStartupTime());
                uinfo.setRefreshing(false);
                activity.photoAdapter.updateView(uinfo.getId(), 1);
            }
        } catch (Exception ex) {
            exceptionTool.ignoreException(activity.App(), new FrmUserCommentPhotosException(ex), String.format("photoId=%s", photoId), false);
        }
    }
    
    public void onCallBack(AsyncTask<?, ?, ?> task, String userId, Exception ex) {
        // fbTasks is shared with other callbacks, so the removal is synchronized on the list. It
        // runs even when ex is non-null.
        synchronized (activity.fbTasks) {
            activity.fbTasks.remove(task);
        }
    }
}
