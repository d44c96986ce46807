package cmsp.fbphotos;

import android.util.Log;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.exception.ReceiveAdVideoException;

import com.google.ads.Ad;
import com.google.ads.AdListener;

class FrmViewVideo$4
	implements AdListener
{

	final FrmViewVideo frmViewVideo;

	FrmViewVideo$4(FrmViewVideo frmviewvideo)
	{
		frmViewVideo = frmviewvideo;
	}

	public void onDismissScreen(Ad ad)
	{
		if (Common.isDesignMode())
		{
			Log.d("cmsp.fbphotos.main", String.format("%s::adListener.onDismissScreen isReady=%s", new Object[] {
				frmViewVideo.className, Boolean.toString(ad.isReady())
			}));
		}
		frmViewVideo.finish();
	}

	public void onFailedToReceiveAd(Ad ad, com.google.ads.AdRequest.ErrorCode errorcode)
	{
		if (Common.isDesignMode())
		{
			Log.d("cmsp.fbphotos.main", String.format("%s::adListener.onFailedToReceiveAd isReady=%s,error=%s", new Object[] {
				frmViewVideo.className, Boolean.toString(ad.isReady()), errorcode.name()
			}));
		}
	}

	public void onLeaveApplication(Ad ad)
	{
		if (Common.isDesignMode())
		{
			Log.d("cmsp.fbphotos.main", String.format("%s::adListener.onLeaveApplication isReady=%s", new Object[] {
				frmViewVideo.className, Boolean.toString(ad.isReady())
			}));
		}
	}

	public void onPresentScreen(Ad ad)
	{
		if (Common.isDesignMode())
		{
			Log.d("cmsp.fbphotos.main", String.format("%s::adListener.onPresentScreen isReady=%s", new Object[] {
				frmViewVideo.className, Boolean.toString(ad.isReady())
			}));
		}
	}

	public void onReceiveAd(Ad ad)
	{
		if (Common.isDesignMode())
		{
			Log.d("cmsp.fbphotos.main", String.format("%s::adListener.onReceiveAd isReady=%s", new Object[] {
				frmViewVideo.className, Boolean.toString(ad.isReady())
			}));
		}
		if (ad == frmViewVideo.adPage)
		{
			frmViewVideo.adPage.show();
			exceptionTool.ignoreException(frmViewVideo.App(), new ReceiveAdVideoException("receive by Video"), null, false);
		}
	}
}
