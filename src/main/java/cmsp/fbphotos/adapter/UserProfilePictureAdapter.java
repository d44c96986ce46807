/*
 * Presents a list of user entries as grid cells for an AdapterView. Each entry's status decides
 * whether its cell is a user view, a progress view or an end-of-list view. getView reads the
 * shared users list and routes taps on user cells through itemEvents to the listener given to
 * setEvents. The update and refresh methods find an entry by id or position in that same list and
 * act on the view on screen at that position through PackageUtil, so the list and the AdapterView
 * must stay in step.
 */
package cmsp.fbphotos.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import cmsp.fbphotos.R;
import cmsp.fbphotos.appMain;
import cmsp.fbphotos.common.exception.DebugAdapterException;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.view.IAdapter;
import cmsp.fbphotos.userSetting;
import cmsp.fbphotos.util.UnitTool;
import cmsp.fbphotos.view.UserLayoutView;

import java.util.List;

public class UserProfilePictureAdapter extends BaseAdapter implements IAdapter{
	
	public interface IEvents {
		public void onVideoClick(UserLayoutView obj );
		public void onShareClick(UserLayoutView obj );
	}	
	
	protected final String className = getClass().getSimpleName();
	private appMain app;
	private AdapterView<?> parent;
	private List<adUserInfo> users;
	/**
	 * Column count for the grid, 1 until setCellSize replaces it.
	 */
	private int gridCols = 1;
	IEvents adapterEvents;

	/**
	 * Id of the user whose cell getItemView draws with the highlight border.
	 */
	private String lastViewUserId;

	public int getGridCols() {
		return gridCols;
	}
	
	
	public UserProfilePictureAdapter setEvents( IEvents event )
	{
		this.adapterEvents = event;
		return this;
	}
	    
	public UserProfilePictureAdapter setLastViewUserId( String lastViewUserId ) {
		this.lastViewUserId = lastViewUserId;
		return this;
	}

	public UserProfilePictureAdapter(List<adUserInfo> users, AdapterView<?> parent, appMain app) {
		this.app = app;
		this.parent = parent;
		this.users = users;
		// Computes gridCols during construction so getGridCols is valid as soon as the adapter
		// exists; app must already have a current activity here.
		setCellSize();
	}		
	
	/**
	 * Derives the column count through UnitTool from the current activity's display metrics;
	 * calling it again recomputes gridCols.
	 */
	public void setCellSize(){
		gridCols = UnitTool.getColumnNumber(app,320,this.app.getCurrentActivity().getDisplayMetrics(),2);
	}
	
	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	} 	  		
	
    @Override
    public android.view.View getView(int index, android.view.View convertView, android.view.ViewGroup parent) {    	
    	View v = null;    	
    	adUserInfo info = users.get(index);
    	try {
    		if(info!=null ){    			
    			// Status 1 renders the user, 2 renders a progress view, and any other value
    			// renders an end-of-list view with the view_eof text.
    			switch (info.getStatus()) {
				case 1:
					v = getItemView(index,info,convertView);
					break;
				case 2:
					v = PackageUtil.getProgressView(app,convertView);
					break;
				default:
					String msg = app.getResources().getString(R.string.view_eof);
					v = PackageUtil.getEofView(app,convertView,msg);
					break;
				}
    			// Every cell fills its grid slot in both directions.
    			v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
    		} else {
    			// should never come here !
    			v = new UserLayoutView(this.app);
    			exceptionTool.ignoreException(app,new DebugAdapterException("user is null"), null, false);
    		}      		
    	} catch (Exception e) {
    		v = new UserLayoutView(this.app);   
			exceptionTool.ignoreException(app,new DebugAdapterException(e), null, false);
		} 
    	// Clears any animation left on the returned view, which may be a recycled convertView.
    	v.setAnimation(null);
    	return v;
    }

    /**
     * Marks the tapped cell selected and forwards the event only when a listener has been set;
     * without one, taps are ignored and the selection is left unchanged.
     */
    private UserLayoutView.IEvents itemEvents = new UserLayoutView.IEvents() {
		
		@Override
		public void onVideoClick(UserLayoutView obj) {
			if( adapterEvents != null ) {
				obj.setSelected(true);
				adapterEvents.onVideoClick(obj);						
			}
		}
		
		@Override
		public void onShareClick(UserLayoutView obj) {
			if( adapterEvents != null ) {
				obj.setSelected(true);
				adapterEvents.onShareClick(obj);						
			}
		}

	};
    
    private View getItemView(int index, adUserInfo info, View convertView) {    	
    	UserLayoutView uView = null;
    	if( convertView != null && ( convertView instanceof UserLayoutView )) {
    			uView = (UserLayoutView)convertView;
    			// Reuse is by object reference: a recycled view that shows a different adUserInfo
    			// object is replaced by a new view rather than rebound.
    			if( uView.getUser() != info )
    				uView = new UserLayoutView(app,userSetting.getPictureScaleType(),info,itemEvents);
    	} else {
    		uView = new UserLayoutView(app,userSetting.getPictureScaleType(),info,itemEvents);
    	}
    	// Highlights the cell of the last viewed user; when lastViewUserId is null, equals returns
    	// false and every cell gets the grey border.
    	if( info.getId().equals(lastViewUserId))
    		uView.setBorderColor(parent.getResources().getColor(R.color.DodgerBlue));
    	else
    		uView.setBorderColor(app.getResources().getColor(R.color.lightslategray));
    		
    	return uView;
    }

    public void setSelectedIndex( int index ){
    	PackageUtil.setSelectedIndex(parent,index);    	
    }
    
    @Override
    public void setEnterIndex(int index) {
    	PackageUtil.setEnterIndex(parent,index,app);    	
	}
    
    @Override
    public void updateView( String requestedId, int status ) {
    	// getIndexById returns -1 when the id is not in the list, and then nothing is updated.
    	int index = PackageUtil.getIndexById(users, requestedId);
    	if( index != -1 )
    		PackageUtil.updateView( parent, users, index, status );
    }

    @Override
    public void updateView( int index, int status ) {
    	PackageUtil.updateView( parent, users, index, status );
    }
    
    public void updateViewRefreshing( String id, boolean refreshing ) {
    	int index = PackageUtil.getIndexById(users, id);
    	if( index != -1 ) {    		
    		// The view is only changed if that position currently maps to a UserLayoutView; a null
    		// result or any other view type is skipped.
    		View v = PackageUtil.getViewFromPosition(parent , 
    				index);
    		if( v != null && v instanceof UserLayoutView ){
    			((UserLayoutView)v).setRefreshing(refreshing);
    		}
    	}
    }
}
