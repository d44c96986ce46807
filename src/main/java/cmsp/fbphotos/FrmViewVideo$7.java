package cmsp.fbphotos;

import android.os.AsyncTask;
import android.util.Log;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.fb.task.Videos.RequestVideoTask;
import cmsp.fbphotos.common.view.AlertMessageDialog;
import cmsp.fbphotos.db.UpdateInfo;
import cmsp.fbphotos.db.dbVideo;
import cmsp.fbphotos.exception.FrmViewVideoException;

class FrmViewVideo$7
	implements RequestVideoTask.IRequestVideo
{

	final FrmViewVideo frmViewVideo;

	FrmViewVideo$7(FrmViewVideo frmviewvideo)
	{
		frmViewVideo = frmviewvideo;
	}

	public void onCallBack(AsyncTask<?, ?, ?> task, String result, String photoId, UpdateInfo updateInfo, Object objectRet, Exception e)
	{
		try
		{
			frmViewVideo.closeMessageProgress();
			if (e == null)
			{
				if (updateInfo == null)
				{
					if (Common.isDesignMode())
					{
						Log.d("cmsp.fbphotos.main", String.format("%s:remove VideoId=%s", new Object[] {
							frmViewVideo.className, photoId
						}));
					}
					Common.getDBHelper().opVideo().removeVideo(photoId);
					AlertMessageDialog.newInstance(frmViewVideo.getResources().getString(R.string.message_video_remove), null).show(
						frmViewVideo.getSupportFragmentManager(), AlertMessageDialog.TAG);
				}
				else
				{
					frmViewVideo.isDoubleCheck = true;
					dbVideo video = Common.getDBHelper().opVideo().getRow(photoId);
					frmViewVideo.advideo.update(video);
					frmViewVideo.setMediaUrl();
					frmViewVideo.vdView.start();
				}
			}
			else
			{
				exceptionTool.ignoreException(frmViewVideo.App(), new FrmViewVideoException(e), null, false);
			}
		}
		catch (Exception ex)
		{
			exceptionTool.ignoreException(frmViewVideo.App(), new FrmViewVideoException(ex), null, false);
		}
	}
}
