/*
 * Dialog button handler that dismisses the dialog and then starts the form's feedRecommend flow.
 * An exception from either step is wrapped in FrmAlbumsException and passed to ignoreException.
 */
package cmsp.fbphotos;

import android.content.DialogInterface;

import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.exception.FrmAlbumsException;

class FrmAlbumsOnRecommend implements DialogInterface.OnClickListener
{
	final FrmAlbums frmAlbums;
	
	FrmAlbumsOnRecommend(FrmAlbums frmAlbums)
	{
		this.frmAlbums=frmAlbums;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		try
		{
			dialog.dismiss();
			frmAlbums.feedRecommend();
		}
		catch(Exception ex)
		{
			exceptionTool.ignoreException(frmAlbums.App(),new FrmAlbumsException(ex), null, false);
		}
	}
}
