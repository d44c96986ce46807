/*
 * Callback for a user's latest-share request that keeps the share entry (id "1") of the FrmAlbums
 * grid current. A reported exception is only logged, and a reply for another user is ignored. For
 * the current user it sets requestShareFinished. When a post id arrives, it reloads the user row
 * and then either updates the existing share entry from the newest stored share or reloads the top
 * of the list from the database. Without a post id, it only checks whether the end-of-list state
 * can be shown.
 */
package cmsp.fbphotos;

import android.util.Log;

import cmsp.fbphotos.adapter.PackageUtil;
import cmsp.fbphotos.adapter.adAlbumInfo;
import cmsp.fbphotos.adapter.adAlbumShareInfo;
import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.LogFile;
import cmsp.fbphotos.common.PhotoFileTool;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.fb.library.RequestUsersLastShare.IReceiveNotify;
import cmsp.fbphotos.db.dbShare;
import cmsp.fbphotos.exception.FrmAlbumsException;

class FrmAlbumsReceiveUserLastShareNotify implements IReceiveNotify
{
	final FrmAlbums frmAlbums;
	
	FrmAlbumsReceiveUserLastShareNotify(FrmAlbums frmAlbums)
	{
		this.frmAlbums=frmAlbums;
	}
	@Override
	public void onReceive(String userId,  String postId,  Exception ex) 
	{
		// In this branch requestShareFinished is left as it was.
		if(ex!=null)  //一般例外，目前沒做處理
			exceptionTool.ignoreException(frmAlbums.App(),new FrmAlbumsException(ex), String.format("userId=%s,postId=%s",userId, postId),false);
		else
		{
			try
			{
				//判斷是否為目前用戶
				if(userId.equals(frmAlbums.dbuser.getId()))    //載入線上資料完成
				{
					frmAlbums.requestShareFinished=true;
					if(Common.isDesignMode())
					{
						String message=String.format("%s:%s userId=%s,postId=%s,isEOF=%s,albumFinished=%s,videoFinished=%s,shareFinished=%s",frmAlbums.className,"receiveUserLastShare.onReceive",userId,postId,Boolean.toString(frmAlbums.isEOF),Boolean.toString(frmAlbums.requestAlbumFinished),Boolean.toString(frmAlbums.requestVideoFinished),Boolean.toString(frmAlbums.requestShareFinished));
						Log.d("cmsp.fbphotos.main",message);
			    		LogFile.writeExecuteLog(frmAlbums.App(), message);
					}
					if(postId!=null)  //有動態資料異動要顯示於最上方
					{
						//重新讀取user
						frmAlbums.dbuser= Common.getDBHelper().opUser().getRow(userSetting.getSelectUserId());
						
						//搜尋是否已有動態封面
						int index=PackageUtil.getIndexById(frmAlbums.albumInfos,"1");
						// Index -1 means no share entry is loaded in albumInfos yet.
						if(Common.isDesignMode())
						{
							String message=String.format("%s:%s userId=%s,find share index=%d",frmAlbums.className,"receiveUserLastShare.onReceive",userId,index);
							Log.d("cmsp.fbphotos.main",message);
				    		LogFile.writeExecuteLog(frmAlbums.App(), message);
						}
						if(index!=-1)   //找到動態封面，更新封面內容
						{
							adAlbumInfo albumInfo=frmAlbums.albumInfos.get(index);
							// Reads the newest share row stored for this user. The entry's icon
							// file name comes from that row's post id, not from the postId
							// argument.
							dbShare row= Common.getDBHelper().opShare().getLastShare(userId);
							final String fileName=PhotoFileTool.getAlbumVideoIconFullName(row.getPostId());
							((adAlbumShareInfo)albumInfo).update(row,fileName);
							//最後一筆已到達，需更新gridView
							if(frmAlbums.isEOF&&frmAlbums.requestFacebookFinished()) //等待所有cover載入均已完成才更新畫面
								frmAlbums.gView.post(frmAlbums.notifyDataChangedAndDrawImage);
						}
						else  //需insert封面
						{
							//頭部加入一個keycover
							int top=Math.max(frmAlbums.albumInfos.size(),25);
							// Reloads max(size, 25) rows from the top. For example, 10 loaded rows
							// reload 25, and 60 reload 60.
							frmAlbums.loadInfos(0, top);	 //重新載入相簿
							frmAlbums.gView.post(frmAlbums.notifyDataChangedAndDrawImage);
						}	
					}
					else
					{
						//最後一筆已到達，需更新gridView
						if(frmAlbums.isEOF&&frmAlbums.requestFacebookFinished())
						{
							// With no new post only the end-of-list check runs, and the share
							// entry is left as is.
							PackageUtil.changeProgressToEof(frmAlbums.albumInfos, frmAlbums.gView,frmAlbums.notifyDataChanged);  	        					
						}
					}	
				}
			}
			catch(Exception exSub)
			{
				// Errors while updating are logged with the user and post id and are not rethrown.
				exceptionTool.ignoreException(frmAlbums.App(),new FrmAlbumsException(exSub), String.format("userId=%s,postId=%s",userId, postId),false);
			}
		}
	}
}
