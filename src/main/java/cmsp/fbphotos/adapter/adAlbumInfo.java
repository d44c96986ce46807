/*
 * Wraps an album, the video collection or a share as one list entry. Each entry has a name, an
 * icon url, a cached icon path, a child count, a last update time and an optional loaded bitmap.
 * The album and video constructors fill the entry, and the matching update overloads refresh it
 * later from a new record. MustRequestRemoteImage uses the id to choose between checking the
 * cached icon file and asking PhotoFileTool whether an album cover is stale. The status-only
 * constructor builds entries that carry no data.
 */
package cmsp.fbphotos.adapter;

import android.graphics.Bitmap;

import cmsp.fbphotos.appMain;
import cmsp.fbphotos.common.PhotoFileTool;
import cmsp.fbphotos.common.fb.library.fbLibrary;
import cmsp.fbphotos.common.view.IBitmap;
import cmsp.fbphotos.common.view.IListImageInfo;
import cmsp.fbphotos.db.dbAlbum;
import cmsp.fbphotos.db.dbCountTimeInfo;
import cmsp.fbphotos.db.dbUser;
import cmsp.fbphotos.db.dbVideo;

import java.io.File;
import java.util.Calendar;

public class adAlbumInfo implements IBitmap, IListImageInfo{
	
	/**
	 * The data constructors set 1; any other value comes only from the status-only constructor.
	 */
	private int status;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Object getSource() {
		return source;
	}

	private String id;
	protected String name;
	protected String iconUrl;
	protected String iconFullName;
	protected int 	 childCount;
	protected Calendar lastDate;
	protected Object source;	
	protected Bitmap bmpImage;

	@Override
	public Bitmap getImage() {
		return bmpImage;
	}

	@Override
	public void setImage(Bitmap image) {
		bmpImage = image;		
	}

	/**
	 * Synchronized so the recycled check and the recycle happen together; afterwards getImage
	 * returns null until setImage is called.
	 */
	@Override
	public synchronized void releaseBitmap() {
		if( bmpImage !=null && !bmpImage.isRecycled())
			bmpImage.recycle();
		bmpImage = null;
	}

	@Override
	public String getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}

	@Override
	public String getImageUrl() {
		return iconUrl;
	}

	@Override
	public String getImageFullName() {
		return iconFullName;
	}

	@Override
	public boolean MustRequestRemoteImage() {
		boolean requestRemoteFile = false;		
		try
		{
			// video album ("0") and share album ("1") only check the cached icon file
			if(id.equals("0") ) {
				File fCache = new File(iconFullName);
				// A missing or zero-length cache file counts as absent, so the icon is fetched
				// again.
				if( !fCache.exists() || fCache.length() == 0  )
					requestRemoteFile = true;
			}
			else if(id.equals("1")) {
				File fCache = new File(iconFullName);
				if( !fCache.exists() || fCache.length() == 0  )
					requestRemoteFile = true;								
			}
			else
				requestRemoteFile = PhotoFileTool.MustRequestAlbumCoverImage(id,lastDate);
		} catch( Exception e ){
			e.printStackTrace();
			requestRemoteFile = true;
		}
		return requestRemoteFile;
	}
	
	public int getChildCount() {
		return childCount;
	}

	public void setChildCount(int childCount) {
		this.childCount = childCount;
	}

	public Calendar getLastDate() {
		return lastDate;
	}

	/**
	 * Creates a data-less entry that holds only a status and an empty id.
	 */
	public adAlbumInfo(int status ) {
		this.status = status;
		this.id = "";
	}	
	
	protected adAlbumInfo(Object objSource,String id) {
		this.source = objSource;
		this.id = id;
	}
	
	public adAlbumInfo(dbAlbum album, String fullname, appMain app )
	{		
		// Keeps the album as source and uses its id; the displayed name is converted by fbLibrary.
		this(album,album.getId());
		this.name = fbLibrary.getConvertAlbumName(app, album.getName());
		this.iconFullName = fullname;
		this.bmpImage = null;		
		this.status = 1;
		update(album);
	}
			
	public void update(dbAlbum album ) {
		this.source = album;
		this.iconUrl = album.getCoverPhoto();			
		this.childCount = album.getPhotoCount();
		this.lastDate = album.getUpdateTimeCalendar();	
	}
	
	public adAlbumInfo(dbVideo video, String fullname, dbCountTimeInfo info,dbUser user, appMain app ) {
		this(video,"0");	
		this.name = fbLibrary.getVideoAlbumName(app,user);
		this.status = 1;		
		update(video,fullname,info);		
	}
	
	public void update(dbVideo video, String fullname, dbCountTimeInfo info ) {
		this.source = video;
		this.iconUrl = video.getThumbnailLink();
		this.childCount = info.getCount();
		this.lastDate = info.getLastCalendar();
		// Drops the loaded bitmap only when the cache path changes, so a refresh with the same
		// path keeps the image already shown.
		if( this.iconFullName == null ||!this.iconFullName.equals(fullname))
			this.bmpImage = null;
		this.iconFullName = fullname;
	}


}
