package cmsp.fbphotos;

import android.os.AsyncTask;
import android.util.Log;

import cmsp.fbphotos.adapter.adPhotoListItem;
import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.fb.task.Videos.RequestVideoTask;
import cmsp.fbphotos.db.UpdateInfo;
import cmsp.fbphotos.exception.FrmUserVideosException;

class FrmUserVideosClosure7 implements RequestVideoTask.IRequestVideo {
    final FrmUserVideos videos;

	FrmUserVideosClosure7(FrmUserVideos videos) {
		this.videos = videos;
	}

	public void onCallBack(AsyncTask<?, ?, ?> caller, String title,
			String id, UpdateInfo info, Object source, Exception e) {
		try {
			synchronized (videos.fbTasks) {
				videos.fbTasks.remove(caller);
			}

			if (e != null) {
				exceptionTool.ignoreException(videos.App(),
						new FrmUserVideosException(e), null, false);
			} else if (info == null) {
				if (Common.isDesignMode()) {
					Log.d("cmsp.fbphotos.main", String.format("%s:remove VideoId=%s", videos.className, id));
				}

				synchronized (videos.videoInfos) {
					videos.lockWhenloadInfos = true;
					adPhotoListItem item = (adPhotoListItem) source;
					videos.videoInfos.remove(item);
					item.releaseBitmap();
					videos.videoAdapter.notifyDataSetChanged();
					videos.lockWhenloadInfos = false;
				}

				Common.getDBHelper().opVideo().removeVideo(id);
			}
		} catch (Exception ex) {
			exceptionTool.ignoreException(videos.App(), new FrmUserVideosException(ex),
					null, false);
		}

	}
}
