/*
 * Scroll listener that drives lazy loading for a grid backed by an IDrawListImageSource. onScroll
 * posts the first image draw once data appears, and asks the source for 25 more items whenever the
 * last row is in view. When scrolling stops on a new visible range, onScrollStateChanged cancels
 * pending image work, passes the data and a keep range to ImageTool.releaseImage, refreshes the
 * adapter, and posts drawImage and setTitleInfo. Errors in either callback go to exceptionTool
 * instead of escaping.
 */
package cmsp.fbphotos.controller;

import android.util.Log;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import cmsp.fbphotos.appMain;
import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.ImageTool;
import cmsp.fbphotos.common.Range;
import cmsp.fbphotos.common.exception.SourceException;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.util.UiTool;

public class OnGridScrollListener implements AbsListView.OnScrollListener {
	private final String className = this.getClass().getSimpleName();
	private appMain app; 
	private IDrawListImageSource source;
	private Runnable drawImage;
	private Runnable setTitleInfo;
    private IEvents events;
	/**
	 * Holds the visible range drawn at the last idle state. Its start value of (-1, -1) never
	 * matches a real position, so the first idle state always redraws.
	 */
	private Range screenRange;
    
    public OnGridScrollListener(appMain app, IDrawListImageSource source, Runnable drawImage, Runnable setTitleInfo, IEvents events) {
    	this.app = app;
    	this.source = source;
    	this.drawImage = drawImage;
    	this.setTitleInfo = setTitleInfo;
    	this.events = events;
    	this.screenRange = new Range(-1, -1);
    }

	@Override
	public void onScroll(AbsListView view,
			int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		
		if (Common.isDesignMode())
			Log.d("cmsp.fbphotos.controller",
				String.format("%s:onScroll init=%s, firstVisibleItem=%d,visibleItemCount=%d,totalItemCount=%d",
						className, Boolean.toString(source.getInit()), firstVisibleItem,
						visibleItemCount, totalItemCount));
		
		
    	try {
    		if (totalItemCount == 0)
    			 return;
    		// The first non-empty scroll event only marks the source as initialized and schedules
    		// drawImage; it loads nothing, even at the bottom.
    		if (!source.getInit()) {
				source.setInit(true);
	    		view.post(drawImage);
			} else if (firstVisibleItem + visibleItemCount >= totalItemCount) {
				// Until Facebook requests finish, the result of loadInfos is ignored; after that
				// it becomes isEOF, and once isEOF is true no more loads start.
				if (!source.requestFacebookFinished())
					source.loadInfos(source.getDataInfos().size() - 1, 25);
				else if (!source.getIsEOF())
					source.setIsEOF(source.loadInfos(source.getDataInfos().size() - 1, 25));
				
				if (events != null)
					events.onScrollTobottom();
			}
    	} catch (Exception e) {
    		exceptionTool.ignoreException(app, new OnGridScrollListenerException(e), null, false);
    	}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		try {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// An idle state that shows the same rows as last time does nothing.
				if (screenRange.getStart() == view.getFirstVisiblePosition() &&
						screenRange.getEnd() == view.getLastVisiblePosition())
					return;

				// Pending drawImage posts are dropped, and the task list goes to
				// Common.System.removeAllThreads before images are released.
				view.removeCallbacks(drawImage);
				Common.System.removeAllThreads(source.getImageTasks());

				Range keepRange = UiTool.computeKeepRange(app, view);
				if (Common.isDesignMode())
					Log.d("cmsp.fbphotos.controller",
						String.format("%s:keepRange infos=%d, start=%d,end=%d",
								 className, source.getDataInfos().size(), keepRange.getStart(), keepRange.getEnd()));
			    ImageTool.releaseImage(source.getDataInfos(), keepRange);
			    
			    // The range is recorded before the redraw, so the next idle check compares against
			    // these rows.
			    screenRange.setStart(view.getFirstVisiblePosition());
			    screenRange.setEnd(view.getLastVisiblePosition());

			    ((BaseAdapter)source.getAdapter()).notifyDataSetChanged();
			    view.post(drawImage);
			    view.post(setTitleInfo);
			}
		} catch (Exception e) {
    		exceptionTool.ignoreException(app, new OnGridScrollListenerException(e), null, false);
    	}
	}
	
	// Inner Class
	public interface IEvents {
		void onScrollTobottom();
	}
	
	class OnGridScrollListenerException extends SourceException {
		private static final long serialVersionUID = -2118662962096167036L;
		
		public OnGridScrollListenerException(String detailMessage) {
			super(detailMessage);
		}
		
		public OnGridScrollListenerException(Throwable throwable) {
			super(throwable);
		} 
		
		public OnGridScrollListenerException(String detailMessage, Throwable throwable)  {
			super(detailMessage, throwable);
		}
	}
}
