/*
 * Runnable that tells the form's album adapter its data set changed, so the grid redraws.
 */
package cmsp.fbphotos;

class FrmAlbumsNotifyDataChanged implements Runnable
{
	final FrmAlbums frmAlbums;
	
	FrmAlbumsNotifyDataChanged(FrmAlbums frmAlbums)
	{
		this.frmAlbums=frmAlbums;
	}
	public void run()
	{
		frmAlbums.albumAdapter.notifyDataSetChanged();
	}
}
