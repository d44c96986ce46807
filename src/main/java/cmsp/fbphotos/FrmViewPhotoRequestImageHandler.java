/*
 * Receives finished remote image downloads on the handler's thread and applies them to the viewer,
 * which is reached only through a WeakReference; if the viewer has been collected, the message is
 * logged and dropped. For each result, the handler hides the progress indicator and removes the
 * finished task from imgTasks. On success it shows the bitmap on the matching MatrixImageView if
 * that photo is still current, and recycles the bitmap otherwise. On failure it logs the result's
 * exception.
 */
package cmsp.fbphotos;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cmsp.fbphotos.adapter.adPhotoInfo;
import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.thread.RemoteResult;
import cmsp.fbphotos.exception.FrmViewPhotoException;
import cmsp.fbphotos.view.MatrixImageView;

import java.lang.ref.WeakReference;

class FrmViewPhotoRequestImageHandler extends Handler {
			
	/**
	 * A weak reference lets the viewer be collected even while messages for it are still queued.
	 */
	WeakReference<FrmViewPhoto> main;
	FrmViewPhotoRequestImageHandler(FrmViewPhoto outer){
		main = new WeakReference<FrmViewPhoto>(outer);
	}
	
	public void handleMessage(Message msg) { 
        
		if ((main == null) || (main.get() == null)){
			exceptionTool.ignoreException(null, new FrmViewPhotoException("$main is null$"), null, false);
			return;
		}
		
        try{ 
	       	   	main.get().setProgressBarIndeterminateVisibility(false); 
	       	   	RemoteResult result = (RemoteResult) msg.obj; 
	       	   	// imgTasks is locked during the removal, so code that also synchronizes on it sees
	       	   	// a consistent list.
	       	   	synchronized(main.get().imgTasks){
	       	   		main.get().imgTasks.remove(result.getSource());
	       	   	}
	       	   	
	       	   	// 0 = success, 2 = exception
			    if (msg.what == 0){			    	
				   	// A successful result without a bitmap is only logged in design mode; the view
				   	// keeps its current image.
				   	if (result.getBitmap() == null){
				   		if (Common.isDesignMode()) Log.d("cmsp.fbphotos.main",  String.format("%s.requestRemotePicture:getRemoteImage is null", main.get().className));
				   	}
				   	else{
					   	if (Common.isDesignMode()) Log.d("cmsp.fbphotos.main",  String.format("%s.requestRemotePicture:photoSrcImage=%sx%s", 
					   			main.get().className, result.getBitmap().getWidth(),result.getBitmap().getHeight()));
					   						   	
					   	adPhotoInfo photo = (adPhotoInfo)result.getTag();	
					   						   	
					   	MatrixImageView pat = main.get().getPatImageViewByPhotoId(photo.getId());
					   	
					   	if (pat != null){
					   		// Only the photo being shown gets the bitmap; a result for a page the
					   		// user has already moved past is recycled at once to free its pixels.
					   		if (main.get().currentPhoto.getId().equals(photo.getId())){
					   			pat.setImageBitmap(result.getBitmap());
					   						   							   		
					   		}
					   		else{
					   			result.getBitmap().recycle();
					   		}
					   	}
					   	else{
				   			// No child view shows this photo any more, so nothing would display
				   			// the bitmap.
				   			result.getBitmap().recycle();			   			
					   	}
				   	}
			    }
			    else if (msg.what == 2){
			    	if ((main != null) && (main.get() != null)){			    		
			    		exceptionTool.ignoreException(main.get().App(), new FrmViewPhotoException(result.getException()), null, false);			    		
			    	}
			    	else{
			    		exceptionTool.ignoreException(null, new FrmViewPhotoException("$main is null$", result.getException()), null, false);
			    	}
			    }
	        }catch(Exception e){
	        	if ((main != null) && (main.get() != null)){
		        	exceptionTool.ignoreException(main.get().App(), new FrmViewPhotoException(e), null, false);
	        	}
	        	else{
	        		exceptionTool.ignoreException(null, new FrmViewPhotoException("$main is null$", e), null, false);
	        	}
	        }
           
    }
    
	
  }
