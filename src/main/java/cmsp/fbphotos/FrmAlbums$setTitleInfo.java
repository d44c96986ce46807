package cmsp.fbphotos;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.db.dbAlbum;
import cmsp.fbphotos.exception.FrmAlbumsException;

import java.util.List;

class FrmAlbums$setTitleInfo implements Runnable
{
	final FrmAlbums frmAlbums;
	
	FrmAlbums$setTitleInfo(FrmAlbums frmAlbums)
	{
		this.frmAlbums=frmAlbums;
	}
	
	public void run()
	{
		try
		{
			if(frmAlbums.pageItemCount==-1||frmAlbums.pageItemCount==0)   //尚未計算每頁數量
			{
				frmAlbums.pageItemCount=frmAlbums.gView.getLastVisiblePosition()-frmAlbums.gView.getFirstVisiblePosition();
				/////每頁顯示數量需為列數*grid顯示行數
				frmAlbums.pageItemCount=(int)Math.floor((double)frmAlbums.pageItemCount/(double)frmAlbums.albumAdapter.getGridCols())*frmAlbums.albumAdapter.getGridCols();
	  		    
	  		    List<dbAlbum> albums=Common.getDBHelper().opAlbum().getAlbums(frmAlbums.dbuser.getId(), null, 0, -1);
				frmAlbums.albumCount=albums.size();
				
				//相簿封面有補入視訊和share相簿，需另外補計數
				String firstId=frmAlbums.albumInfos.get(0).getId();
				if(firstId.equals("1"))
				{
					frmAlbums.albumCount+=1;	
					if(frmAlbums.albumInfos.size()>1&&frmAlbums.albumInfos.get(1).getId().equals("0"))
						frmAlbums.albumCount+=1;
				}
				else if(firstId.equals("0"))
				{
					frmAlbums.albumCount+=1;	
				}
			}
			
			//視窗標題
			String title;
			if(frmAlbums.dbuser.getFirstName()!=null&&!frmAlbums.dbuser.getFirstName().equals(""))
				title=frmAlbums.dbuser.getFirstName();
			else
				title=frmAlbums.dbuser.getName();
			
			int vitemCount=frmAlbums.gView.getLastVisiblePosition()+1;   //從0開始加1即為目前資料筆數
			int lastpage=(int)Math.floor((double)frmAlbums.albumCount/(double)frmAlbums.pageItemCount);  //取得最後一頁
			int currentpage=0;				
			if(vitemCount==frmAlbums.albumCount) //到達最後一頁
				currentpage=lastpage;				
			else				
				currentpage=(int)Math.floor((double)vitemCount/(double)frmAlbums.pageItemCount);  //取得目前頁數
			if(currentpage==0)
				currentpage=1; 
			if(lastpage>1)
				title=String.format("%s(%d):%d/%d", title,frmAlbums.albumCount,currentpage,lastpage);	 
			else
				title=String.format("%s(%d)", title,frmAlbums.albumCount);
			frmAlbums.getWindow().setTitle(title);	
		}
		catch(Exception ex)
		{
			exceptionTool.ignoreException(frmAlbums.App(),new FrmAlbumsException(ex), null, false);
		}
	}
}
