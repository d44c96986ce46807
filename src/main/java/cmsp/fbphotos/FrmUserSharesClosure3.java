package cmsp.fbphotos;

import cmsp.fbphotos.common.fb.model.RequestCommentAndLikeItem;
import cmsp.fbphotos.controller.RequestCommentsAndLikesNotify;

class FrmUserSharesClosure3 implements RequestCommentsAndLikesNotify.IEvents {

	final FrmUserShares activity;

	FrmUserSharesClosure3(FrmUserShares frmusershares) {
		this.activity = frmusershares;
	}

	@Override
	public void onRequestFinished(RequestCommentAndLikeItem item) {

		activity.shareAdapter.updateView(item.getRequestId(), 1);
	}
}
