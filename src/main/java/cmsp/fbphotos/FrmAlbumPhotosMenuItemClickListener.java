/*
 * Reacts to a choice in the activity's menu list: it hides the menu, then maps the position
 * through menuImageIds. Only the order icon leads to an action, which opens the sort-order
 * selection.
 */
package cmsp.fbphotos;

import android.view.View;
import android.widget.AdapterView;

import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.exception.FrmAlbumPhotosException;

class FrmAlbumPhotosMenuItemClickListener implements AdapterView.OnItemClickListener {
	final FrmAlbumPhotos outer;

	FrmAlbumPhotosMenuItemClickListener(
			FrmAlbumPhotos activity) {
		this.outer = activity;
	}

	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The menu is hidden before the switch, so it closes for every entry, including unhandled
		// ones.
		this.outer.menuLayout.setVisibility(View.GONE);
		switch (this.outer.menuImageIds[position]) {
		default:
			return;
		case R.drawable.ic_order:
			try {
				this.outer.selectOrder();
				return;
			} catch (Exception e) {
				exceptionTool.ignoreException(this.outer.App(),
						new FrmAlbumPhotosException(e), null, false);
			}
		}
	}
}
