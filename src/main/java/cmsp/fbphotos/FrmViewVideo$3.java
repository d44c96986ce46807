package cmsp.fbphotos;

import android.media.MediaPlayer;
import android.view.View;
import android.view.animation.Animation;

import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.exception.FrmViewVideoException;
import cmsp.fbphotos.util.AnimTool;
import cmsp.fbphotos.util.adTool;

class FrmViewVideo$3 implements MediaPlayer.OnCompletionListener
{
	final FrmViewVideo frmViewVideo;

	private Animation.AnimationListener animListener = new Animation.AnimationListener()
	{
		@Override
		public void onAnimationEnd(Animation animation)
		{
			frmViewVideo.adPage = adTool.createAdListener(frmViewVideo, frmViewVideo.adListener);
		}

		@Override
		public void onAnimationRepeat(Animation animation)
		{

		}

		@Override
		public void onAnimationStart(Animation animation)
		{

		}

	};

	FrmViewVideo$3(FrmViewVideo frmviewvideo)
	{
		frmViewVideo = frmviewvideo;
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		try
		{
			frmViewVideo.txtTheEnd.setVisibility(View.VISIBLE);
			frmViewVideo.txtTheEnd.startAnimation(AnimTool.getAlphaAnimation(0.0F, 1.0F, animListener));
		}
		catch (Exception e)
		{
			exceptionTool.ignoreException(frmViewVideo.App(), new FrmViewVideoException(e), null, false);
		}
	}
}
