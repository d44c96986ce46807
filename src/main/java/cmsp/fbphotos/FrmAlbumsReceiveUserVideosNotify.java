/*
 * Callback for a user's video sync that keeps the video entry (id "0") of the FrmAlbums grid in
 * step with the database. For the current user it sets requestVideoFinished. When any video
 * changed, it either rebuilds that entry from the newest stored video or reloads the top of the
 * list when no such entry is loaded. With no changes it only checks whether the end-of-list state
 * can be shown. Whatever the user, once albumInfos holds entries the progress message is closed.
 */
package cmsp.fbphotos;

import android.util.Log;

import cmsp.fbphotos.adapter.PackageUtil;
import cmsp.fbphotos.adapter.adAlbumInfo;
import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.LogFile;
import cmsp.fbphotos.common.PhotoFileTool;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.fb.library.AsyncUsersVideos.IReceiveUserNotify;
import cmsp.fbphotos.db.UpdateInfo;
import cmsp.fbphotos.db.dbCountTimeInfo;
import cmsp.fbphotos.db.dbUtil;
import cmsp.fbphotos.db.dbVideo;
import cmsp.fbphotos.db.enStateCount;
import cmsp.fbphotos.exception.FrmAlbumsException;

import java.util.List;

class FrmAlbumsReceiveUserVideosNotify implements IReceiveUserNotify
{
	final FrmAlbums frmAlbums;
	
	FrmAlbumsReceiveUserVideosNotify(FrmAlbums frmAlbums)
	{
		this.frmAlbums=frmAlbums;
	}
	@Override
	public void onCallBack(String userId, List<UpdateInfo> updateInfos) 
	{
		try
		{
			//判斷是否為目前用戶
			if(userId.equals(frmAlbums.dbuser.getId()))    //載入線上資料完成
			{
				frmAlbums.requestVideoFinished=true;
				enStateCount stateCount=dbUtil.getStateCount(updateInfos); 
				if(Common.isDesignMode())
				{
					String message=String.format("%s:%s userId=%s,videos=%d,addnew=%s,update=%d,delete=%d,isEOF=%s,albumFinished=%s,videoFinished=%s,shareFinished=%s",frmAlbums.className,"receiveUserVideos.onCallBack",userId,updateInfos.size(),stateCount.getAddNewCount(),stateCount.getUpdateCount(),stateCount.getDeleteCount(),Boolean.toString(frmAlbums.isEOF),Boolean.toString(frmAlbums.requestAlbumFinished),Boolean.toString(frmAlbums.requestVideoFinished),Boolean.toString(frmAlbums.requestShareFinished));
					Log.d("cmsp.fbphotos.main",message);
		    		LogFile.writeExecuteLog(frmAlbums.App(), message);
				}
				// index starts at 0 and is only reassigned when there are updates. The no-update
				// branch never reads it.
				int index=0;
				// Any update, whether an add, a change or a delete, takes this path. The state
				// counts are used only for the log line.
				if(updateInfos.size()!=0)  //有視訊資料異動要顯示於最上方
				{
					//搜尋是否已有視訊封面
					index=PackageUtil.getIndexById(frmAlbums.albumInfos,"0");
					if(Common.isDesignMode())
					{
						String message=String.format("%s:%s userId=%s,find video index=%d",frmAlbums.className,"receiveUserVideos.onCallBack",userId,index);
						Log.d("cmsp.fbphotos.main",message);
			    		LogFile.writeExecuteLog(frmAlbums.App(), message);
					}
					// Index -1 means no video entry is loaded yet, so the list must be reloaded to
					// bring one in.
					if(index!=-1)   //找到視訊封面，更新封面內容
					{
						adAlbumInfo albumInfo=frmAlbums.albumInfos.get(index);
						String name=frmAlbums.getResources().getString(R.string.albumVideoCoverName);
						if(userId.equals(Common.getFacebook().getLoginUser().getId()))
							name=String.format(name, frmAlbums.getResources().getString(R.string.myself));
						else
							name=String.format(name, (frmAlbums.dbuser.getFirstName()!=null&&!frmAlbums.dbuser.getFirstName().equals(""))?frmAlbums.dbuser.getFirstName():frmAlbums.dbuser.getName());
						// The entry is rebuilt from the newest stored video, an icon file name
						// derived from that video's id, and the count info from getVideoCount.
						dbVideo row=Common.getDBHelper().opVideo().getLastVideo(userId);
						dbCountTimeInfo videoCount=Common.getDBHelper().opVideo().getVideoCount(userId);
						albumInfo.update(row, PhotoFileTool.getAlbumVideoIconFullName(row.getId()), videoCount);
						// Redraws only the cell with id "0" in place.
						frmAlbums.albumAdapter.updateView( "0",1);	
						 
						// The full refresh with image drawing is posted only once the last page is
						// loaded and requestFacebookFinished returns true.
						if(frmAlbums.isEOF&&frmAlbums.requestFacebookFinished()) //等待所有cover載入均已完成才更新畫面
							frmAlbums.gView.post(frmAlbums.notifyDataChangedAndDrawImage);
					}
					else  //需insert封面
					{
						//頭部加入一個keycover
						int top=Math.max(frmAlbums.albumInfos.size(),25);
						// Reload size is max(current size, 25). For example, 8 loaded rows reload
						// 25, and 30 reload 30.
						frmAlbums.loadInfos(0, top);	 //重新載入相簿
						frmAlbums.gView.post(frmAlbums.notifyDataChangedAndDrawImage);
					}
				}
				else
				{
					//最後一筆已到達，需更新gridView
					if(frmAlbums.isEOF&&frmAlbums.requestFacebookFinished())
					{
						// No video changes: only the end-of-list check runs, and the video entry
						// is untouched.
						PackageUtil.changeProgressToEof(frmAlbums.albumInfos, frmAlbums.gView,frmAlbums.notifyDataChanged);  	        					
					}
				}	
			}
			//已有相簿資料，關閉進度訊息
			if(frmAlbums.albumInfos.size()!=0)
				frmAlbums.closeMessageProgress();
		}
		catch(Exception ex)
		{
			// The log context records the user and how many video updates arrived.
			exceptionTool.ignoreException(frmAlbums.App(),new FrmAlbumsException(ex), String.format("userId=%s,videos=%d",userId, updateInfos.size()),false);
		}
		
	}
}
