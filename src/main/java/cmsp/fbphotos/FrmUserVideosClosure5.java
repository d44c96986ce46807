package cmsp.fbphotos;

import cmsp.fbphotos.adapter.adPhotoListItem;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.view.IListImageInfo;
import cmsp.fbphotos.controller.DrawListImage;
import cmsp.fbphotos.db.dbVideo;
import cmsp.fbphotos.exception.FrmMainException;

class FrmUserVideosClosure5 implements DrawListImage.IEvents {
    final FrmUserVideos videos;

	FrmUserVideosClosure5(FrmUserVideos videos) {
		this.videos = videos;
	}

	public void onRequestFinished() {
	}

	public void onRequestBefore(IListImageInfo info) {
		try {
			adPhotoListItem item = (adPhotoListItem) info;
			if (((dbVideo) item.getSource()).getRefreshTime() != videos.App()
					.getStartupTime() && videos.App().getRequestObjectCommentAndLike() != null) {
				videos.App().getRequestObjectCommentAndLike()
						.atonceRequest(videos.dbuser.getId(), item.getId());
			}
		} catch (Exception ex) {
			exceptionTool.ignoreException(videos.App(), new FrmMainException(ex),
					null, false);
		}

	}
}
