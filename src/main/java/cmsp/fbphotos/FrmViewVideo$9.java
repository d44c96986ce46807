package cmsp.fbphotos;

import android.view.View;

import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.fb.library.PostLike;
import cmsp.fbphotos.controller.PostLikeSource;
import cmsp.fbphotos.exception.FrmViewVideoException;

class FrmViewVideo$9
	implements android.view.View.OnClickListener
{

	final FrmViewVideo frmViewVideo;

	FrmViewVideo$9(FrmViewVideo frmviewvideo)
	{
		frmViewVideo = frmviewvideo;
	}

	public void onClick(View v)
	{
		try
		{
			int action = 1;
			PostLikeSource postLikeSource = new PostLikeSource(frmViewVideo.getUpdateLike(), frmViewVideo.advideo, frmViewVideo);
			if (frmViewVideo.advideo.getUserLikes())
			{
				action = 2;
			}
			frmViewVideo.postLike = new PostLike(frmViewVideo.App(), frmViewVideo.postLikeCallback);
			frmViewVideo.postLike.post(frmViewVideo.advideo.getId(), action, postLikeSource);
		}
		catch (Exception e)
		{
			exceptionTool.ignoreException(frmViewVideo.App(), new FrmViewVideoException(e), null, false);
		}
	}
}
