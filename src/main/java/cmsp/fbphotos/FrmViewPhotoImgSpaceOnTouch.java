/*
 * Routes raw touches on the image area. Each event first goes to the viewer's imgDetector; unless
 * the detector consumed it or no page is current, the masked action is then forwarded to the
 * current page's handlers. A second finger turns enablePaging off. A move is applied and redrawn
 * unless it is a single-finger move on a page that can swing, and the up action also goes to the
 * pager. Exceptions are logged and swallowed, and the event is still reported as handled.
 */
package cmsp.fbphotos;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.exception.FrmViewPhotoException;

class FrmViewPhotoImgSpaceOnTouch implements View.OnTouchListener{
 	
 	final FrmViewPhoto outer;
	FrmViewPhotoImgSpaceOnTouch(FrmViewPhoto outer){
		this.outer = outer;
	}
	
    @Override
	public boolean onTouch(View view, MotionEvent event) {
        try{	
        	        	
        	// The detector sees every event before any filtering; when it returns true, nothing
        	// below runs.
        	boolean IsDoubleTap = outer.imgDetector.onTouchEvent(event);
        		
        	if (Common.isDesignMode()){
        		if (outer.currentPage != null){
        			Log.d("cmsp.fbphotos.main", String.format("%s:onTouchEvent canSwing=%s,enablePaging=%s,actionMask=%d,PointerCount=%d,detector=%s", 
        					outer.className, Boolean.toString(outer.currentPage.IscanSwing()), Boolean.toString(outer.enablePaging), (event.getAction() & MotionEvent.ACTION_MASK), 
            				event.getPointerCount(),Boolean.toString(IsDoubleTap)));
        		}
        		else{
        			Log.d("cmsp.fbphotos.main", String.format("%s:onTouchEvent currentPage is null,enablePaging=%s,actionMask=%d,PointerCount=%d,detector=%s", 
        					outer.className, Boolean.toString(outer.enablePaging), (event.getAction() & MotionEvent.ACTION_MASK), 
            				event.getPointerCount(),Boolean.toString(IsDoubleTap)));
        		}	        					
        	}
        	
        	// With no current page there is nothing to forward to, but the event is still claimed.
        	if (IsDoubleTap || (outer.currentPage == null))  return true;
        	switch (event.getAction() & MotionEvent.ACTION_MASK) {
        		case MotionEvent.ACTION_DOWN:					
        			outer.currentPage.ACTION_DOWN(event);
        			break;
        		case MotionEvent.ACTION_POINTER_DOWN:												
        			outer.currentPage.ACTION_POINTER_DOWN(event);
        			// Paging is switched off as soon as a second finger lands, so the multi-touch
        			// gesture stays with the page; onPageScrollStateChanged and the double-tap
        			// listener set the flag again later.
        			outer.enablePaging = false;
        			break;
        		case MotionEvent.ACTION_MOVE:
        			if (!(outer.currentPage.IscanSwing() && (event.getPointerCount() == 1))){
        				// Multi-finger moves, and any move on a page that cannot swing, are
        				// applied to the page and drawn at once.
        				outer.currentPage.ACTION_MOVE(event);
        				outer.currentPage.reDraw();
        			}
        			else{
        				// single-finger move while swingable is not consumed
        				return false;
        			}
        			break;
        		case MotionEvent.ACTION_POINTER_UP:
        			outer.currentPage.ACTION_POINTER_UP();
        			break;
        		
        		case MotionEvent.ACTION_UP:									
        			outer.currentPage.ACTION_UP();
        			// The pager receives ACTION_UP directly as well, after the page has done its
        			// own up handling.
        			outer.pgPhotos.onTouchEvent(event);
        			
        			break;
        	}
            	
        }catch(Exception e){
        	// Exceptions are logged through exceptionTool and not propagated, so the method still
        	// returns true.
        	exceptionTool.ignoreException(outer.App(), new FrmViewPhotoException(e), null, false);
        }
        
    	return true;
    }
}
