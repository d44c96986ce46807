package cmsp.fbphotos;

import cmsp.fbphotos.common.fb.task.Videos.RequestVideoTask;
import cmsp.fbphotos.common.view.IListImageInfo;
import cmsp.fbphotos.controller.RequestListImageHandler;

class FrmUserVideosClosure6 implements RequestListImageHandler.IEvents {
    final FrmUserVideos videos;

	FrmUserVideosClosure6(FrmUserVideos videos) {
		this.videos = videos;
	}

	public void onRequestError(IListImageInfo info, Exception e) {
		synchronized (videos.fbTasks) {
			videos.fbTasks.add((new RequestVideoTask(videos.requestVideo,
					videos.dbuser.getId(), info.getId(), info,
					videos.App())).execute(new Void[0]));
		}

	}
}
