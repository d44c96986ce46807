package cmsp.fbphotos;

class FrmAlbumsClosure9 implements Runnable
{
	final FrmAlbums frmAlbums;
	
	FrmAlbumsClosure9(FrmAlbums frmAlbums)
	{
		this.frmAlbums=frmAlbums;
	}
	
	public void run()
	{
		frmAlbums.albumAdapter.notifyDataSetChanged();
		frmAlbums.gView.post(frmAlbums.drawImage);
	}
}
