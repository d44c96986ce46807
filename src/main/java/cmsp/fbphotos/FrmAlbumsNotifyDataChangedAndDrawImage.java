/*
 * Runnable that refreshes the album adapter. It then queues the form's drawImage task on the grid
 * view, so the drawing runs after the refresh.
 */
package cmsp.fbphotos;

class FrmAlbumsNotifyDataChangedAndDrawImage implements Runnable
{
	final FrmAlbums frmAlbums;
	
	FrmAlbumsNotifyDataChangedAndDrawImage(FrmAlbums frmAlbums)
	{
		this.frmAlbums=frmAlbums;
	}
	
	public void run()
	{
		frmAlbums.albumAdapter.notifyDataSetChanged();
		frmAlbums.gView.post(frmAlbums.drawImage);
	}
}
