/*
 * Callback that takes the result of a user-album sync and applies it to the FrmAlbums grid.
 * Results for any user other than the one the form shows skip the update work and reach only the
 * progress check at the end. When the sync only changed existing albums, each changed album that
 * is loaded is refreshed in place from the database. When albums were added or deleted, the top of
 * the list is reloaded and redrawn instead. The requestAlbumFinished flag it sets sits beside the
 * video and share flags set by the sibling handlers.
 */
package cmsp.fbphotos;

import android.util.Log;

import cmsp.fbphotos.adapter.PackageUtil;
import cmsp.fbphotos.adapter.adAlbumInfo;
import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.LogFile;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.fb.library.AsyncUsers.IReceiveUserNotify;
import cmsp.fbphotos.db.UpdateInfo;
import cmsp.fbphotos.db.dbAlbum;
import cmsp.fbphotos.db.dbUtil;
import cmsp.fbphotos.db.enStateCount;
import cmsp.fbphotos.exception.FrmAlbumsException;

import java.util.List;

class FrmAlbumsReceiveUserAlbumsNotify implements IReceiveUserNotify
{
	final FrmAlbums frmAlbums;
	
	FrmAlbumsReceiveUserAlbumsNotify(FrmAlbums frmAlbums)
	{
		this.frmAlbums=frmAlbums;
	}
	@Override
	public void onCallBack(String userId, List<UpdateInfo> updateInfos) 
	{
		try
		{
			//判斷是否為目前用戶
			if(userId.equals(frmAlbums.dbuser.getId()))   
			{
				// Marked finished on any callback for the current user, even one that carries no
				// changes.
				frmAlbums.requestAlbumFinished=true;
				enStateCount stateCount=dbUtil.getStateCount(updateInfos); 
				if(Common.isDesignMode())
				{
					String message=String.format("%s:%s userId=%s,albums=%d,isEOF=%s,albumFinished=%s,videoFinished=%s,shareFinished=%s",frmAlbums.className,"receiveUserAlbums.onCallBack",userId,updateInfos.size(),Boolean.toString(frmAlbums.isEOF),Boolean.toString(frmAlbums.requestAlbumFinished),Boolean.toString(frmAlbums.requestVideoFinished),Boolean.toString(frmAlbums.requestShareFinished));
					Log.d("cmsp.fbphotos.main",message);
		    		LogFile.writeExecuteLog(frmAlbums.App(), message);
				}
				//相簿數量沒有增加或減少，表示僅數據異動，更新view即可
				if((stateCount.getAddNewCount()==0)&&(stateCount.getDeleteCount()==0))
				{
					if(stateCount.getUpdateCount()!=0)
					{							
						for(UpdateInfo updateInfo:updateInfos)
						{
							//取得此資料於adapter內的索引
							int index=PackageUtil.getIndexById(frmAlbums.albumInfos,updateInfo.getId());
							// Updates for albums not in albumInfos (index -1) are skipped, and so
							// are those whose database row is gone.
							if(index!=-1)
							{						
								dbAlbum row=Common.getDBHelper().opAlbum().getRow(updateInfo.getId()); 
								if(row!=null)
								{
									adAlbumInfo albumInfo=frmAlbums.albumInfos.get(index);						
									albumInfo.update(row);
									// Redraws only the cell for this album id instead of notifying
									// the whole adapter.
									frmAlbums.albumAdapter.updateView( updateInfo.getId(),1);
									 
									if(Common.isDesignMode())
									{
										String message=String.format("%s:%s updateView userId=%s,albumId=%s",frmAlbums.className,"receiveUserAlbums.onCallBack",userId,row.getId());
										Log.d("cmsp.fbphotos.main",message);
							    		LogFile.writeExecuteLog(frmAlbums.App(), message);
									}
								}
							}
						}
					}
					//最後一筆已到達，需更新gridView
					if(frmAlbums.isEOF&&frmAlbums.requestFacebookFinished())
					{
						// This runs only once the last page is loaded and requestFacebookFinished
						// returns true. notifyDataChanged is passed along to refresh the grid.
						PackageUtil.changeProgressToEof(frmAlbums.albumInfos, frmAlbums.gView,frmAlbums.notifyDataChanged);  	        					
					}
				}
				else  //有相簿增加或刪除需重讀資料庫
				{
					// Reloads at least 25 rows from the top, or more if more are already shown, so
					// a scrolled list keeps its length. For example, 40 loaded rows reload 40, and
					// 10 reload 25.
					int top=Math.max(frmAlbums.albumInfos.size(),25);
					frmAlbums.isEOF=frmAlbums.loadInfos(0, top);	 //載入最上方相簿
					// The adapter refresh and the image drawing are posted to the grid view rather
					// than run here.
					frmAlbums.gView.post( frmAlbums.notifyDataChangedAndDrawImage);
				}	 
			}
			//已有相簿資料，關閉進度訊息
			if(frmAlbums.albumInfos.size()!=0)
				frmAlbums.closeMessageProgress();
		}
		catch(Exception ex)
		{
			// The log context records the user and how many updates were being applied.
			exceptionTool.ignoreException(frmAlbums.App(),new FrmAlbumsException(ex), String.format("userId=%s,albums=%d",userId, updateInfos.size()),false);
		}
		
	}
}
