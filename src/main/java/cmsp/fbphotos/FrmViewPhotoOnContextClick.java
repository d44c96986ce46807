/*
 * On click, shows the current photo's name in a popup description window and keeps the returned
 * window in outer.popText; any exception is logged and swallowed.
 */
package cmsp.fbphotos;

import android.view.View;

import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.exception.FrmViewPhotoException;
import cmsp.fbphotos.view.PopupDescriptionView;

class FrmViewPhotoOnContextClick implements View.OnClickListener{

	final FrmViewPhoto outer;
	FrmViewPhotoOnContextClick(FrmViewPhoto outer){
		this.outer = outer;
	}
	
	@Override
	public void onClick(View view) {
		try{
			
			String name = outer.currentPhoto.getName();
			// An empty name would only open a blank popup, so no window is created for it.
			if (!name.equals("")){				
				PopupDescriptionView popupDescription = new PopupDescriptionView(outer.App(), outer.mainLayout, null);
				outer.popText = popupDescription.showWindow(null, null, name);
			}
		}catch(Exception e){
			exceptionTool.ignoreException(outer.App(), new FrmViewPhotoException(e), null, false);
		}
	}	

}
