/*
 * Handles double taps and confirmed single taps on the photo. A double tap toggles the current
 * page between zoomIn and zoomOut, using enablePaging as the zoom state. A single tap shows or
 * hides the container of the text and buttons.
 */
package cmsp.fbphotos;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.exception.FrmViewPhotoException;

class FrmViewPhotoOnImageDoubleTap  implements GestureDetector.OnDoubleTapListener {

		 			 	
		final FrmViewPhoto outer;
		FrmViewPhotoOnImageDoubleTap(FrmViewPhoto outer){
			this.outer = outer;
		}
	 	
        @Override
		public boolean onDoubleTap(MotionEvent e) {
        	try{        		
        		
        		if (Common.isDesignMode()){
        			Log.d("cmsp.fbphotos.main", String.format("%s:onDoubleTap canSwing=%s,actionMask=%d,PointerCount=%d", 
    					outer.className, Boolean.toString(outer.currentPage.IscanSwing()), (e.getAction()&MotionEvent.ACTION_MASK), e.getPointerCount()));
        		}
    			    			    			
        		if (outer.currentPage != null){
        			// enablePaging doubles as the zoom flag: when it is true the page zooms in and
        			// paging stops; when it is false the page zooms out and paging resumes.
        			if (outer.enablePaging){
        				outer.currentPage.zoomIn();
        				outer.enablePaging = false;
        			}
        			else{
        				outer.currentPage.zoomOut();
        				outer.enablePaging = true;
        			}
        		}
        		
           }catch(Exception e2){
        	   exceptionTool.ignoreException(outer.App(), new FrmViewPhotoException(e2), null, false);
        	}
			// Returns true even after a caught exception, so every double tap is consumed.
			return true;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// 單擊:隱藏或顯示文字與按鈕
			View controls = (View) outer.findViewById(R.id.txtScrollContext).getParent();
			// Only VISIBLE and GONE are toggled; a container that is INVISIBLE becomes VISIBLE.
			controls.setVisibility((controls.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);
			return true;
		}

	 }
