/*
 * Feeds a list of share posts to an AdapterView, one full-width row per entry, with the row type
 * chosen by the entry's status. getView builds share rows through getItemView and wires taps to
 * itemEvents. itemEvents forwards them to the listener set with setEvents, logging the post id in
 * design mode. lastViewSharePostId decides which row gets the highlight drawable. The updateView
 * methods find an entry by id or position in the shares list and let PackageUtil refresh the
 * matching view on screen.
 */
package cmsp.fbphotos.adapter;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import cmsp.fbphotos.R;
import cmsp.fbphotos.appMain;
import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.exception.DebugAdapterException;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.view.IAdapter;
import cmsp.fbphotos.userSetting;
import cmsp.fbphotos.view.ShareItemLayoutView;

import java.util.List;

public class UserSharesAdapter extends BaseAdapter implements IAdapter {
	
	public interface IEvents {
		public void onViewLike( ShareItemLayoutView obj );
		public void onSendLike( ShareItemLayoutView obj );
		public void onViewComment( ShareItemLayoutView obj );
		public void onPhotoClick( ShareItemLayoutView obj );
		public void onShareClick( ShareItemLayoutView obj );
		public void onMoreChanged(ShareItemLayoutView obj);		
	}
	
	String className = getClass().getSimpleName();
	private appMain app;
	private AdapterView<?> parent;
	private List<adShareInfo> shares;
	
	/**
	 * Listener for row actions; it is null until setEvents is called, and while it is null every
	 * item event is dropped.
	 */
	IEvents adapterEvents;
	/**
	 * Post id of the share to highlight; null means no row is highlighted.
	 */
	private String lastViewSharePostId;
	
	public UserSharesAdapter setEvents( IEvents event )
	{
		this.adapterEvents = event;
		return this;
	}
	
	public UserSharesAdapter setLastViewShareId( String lastViewSharePostId ) {
		this.lastViewSharePostId = lastViewSharePostId;
		return this;
	}
	
	public UserSharesAdapter(List<adShareInfo> shares, AdapterView<?> parent, appMain app) {
		this.app = app;
		this.parent = parent;
		this.shares = shares;;
	}		
	
	@Override
	public int getCount() {
		return shares.size();
	}

	@Override
	public Object getItem(int position) {
		return shares.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	} 	  		
	
    @Override
    public android.view.View getView(int index, android.view.View convertView, android.view.ViewGroup parent) {
    	
    	View v = null;    	
    	adShareInfo info = shares.get(index);
    	// Status 1 shows the share, 2 shows a progress view, and any other value shows an
    	// end-of-list view; there is no try/catch here, so exceptions reach the caller.
    	switch (info.getStatus()) {
			case 1:
				if( info.getShare() != null )
					v = getItemView(index,info,convertView);
				else {
					// should never come here !
					v = new ShareItemLayoutView(this.app);
					// A status-1 entry without share data yields a hidden placeholder so the list
					// still receives a view, and the case is reported.
					v.setVisibility(View.GONE);
					exceptionTool.ignoreException(app,new DebugAdapterException("share is null"), null, false);
				}					
				break;
			case 2:
				v = PackageUtil.getProgressView(app,convertView);
				break;
			default:
				String msg = String.format(app.getResources().getString(R.string.share_eof), 5);
				v = PackageUtil.getEofView(app,convertView,msg);
				break;
		}    	
    	// Rows take the full width but only the height their content needs.
    	v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT));
    	return v;
    }
    
    private ShareItemLayoutView.IEvents itemEvents = new ShareItemLayoutView.IEvents() {
    	
		@Override
		public void onViewLike(ShareItemLayoutView obj) {
			if( adapterEvents != null )
				adapterEvents.onViewLike(obj);						
		}
		
		@Override
		public void onViewComment(ShareItemLayoutView obj) {
			if( adapterEvents != null )
				adapterEvents.onViewComment(obj);						
		}

		@Override
		public void onSendLike(ShareItemLayoutView obj) {
			if( adapterEvents != null )
				adapterEvents.onSendLike(obj);					
		}

		@Override
		public void onPhotoClick(ShareItemLayoutView obj) {
			if( adapterEvents != null ) {
				// In design mode the post id is logged before forwarding; the listener is called
				// in either mode.
				if( Common.isDesignMode())
					Log.d("cmsp.fbphotos.adapter",String.format("%s:onPhotoClick postId=%s",className,obj.getShare().getShare().getPostId()));
				adapterEvents.onPhotoClick(obj);
			}
		}
		
		@Override
		public void onShareClick(ShareItemLayoutView obj) {
			if( adapterEvents != null ) {
				if( Common.isDesignMode())
					Log.d("cmsp.fbphotos.adapter",String.format("%s:onShareClick postId=%s",className,obj.getShare().getShare().getPostId()));
				adapterEvents.onShareClick(obj);
			}
		}

		@Override
		public void onMoreChanged(ShareItemLayoutView obj) {			
			if( adapterEvents != null ) {
				if( Common.isDesignMode())
					Log.d("cmsp.fbphotos.adapter",String.format("%s:onMoreChanged postId=%s",className,obj.getShare().getShare().getPostId()));
				adapterEvents.onMoreChanged(obj);
			}
		}
	};
    
	private View getItemView(int index, adShareInfo comment, View convertView) {    	
    	ShareItemLayoutView vItem =null;
    	if( convertView != null && ( convertView instanceof ShareItemLayoutView )) {
    			vItem = new ShareItemLayoutView(app,comment,userSetting.getShareTextSize(),itemEvents);
    	} else {
    		vItem = new ShareItemLayoutView(app,comment,userSetting.getShareTextSize(),itemEvents);
    	}
    	vItem.setFocusable(false);
    	vItem.setClickable(true);    	
    	// The null check comes first so a missing last-viewed id never reaches equals; the
    	// matching post gets the highlight drawable and every other row gets the grey border.
    	if( lastViewSharePostId != null && comment.getShare().getPostId().equals(lastViewSharePostId)) {
    		vItem.setBorderColor(app.getResources().getDrawable(R.drawable.state_share_highlight_selected));
    	} else {
    		vItem.setBorderColor(null);
    		vItem.setBorderColor(app.getResources().getColor(R.color.lightslategray));
    	}
    	return vItem;
    }

    @Override
    public void setEnterIndex(int index) {
    	PackageUtil.setSelectedIndex(parent,index);    	
	}

	@Override
	public void updateView(String requestedId, int status) {
    	// A result of -1 from getIndexById means the id is not listed, and no view is updated.
    	int index = PackageUtil.getIndexById(shares, requestedId);
    	if( index != -1 )
    		PackageUtil.updateView( parent, shares, index, status );
	}

	@Override
	public void updateView(int index, int status) {
		// The index is passed straight through, so callers must give a valid position in shares.
		PackageUtil.updateView( parent, shares, index, status );
	}

}
