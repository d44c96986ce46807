/*
 * Runnable that starts image loads for the rows an AdapterView currently shows. For each visible
 * item with status 1 and no usable bitmap, it picks one of three background tasks. It adds the
 * task to the source's shared task list and runs it on the app thread pool at minimum priority,
 * with results going to the source's RequestListImageHandler. IEvents is told before each eligible
 * item and once after the pass. Any exception is wrapped and passed to exceptionTool rather than
 * thrown.
 */
package cmsp.fbphotos.controller;

import android.util.Log;

import cmsp.fbphotos.adapter.adAlbumInfo;
import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.Size;
import cmsp.fbphotos.common.exception.SourceException;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.thread.CustomThread;
import cmsp.fbphotos.common.thread.LoadLocalImageFile;
import cmsp.fbphotos.common.thread.RequestAlbumCoverPhoto;
import cmsp.fbphotos.common.thread.RequestRemoteImage;
import cmsp.fbphotos.common.view.IListImageInfo;
import cmsp.fbphotos.util.UnitTool;

public class DrawListImage implements Runnable {
	private IDrawListImageSource source;
	private IEvents events;
	private Size imageSize;
	private final String className = this.getClass().getSimpleName();
	
	public DrawListImage(IDrawListImageSource source, IEvents events, Size imageSize) {
		this.source = source;
		this.events = events;
		this.imageSize = imageSize;
	}
	
    @Override
    public void run() {
    	try {
	        int start = source.getAdapterView().getFirstVisiblePosition();
	        int end = source.getAdapterView().getLastVisiblePosition();
	        
	        if (Common.isDesignMode())
	        	Log.d("cmsp.fbphotos.controller",
	        			String.format("%s:run start=%d,end=%d", className, start, end));
	        
	        for (int i = start; i <= end; i++) {
	        	// The visible range can reach past the data list. Example: start=0 and end=10 with
	        	// 8 items skips i=8 to 10.
	        	if (!(i < source.getDataInfos().size()))
	        		continue;
	        	IListImageInfo item = (IListImageInfo)source.getDataInfos().get(i);
	        	// Only items whose status is 1 are handled; the rest are skipped without an
	        	// onRequestBefore call.
	        	if (item.getStatus() != 1)
	        		continue;
				if (events != null)
					events.onRequestBefore(item);
	        	// A recycled bitmap counts as missing, so a row whose image was released gets
	        	// loaded again.
	        	if (item.getImage() == null || item.getImage().isRecycled()) {
	        		// An item that already has a task in the list is not requested twice.
	        		if (findTasksById(item.getId()) != null) 
	        			continue;
		        	if (item.MustRequestRemoteImage()) {
		        		// Album items get a cover photo request unless their id is "0" or "1".
		        		// Those items, and every other remote item, fetch getImageUrl into
		        		// getImageFullName.
		        		if (item instanceof adAlbumInfo && !item.getId().equals("0") && !item.getId().equals("1")) {
		    		    	// The task is created, added and started under the list's lock, so
		    		    	// each task is in the list before it runs.
		    		    	synchronized (source.getImageTasks()) {
			    		    	RequestAlbumCoverPhoto task = new RequestAlbumCoverPhoto((adAlbumInfo)item, 
			    		    			UnitTool.getProfileSize(source.getActivity().getDisplayMetrics()), item,
			    		    			source.getActivity().App(),
			    		    			source.getRequesListImageHandler());
			    		    	source.getImageTasks().add(task);
						    	task.setUncaughtExceptionHandler(source.getRequestImageExceptionHandler());
						    	task.setPriority(Thread.MIN_PRIORITY);
				    	    	source.getActivity().App().getThreadPool().execute(task);
		    		    	}		    	        	
		        		} else {
			    	    	synchronized (source.getImageTasks()) {
				        		RequestRemoteImage task = new RequestRemoteImage(
				        				item.getImageUrl(), item.getImageFullName(), imageSize,
				        				className, item,
				        				source.getActivity().App(),
				        				source.getRequesListImageHandler());
				        		task.setTag(item.getId());
				        		source.getImageTasks().add(task);
				        		
				        		task.setUncaughtExceptionHandler(source.getRequestImageExceptionHandler());
				        		task.setPriority(Thread.MIN_PRIORITY);
				        		source.getActivity().App().getThreadPool().execute(task);
			    	    	}
		        		}
		        	} else {
		    	    	// Items that need no remote request are read from the local file at
		    	    	// getImageFullName. They use the load exception handler instead of the
		    	    	// request one.
		    	    	synchronized (source.getImageTasks()) {
			        		LoadLocalImageFile task = new LoadLocalImageFile(
			    	        			item.getImageFullName(),
			    	        			className, item,
			    	        			source.getActivity().App(),
			    	        			source.getRequesListImageHandler());
			    	    	task.setTag(item.getId());
			    	    	source.getImageTasks().add(task);
			    	    	
			    	    	task.setUncaughtExceptionHandler(source.getLoadImageExceptionHandler());
			    	    	task.setPriority(Thread.MIN_PRIORITY);
			    	    	source.getActivity().App().getThreadPool().execute(task);
		    	    	}
		        	}
	        	}
	  		}
	        if (events != null)
	        	events.onRequestFinished();
			// Any task still in the list turns on the activity's indeterminate progress indicator
			// and pauses Facebook requests on the source.
			if (source.getImageTasks().size() > 0) {
				source.getActivity().setProgressBarIndeterminateVisibility(true);
				source.pauseRequestFacebook();
			}
    	} catch (Exception e) {
    		exceptionTool.ignoreException(source.getActivity().App(), new DrawListImageException(e), null, false);
    	}
   }
    
    /**
     * Searches the shared task list in order, matching the id of the IListImageInfo each task
     * carries as its tag. Returns null when no task matches.
     */
    private CustomThread findTasksById(String id) {
    	for (CustomThread t : source.getImageTasks()) {
    		if (((IListImageInfo) t.getTag()).getId().equals(id))
    			return t;
    	}
    	return null;
    }
    
    class DrawListImageException extends SourceException {
		private static final long serialVersionUID = 3201988020494188043L;
		
		public DrawListImageException(String detailMessage) {
			super(detailMessage);
		}
		
		public DrawListImageException(Throwable throwable) {
			super(throwable);
		} 
		
		public DrawListImageException(String detailMessage, Throwable throwable)  {
			super(detailMessage, throwable);
		}
	}  
    
	// Inner Class
	public interface IEvents {
		void onRequestBefore(IListImageInfo item);
		void onRequestFinished();
	}
}
