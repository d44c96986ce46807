package cmsp.fbphotos;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cmsp.fbphotos.adapter.adAlbumInfo;
import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.exception.FrmAlbumsException;

class FrmAlbums$gridOnItemClickListener implements AdapterView.OnItemClickListener
{
	final FrmAlbums frmAlbums;
	
	FrmAlbums$gridOnItemClickListener(FrmAlbums frmAlbums) {this.frmAlbums=frmAlbums;}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,long id)
	{
		try
		{
			adAlbumInfo info=frmAlbums.albumInfos.get(position);
			String albumId=info.getId();
			if(info.getStatus()==1&&!albumId.equals(""))
			{
				frmAlbums.albumAdapter.setEnterIndex(position);
				frmAlbums.albumAdapter.setSelectedIndex( position);
				frmAlbums.App().stopTaskCallback();
				
				frmAlbums.gView.setFocusableInTouchMode(false);
	    		 
		    	Common.getDBHelper().opUser().UpdateViewAlbumId(frmAlbums.dbuser.getId(),albumId);
		    	frmAlbums.dbuser.setLastViewAlbumId(albumId);
		    	
		    	frmAlbums.gView.removeCallbacks(frmAlbums.drawImage);
		    	Common.System.removeAllThreads(frmAlbums.imgTasks);  //抹掉所有畫圖請求
		    	
		    	if(info.getId().equals("0"))
		    	{
		    		userSetting.setSelectAlbumId(albumId);
		    		userSetting.setSelectPhotoId(null);
		    		frmAlbums.startActivity(new Intent(frmAlbums.getBaseContext(),FrmUserVideos.class));	  
		    	}
		    	else if(info.getId().equals("1"))
		    	{
		    		userSetting.setSelectAlbumId(albumId);
		    		userSetting.setSelectPhotoId(null);
		    		frmAlbums.startActivity(new Intent(frmAlbums.getBaseContext(),FrmUserShares.class));
		    	}
		    	else
		    	{
		    		userSetting.setSelectAlbumId(albumId);
			    	frmAlbums.startActivity(new Intent(frmAlbums.getBaseContext(),FrmAlbumPhotos.class));
		    	}
			    frmAlbums.gView.setFocusableInTouchMode(true);
			}
		}
		catch(Exception ex)
		{
			exceptionTool.ignoreException(frmAlbums.App(),new FrmAlbumsException(ex), null, false);
		}
	}
}
