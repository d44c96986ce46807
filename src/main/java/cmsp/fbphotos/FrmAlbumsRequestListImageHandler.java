/*
 * Handles failed image requests for the album cells of FrmAlbums. For the entry with id "1", any
 * failure shows the keep-waiting image. For other albums, a null exception picks an image by child
 * count: zero gives the no-permission image, a negative count the exception image, and a positive
 * one keep-waiting. An UnsupportedRequestException removes the album from the list and the
 * adapter, frees its bitmap and deletes it from the database. Any other exception changes nothing.
 */
package cmsp.fbphotos;

import cmsp.fbphotos.adapter.adAlbumInfo;
import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.exception.UnsupportedRequestException;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.view.IListImageInfo;
import cmsp.fbphotos.controller.RequestListImageHandler;
import cmsp.fbphotos.exception.FrmAlbumsException;

class FrmAlbumsRequestListImageHandler implements RequestListImageHandler.IEvents
{
	final FrmAlbums frmAlbums;
	
	FrmAlbumsRequestListImageHandler(FrmAlbums frmAlbums)
	{
		this.frmAlbums=frmAlbums;
	}
	@Override
	public void onRequestError(IListImageInfo listImageInfo, Exception ex) 
	{
		adAlbumInfo albumInfo=(adAlbumInfo)listImageInfo;
		//判斷是否動態消息
		if(!albumInfo.getId().equals("1"))  
		{
			if(ex==null)
			{
				//如果沒有任何相片，表示此相簿可能因為權限關係，無法顯示
				//如果有相片不顯示，表示要求相簿圖示逾時
				if(albumInfo.getChildCount()==0)
				{
					// Each setImage call runs while holding the albumInfo monitor.
					synchronized(albumInfo)
					{
						albumInfo.setImage(Common.System.getResourceImage(frmAlbums.App(),R.drawable.ic_no_permission));
					}
				}
				//childCount小於0表示例外
				else if(albumInfo.getChildCount()<0)	 
				{
					 
					synchronized(albumInfo)
					{					
						albumInfo.setImage(Common.System.getResourceImage(frmAlbums.App(),R.drawable.ic_exception));
					}
				}
				else  //顯示keep waiting
				{
					synchronized(albumInfo)
					{					
						albumInfo.setImage(Common.System.getResourceImage(frmAlbums.App(),R.drawable.keep_waiting));
					}
				}		  		        	
			}
			else if(ex instanceof UnsupportedRequestException)
			{
				try
				{
					// Removal, bitmap release and the adapter refresh all run under the albumInfos
					// monitor, with lockWhenloadInfos set to true while they happen.
					synchronized(frmAlbums.albumInfos)
					{
						frmAlbums.lockWhenloadInfos=true;
						frmAlbums.albumInfos.remove(albumInfo);
						albumInfo.releaseBitmap();
						frmAlbums.albumAdapter.notifyDataSetChanged();
						frmAlbums.lockWhenloadInfos=false;
					}
					//刪除album資料
					Common.getDBHelper().opAlbum().removeAlbum(albumInfo.getId());
				}
				catch(Exception exSub)
				{
					// A failure is logged with the user and album id. If the in-memory removal
					// threw, the database removal is not reached.
					exceptionTool.ignoreException(frmAlbums.App(),new FrmAlbumsException(exSub), String.format("userId=%s,albumId=%s",frmAlbums.dbuser.getId(),albumInfo.getId()),false);
				}
			}
		}	
		else   //動態消息
		{
			synchronized(albumInfo)
			{					
				albumInfo.setImage(Common.System.getResourceImage(frmAlbums.App(),R.drawable.keep_waiting));
			}
		}
	}
}
