/*
 * Recomputes and sets the window title for the album grid: album name, photo count and, when there
 * is more than one page, the current page. Page size and photo count are recomputed only when
 * pageItemCount is -1 or 0, which other code sets to force a refresh.
 */
package cmsp.fbphotos;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.fb.library.fbLibrary;
import cmsp.fbphotos.exception.FrmAlbumPhotosException;

class FrmAlbumPhotosSetTitleInfo implements Runnable {
	final FrmAlbumPhotos outer;

	FrmAlbumPhotosSetTitleInfo(FrmAlbumPhotos activity) {
		this.outer = activity;
	}

	public void run() {
		try {
			if ((this.outer.pageItemCount == -1)
					|| (this.outer.pageItemCount == 0)) {
				// The gap between the last and first visible positions gives the page size before
				// rounding, which keeps at least one row; with 3 columns and positions 0 to 10
				// visible, 10 rounds down to 9.
				this.outer.pageItemCount = (this.outer.gView
						.getLastVisiblePosition() - this.outer.gView
						.getFirstVisiblePosition());
				// round the page size down to whole grid rows
				this.outer.pageItemCount = Math.max(((int) Math.floor((double) this.outer.pageItemCount
						/ this.outer.photoAdapter.getGridCols()) * this.outer.photoAdapter
						.getGridCols()), this.outer.photoAdapter.getGridCols());
				// photoCount comes from the album's photo rows in the database, not from the
				// loaded items.
				this.outer.photoCount = Common
						.getDBHelper()
						.opPhoto()
						.getPhotosByAlbumId(this.outer.dbalbum.getId(), null,
								0, -1).size();
			}
			String albumName = fbLibrary.getConvertAlbumName(this.outer.App(),
					this.outer.dbalbum.getName());
			int shownCount = 1 + this.outer.gView.getLastVisiblePosition();
			// Example: 50 photos, a page size of 9 and last visible position 17 give pageCount 5
			// and currentPage floor(18/9) = 2, so the title reads name(50):2/5.
			int pageCount = (int) Math.floor((double) this.outer.photoCount
					/ this.outer.pageItemCount);
			int currentPage;
			// Once every photo has been shown, the last page number is used.
			if (shownCount >= this.outer.photoCount)
				currentPage = pageCount;
			else
				currentPage = (int) Math.floor((double) shownCount
						/ this.outer.pageItemCount);
			String title;
			if (pageCount > 1)
				title = String.format("%s(%d):%d/%d", new Object[] {
						albumName, Integer.valueOf(this.outer.photoCount),
						Integer.valueOf(currentPage), Integer.valueOf(pageCount) });
			else
				title = String.format("%s(%d)", new Object[] { albumName,
						Integer.valueOf(this.outer.photoCount) });
			this.outer.getWindow().setTitle(title);
		} catch (Exception e) {
			exceptionTool.ignoreException(this.outer.App(),
					new FrmAlbumPhotosException(e), null, false);
		}
	}
}
