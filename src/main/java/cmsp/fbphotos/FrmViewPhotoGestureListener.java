/*
 * Turns fling and long-press gestures into actions on the shared FrmViewPhoto state. A fast
 * horizontal fling moves the pager back or forward by one photo, staying within photoInfos. A long
 * press asks the current page to change mode. The other callbacks return false or do nothing, so
 * those gestures are not consumed.
 */
package cmsp.fbphotos;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import cmsp.fbphotos.common.Common;

class FrmViewPhotoGestureListener implements GestureDetector.OnGestureListener {

	/**
	 * The viewer whose currentPhotoIndex, photoInfos, pgPhotos and currentPage these callbacks
	 * read and drive.
	 */
	final FrmViewPhoto outer;
	FrmViewPhotoGestureListener(FrmViewPhoto outer){
		this.outer = outer;
	}
     
     @Override
     public boolean onDown(MotionEvent event) {
         return false;
     }

     @Override
     public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                     float velocityY) {
         
    	 if (Common.isDesignMode()){
        	Log.d("cmsp.fbphotos.main", String.format("%s:onFling velocityX=%.2f,velocityY=%.2f", 
            	outer.className, velocityX, velocityY));
         }
         		            	
        // Only horizontal velocity counts, and only beyond 5000 pixels per second in either
        // direction; a positive value is a rightward fling, which goes back one photo. A rightward
        // fling at index 0, or a leftward one at the last index, falls through and returns false.
        if (Math.abs(velocityX) > 5000) {
         	 if (velocityX > 0) {
         		 if (outer.currentPhotoIndex > 0){
         			outer.pgPhotos.setCurrentItem(outer.currentPhotoIndex - 1, true);
         			return true;
         		 }
         	} else {                    
         		if (outer.currentPhotoIndex < outer.photoInfos.size()-1){
         			outer.pgPhotos.setCurrentItem(outer.currentPhotoIndex + 1, true);
         			return true;
         		}
                  
         	}
         }
            	            	
         return false;
     }

     @Override
     public void onLongPress(MotionEvent e) {
    	 if (Common.isDesignMode()){
    		Log.d("cmsp.fbphotos.main", String.format("%s:onLongPress", 
    	     outer.className));
    	 }
    	 
    	 // currentPage can still be null before any page has been selected, and the long press is
    	 // then ignored.
    	 if (outer.currentPage != null){
    		 outer.currentPage.changeMode();
    	 }
     }

     @Override
     public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                     float distanceY) {
         return false;
     }

     @Override
     public void onShowPress(MotionEvent e) {
    	        
     }

     @Override
     public boolean onSingleTapUp(MotionEvent e) {
         return false;
     }
  }
