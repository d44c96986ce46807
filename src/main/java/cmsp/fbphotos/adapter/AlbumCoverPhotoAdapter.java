/*
 * Supplies the views of an AdapterView of albums, choosing a cover view, a share view, a progress
 * view or an end-of-list view for each item from that item's status. The column count is computed
 * in the constructor through setCellSize and can be read with getGridCols. The id given to
 * setLastViewAlbumId is compared while views are built to pick each album's border colour.
 * Selection, entered-item and per-item status updates are passed to PackageUtil together with the
 * parent view and the shared album list.
 */
package cmsp.fbphotos.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import cmsp.fbphotos.R;
import cmsp.fbphotos.appMain;
import cmsp.fbphotos.common.view.IAdapter;
import cmsp.fbphotos.userSetting;
import cmsp.fbphotos.util.UnitTool;
import cmsp.fbphotos.view.AlbumLayoutView;
import cmsp.fbphotos.view.AlbumShareLayoutView;

import java.util.List;

/**
 * Adapter for view  album's cover photo.
 */
public class AlbumCoverPhotoAdapter extends BaseAdapter implements IAdapter {
	private appMain app;
	private List<adAlbumInfo> albums;
	private AdapterView<?> parent;
	/**
	 * Stays 1 until setCellSize runs, which the constructor does before the adapter is used.
	 */
	private int gridCols = 1;
	/**
	 * While null, no album matches, so every border uses the normal colour.
	 */
	private String lastViewAlbumId;
	
	public AlbumCoverPhotoAdapter(List<adAlbumInfo> albums, AdapterView<?> parent, appMain app) {
		this.app = app;
		this.parent = parent;
		this.albums = albums;
		
		// The adapter's constructor reads app.getCurrentActivity() here, so a current activity
		// must exist before the adapter is created.
		setCellSize();
	}
	
	public int getGridCols() {
		return gridCols;
	}
	
	/**
	 * Returns this so it can be chained; it only affects views built afterwards.
	 */
	public AlbumCoverPhotoAdapter setLastViewAlbumId(String lastViewAlbumId) {
		this.lastViewAlbumId = lastViewAlbumId;
		return this;
	}
	
	/**
	 * Public so gridCols can be recomputed later from the current activity's display metrics.
	 */
	public void setCellSize() {
		// 計算相簿欄位
		gridCols = UnitTool.getColumnNumber(app, 320, app.getCurrentActivity().getDisplayMetrics(), 2);
	}
	
	public int getCount() {
		return albums.size();
	}

	@Override
	public Object getItem(int position) {
		return albums.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids change whenever items are inserted or removed.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		View view;
		adAlbumInfo album = albums.get(position);
		
		// Status 1 gives a real album, 2 a loading row, and any other value an end row with the
		// "no albums" text.
		switch(album.getStatus()) {
		// normal item
		case 1:
			// An album whose id is "1" is drawn as the share entry rather than a cover.
			if(album.getId().equals("1"))
				view = getShareView(position, album, convertView);
			else
				view = getItemView(position, album, convertView);
		break;
		// loading item
		case 2:
			view = PackageUtil.getProgressView(app, convertView);
		break;
		default:
			view = PackageUtil.getEofView(app, convertView, app.getResources().getString(R.string.no_albums_found));
		} 
		
		// Clears any animation left on a recycled view before it is shown again.
		view.setAnimation(null);
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
	
		return view;
	}

	private View getItemView(int position, adAlbumInfo album, View convertView) {
		AlbumLayoutView albumView;
		
		// A recycled AlbumLayoutView is reused only while it still shows the same album id;
		// otherwise a new view is built and the old one is dropped.
		if (convertView != null  && (convertView instanceof AlbumLayoutView)) 
		{
			albumView = (AlbumLayoutView) convertView;
			// Check list item view is changed or not.
			if(!albumView.getAlbum().getId().equals(album.getId())) {
				albumView = new AlbumLayoutView(app, userSetting.getPictureScaleType(), album);
			}
		}
		else
		{
			albumView = new AlbumLayoutView(app, userSetting.getPictureScaleType(), album);
		}
		
		// 設定最後查看的相簿ID游標
		if(album.getId().equals(lastViewAlbumId))
			albumView.setBorderColor(app.getResources().getColor(R.color.item_select_color));
		else
			albumView.setBorderColor(app.getResources().getColor(R.color.item_normal_color));

		return albumView; 
	}
	
	private View getShareView(int position, adAlbumInfo album, View convertView) {
		AlbumShareLayoutView albumView;
		
		// Unlike getItemView, any recycled AlbumShareLayoutView is reused and rebound with
		// setAlbum.
		if (convertView != null  && (convertView instanceof AlbumShareLayoutView)) 
		{
			albumView = (AlbumShareLayoutView) convertView;
			albumView.setAlbum(album);
		}
		else
		{
			albumView = new AlbumShareLayoutView(app, userSetting.getPictureScaleType(), album);
		}
		
		// 設定最後查看的相簿ID游標
		if(album.getId().equals(lastViewAlbumId))
			albumView.setBorderColor(app.getResources().getColor(R.color.item_select_color));
		else
			albumView.setBorderColor(app.getResources().getColor(R.color.item_normal_color));
		return albumView; 
	}

	public void setSelectedIndex(int position) {
		PackageUtil.setSelectedIndex(parent, position);
	}
	
	// 設定目前開啟項目
	@Override
	public void setEnterIndex(int position) {
		PackageUtil.setEnterIndex(parent, position, app);
	}

	@Override
	public void updateView(String id, int status) {
		// getIndexById returns -1 for an unknown id, and in that case nothing is updated.
		int position = PackageUtil.getIndexById(albums, id);
		if(position != -1)
			PackageUtil.updateView(parent, albums, position, status);
	}
	
	@Override
	public void updateView(int position, int status) {
		PackageUtil.updateView(parent, albums, position, status);
	}
}
