package cmsp.fbphotos;

import cmsp.fbphotos.common.fb.model.RequestCommentAndLikeItem;
import cmsp.fbphotos.controller.RequestCommentsAndLikesNotify;

class FrmUserVideosClosure8 implements RequestCommentsAndLikesNotify.IEvents {
    final FrmUserVideos videos;

	FrmUserVideosClosure8(FrmUserVideos videos) {
		this.videos = videos;
	}

	public void onRequestFinished(RequestCommentAndLikeItem item) {
		videos.videoAdapter.updateView(item.getRequestId(), 1);
	}
}
