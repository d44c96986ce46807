/*
 * Handles taps in the font-size menu of the shares screen. It hides the menu, steps the stored
 * share text size by 2 within 14 to 22, and refreshes the grid so the items redraw at the new
 * size.
 */
package cmsp.fbphotos;

import android.view.View;
import android.widget.AdapterView;

import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.exception.FrmUserSharesException;

class FrmUserSharesMenuItemClickListener implements AdapterView.OnItemClickListener {
	final FrmUserShares owner;

	FrmUserSharesMenuItemClickListener(FrmUserShares owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		final int MAX_TEXT_SIZE = 22;
		owner.menuLayout.setVisibility(View.GONE);
		// Switches on the image id at the tapped position, so the order of the entries comes from
		// owner.menuImageIds.
		switch (owner.menuImageIds[position]) {
		case R.drawable.menu_font_larger:
			try{
				int poinsize = userSetting.getShareTextSize();
		       	poinsize += 2;
		        // Example: 21 becomes 23 and is capped to 22.
		        userSetting.setShareTextSize(poinsize > MAX_TEXT_SIZE ? MAX_TEXT_SIZE : poinsize);
		        owner.shareAdapter.notifyDataSetChanged();
			}catch(Exception e){
				exceptionTool.ignoreException(owner.App(), 
	    				new FrmUserSharesException(e),
						null, false);
	        }
			break;
		case R.drawable.menu_font_smaller:
			try{
				int poinsize = userSetting.getShareTextSize();
		       	poinsize -= 2;
		        // Example: 15 becomes 13 and is raised to 14.
		        userSetting.setShareTextSize(poinsize < 14 ? 14 : poinsize);
		        owner.shareAdapter.notifyDataSetChanged();
			}catch(Exception e){
				exceptionTool.ignoreException(owner.App(), 
	    				new FrmUserSharesException(e),
						null, false);
	        }
			break;
		}

	}
}
