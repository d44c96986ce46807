/*
 * Click handler for a dialog button. It dismisses the dialog, then sets the recommend flag of the
 * form's current user in the database.
 */
package cmsp.fbphotos;

import android.content.DialogInterface;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.exception.FrmAlbumsException;

class FrmAlbumsCancelRecommend implements DialogInterface.OnClickListener
{
	final FrmAlbums frmAlbums;
	
	FrmAlbumsCancelRecommend(FrmAlbums frmAlbums)
	{
		this.frmAlbums=frmAlbums;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		try
		{
			dialog.dismiss();
			//選擇不再出現對話，紀錄到資料庫
			//更新認證旗標
			Common.getDBHelper().opUser().UpdateUserRecommendFlag(frmAlbums.dbuser.getId(), true);
		}
		catch(Exception ex)
		{
			// Any failure, including a database error, is wrapped in FrmAlbumsException and handed
			// to ignoreException, so it does not escape from the click.
			exceptionTool.ignoreException(frmAlbums.App(),new FrmAlbumsException(ex), null, false);
		}
	}
}
