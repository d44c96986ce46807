/*
 * Completion callback for the feed web dialog opened from FrmAlbums. A cancel or any other
 * Facebook error only writes a log line in design mode. A successful result that carries a post_id
 * sets the current user's recommend flag and shows a short toast. Exceptions raised while handling
 * the result are wrapped and passed to ignoreException.
 */
package cmsp.fbphotos;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.exception.FrmAlbumsException;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.widget.WebDialog;

class FrmAlbumsFeedRecommendComplete implements WebDialog.OnCompleteListener
{
	final FrmAlbums frmAlbums;
	
	FrmAlbumsFeedRecommendComplete(FrmAlbums frmAlbums)
	{
		this.frmAlbums=frmAlbums;
	}
	@Override
	public void onComplete(Bundle values,FacebookException error) 
	{
		try
		{
			if(error!=null)
			{
				// Cancellation and other errors are told apart only for logging. Neither one
				// changes the stored flag.
				if(error instanceof FacebookOperationCanceledException)
				{
					if(Common.isDesignMode())
						Log.d("cmsp.fbphotos.main",String.format("%s:feedDialog Request cancelled",frmAlbums.className));
				}
				else
				{
					if(Common.isDesignMode())
						Log.d("cmsp.fbphotos.main",String.format("%s:feedDialog Network Error",frmAlbums.className));
				}        	  
			}
			else
			{
				if(Common.isDesignMode())
					Log.d("cmsp.fbphotos.main",String.format("%s:feedDialog values=%s",frmAlbums.className,values.toString()));
				// A result Bundle without a post_id counts as nothing posted and leaves the flag
				// unchanged.
				if(values.getString("post_id")!=null)
				{
		    		//更新認證旗標
					Common.getDBHelper().opUser().UpdateUserRecommendFlag(frmAlbums.dbuser.getId(), true);
					Common.System.ToastMessage(frmAlbums.getBaseContext(), frmAlbums.getResources().getString(R.string.recommendMessage), Toast.LENGTH_SHORT);
				}
			}
		}
		catch(Exception ex)
		{
			exceptionTool.ignoreException(frmAlbums.App(),new FrmAlbumsException(ex), null, false);
		}
	}
}
