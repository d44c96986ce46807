package cmsp.fbphotos;

import cmsp.fbphotos.common.fb.model.RequestCommentAndLikeItem;
import cmsp.fbphotos.controller.RequestCommentsAndLikesNotify;

class FrmViewVideo$6 implements RequestCommentsAndLikesNotify.IEvents
{
	final FrmViewVideo frmViewVideo;

	FrmViewVideo$6(FrmViewVideo frmviewvideo)
	{
		frmViewVideo = frmviewvideo;
	}

	public void onRequestFinished(RequestCommentAndLikeItem info)
	{
		frmViewVideo.drawLikeInfo(info.getRequestId());
		frmViewVideo.drawCommentInfo(info.getRequestId());
	}
}
