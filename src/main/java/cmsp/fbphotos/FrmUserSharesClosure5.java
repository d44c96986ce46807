package cmsp.fbphotos;

import cmsp.fbphotos.adapter.adShareInfo;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.view.IListImageInfo;
import cmsp.fbphotos.controller.DrawListImage;
import cmsp.fbphotos.exception.FrmUserSharesException;

class FrmUserSharesClosure5 implements DrawListImage.IEvents {

	final FrmUserShares activity;

	FrmUserSharesClosure5(FrmUserShares frmUserShares) {
		this.activity = frmUserShares;
	}

	@Override
	public void onRequestFinished() {
	}

	@Override
	public void onRequestBefore(IListImageInfo imgInfo) {

		try {
			adShareInfo shareInfo = (adShareInfo) imgInfo;

			if (shareInfo.getShare().getRefreshTime() == activity.App().getStartupTime()) {
				return;
			}

			if (activity.App().getRequestObjectCommentAndLike() == null) {
				return;
			}

			activity.App().getRequestObjectCommentAndLike().atonceRequest(activity.dbuser.getId(),
					shareInfo.getShare().getPostId());

		} catch (Exception e) {
			exceptionTool.ignoreException(activity.App(), new FrmUserSharesException(e), null, false);
		}
	}
}
