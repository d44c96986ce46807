package cmsp.fbphotos;

import android.content.DialogInterface;
import android.media.MediaPlayer;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.fb.task.Share.RequestShareTask;
import cmsp.fbphotos.common.fb.task.Videos.RequestVideoTask;
import cmsp.fbphotos.common.view.AlertMessageDialog;
import cmsp.fbphotos.db.dbShare;
import cmsp.fbphotos.db.dbVideo;
import cmsp.fbphotos.exception.FrmViewVideoException;
import cmsp.fbphotos.exception.PlayVideoException;

import java.util.Locale;

class FrmViewVideo$5 implements MediaPlayer.OnErrorListener
{
	final FrmViewVideo frmViewVideo;

	private DialogInterface.OnClickListener reopen = new FrmViewVideo$5$1(this);

	FrmViewVideo$5(FrmViewVideo frmviewvideo)
	{
		frmViewVideo = frmviewvideo;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		try
		{
			if (frmViewVideo.isDoubleCheck)
			{
				try
				{
					frmViewVideo.closeMessageProgress();
					String message = frmViewVideo.getResources().getString(R.string.message_play_video_failure);
					if (Common.isDesignMode())
					{
						message = (new StringBuilder(String.valueOf(message))).append("\nwhar=").append(what).append(",extra=")
							.append(extra).toString();
					}
					AlertMessageDialog.newInstance((new StringBuilder(String.valueOf(message))).append("\n")
						.append(frmViewVideo.videoUrl).toString(), reopen).show(frmViewVideo.getSupportFragmentManager(), AlertMessageDialog.TAG);

					String message2 = String.format(
						Locale.US,
						"videoId=%s,isDoubleCheck=%s,source=%d,what=%d,extra=%d,src_hq=%s,src=%s",
						new Object[] {
							frmViewVideo.advideo.getId(), Boolean.toString(frmViewVideo.isDoubleCheck),
							Integer.valueOf(frmViewVideo.advideo.getVideoSource()), Integer.valueOf(what), Integer.valueOf(extra),
							frmViewVideo.advideo.getSrc_hq(), frmViewVideo.advideo.getSrc()
						});

					exceptionTool.ignoreException(frmViewVideo.App(), new PlayVideoException(message2), null, false);
				}
				catch (Exception e)
				{
					exceptionTool.ignoreException(frmViewVideo.App(), new FrmViewVideoException(e), null, false);
				}
			}
			else
			{
				if (frmViewVideo.advideo.getVideoSource() == 1)
				{
					dbVideo video = (dbVideo) frmViewVideo.advideo.getSource();
					frmViewVideo.requestVideo = new RequestVideoTask(frmViewVideo.requestFacebookVideo, video.getUserId(),
						frmViewVideo.advideo.getId(), null, frmViewVideo.App());
					frmViewVideo.requestVideo.execute(new Void[0]);
				}
				else
				{
					dbShare share = (dbShare) frmViewVideo.advideo.getSource();
					frmViewVideo.requestShare = new RequestShareTask(frmViewVideo.requestFacebookShare, share.getUserId(),
						share.getPostId(), null, frmViewVideo.App());
					frmViewVideo.requestShare.execute(new Void[0]);
				}
			}
		}
		catch (Exception ex)
		{
			exceptionTool.ignoreException(frmViewVideo.App(), new FrmViewVideoException(ex), null, false);
		}
		return true;
	}

}
