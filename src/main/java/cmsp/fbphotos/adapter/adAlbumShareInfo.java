/*
 * Album-style entry for a share with the fixed id "1". Its name is the share message or, if that
 * is empty, the share description, and its icon is the share image. update can be called again
 * with a new share and always resets status to 1.
 */
package cmsp.fbphotos.adapter;

import cmsp.fbphotos.db.dbShare;

public class adAlbumShareInfo extends adAlbumInfo {

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}



	private String description;

	public adAlbumShareInfo(dbShare share, String fullname ) {
		super(share,"1");
		update(share,fullname);
	}
	
	public void update(dbShare share, String fullname ) {		
		this.source = share;		
		this.name = !share.getMessage().equals("") ? share.getMessage():share.getDescription();		
		this.iconUrl = share.getImageSource();
		this.childCount = 0;
		this.lastDate = share.getCreatedCalendar();
		// Keeps the loaded bitmap unless the cache path changed.
		if( this.iconFullName == null ||!this.iconFullName.equals(fullname))
			this.bmpImage = null;
		this.iconFullName = fullname;
		super.setStatus(1);
		
		// Uses the first non-empty value among attachment description and caption, and otherwise
		// the attachment name, even if that is empty.
		if( !share.getAttachmentDescription().equals("") )
			this.description=share.getAttachmentDescription();
		else if( !share.getAttachmentCaption().equals("") )
			this.description=share.getAttachmentCaption();
		else
			this.description=share.getAttachmentName();
	}	

}
