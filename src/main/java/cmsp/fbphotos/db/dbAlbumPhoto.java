/*
 * Pairs an album id with a photo id; both are set only in the constructor.
 */
package cmsp.fbphotos.db;

public class dbAlbumPhoto {
	
	private String _albumId;
	private String _photoId;

	public String getAlbumId() {
		return _albumId;
	}

	public String getPhotoId() {
		return _photoId;
	}
	
	public dbAlbumPhoto(String albumId, String photoId) {
		_albumId = albumId;
		_photoId = photoId;
	}
}
