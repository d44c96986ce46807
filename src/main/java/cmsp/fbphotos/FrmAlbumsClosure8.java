package cmsp.fbphotos;

class FrmAlbumsClosure8 implements Runnable
{
	final FrmAlbums frmAlbums;
	
	FrmAlbumsClosure8(FrmAlbums frmAlbums)
	{
		this.frmAlbums=frmAlbums;
	}
	public void run()
	{
		frmAlbums.albumAdapter.notifyDataSetChanged();
	}
}
