/*
 * Feeds a grid or list of photos from a shared adPhotoListItem list, choosing each row's view by
 * status. Status 2 shows a loading row, 1 a PhotoListItemView and any other value an end marker.
 * Cell size comes from the current display width, and every row is forced to that height. Clicks
 * on a row's name, comment or like are logged and forwarded to the IEvents listener set with
 * setEvents. Selection, focus and partial refreshes go through PackageUtil using the parent view
 * passed to the constructor.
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
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.thread.CustomThread;
import cmsp.fbphotos.common.view.IAdapter;
import cmsp.fbphotos.userSetting;
import cmsp.fbphotos.util.UnitTool;
import cmsp.fbphotos.view.PhotoListItemView;

import java.util.ArrayList;
import java.util.List;

public class PhotoListItemAdapter extends BaseAdapter implements IAdapter {
	final String className = this.getClass().getSimpleName();
	protected appMain app;
	private List<adPhotoListItem> photos;
	private AdapterView<?> parent = null;
	protected List<CustomThread> imgTasks = new ArrayList<CustomThread>();

	/**
	 * May stay null; clicks are then only logged.
	 */
	IEvents adapterEvents;
	private int gridCols = 1, itemHeight;
	/**
	 * Id of the photo last opened; its row gets a different border colour.
	 */
	private String lastViewPhotoId;

	/**
	 * Receives the row-level clicks that itemEvents forwards.
	 */
	public interface IEvents {

		public void onViewPhotoName(final PhotoListItemView item);

		public void onViewComment(final PhotoListItemView item);

		public void onViewLike(final PhotoListItemView item);

	}

	public int getGridCols() {
		return gridCols;
	}

	/**
	 * Returns this so it can be chained after the constructor.
	 */
	public PhotoListItemAdapter setEvents(final IEvents adapterEvents) {
		this.adapterEvents = adapterEvents;
		return this;
	}

	public PhotoListItemAdapter setLastViewPhotoId(final String lastViewPhotoId) {
		this.lastViewPhotoId = lastViewPhotoId;
		return this;
	}

	public PhotoListItemAdapter(final List<adPhotoListItem> items, final AdapterView<?> parent, final appMain app) {
		super();

		this.app = app;
		this.photos = items;
		this.parent = parent;
		// Must run before any getView call because it sets itemHeight. The -1 calls then match no
		// row, leaving every visible row unhighlighted.
		setCellSize();
		setEnterIndex(-1);
		setSelectedIndex(-1);
	}

	public void setCellSize() {
		// 取得現行顯示寬度來計算 columns 數
		gridCols = UnitTool.getColumnNumber(app, 160, app.getCurrentActivity().getDisplayMetrics(), 4);
		// widthPixels / gridCols is integer division done before the float scaling. Example: 1080
		// px over 3 columns gives 360, times 0.75 is 270, plus 56 dp in pixels.
		itemHeight = (int) (app.getCurrentActivity().getDisplayMetrics().widthPixels / gridCols
				* 0.75F + Common.System.converDpToPixel(56, app.getCurrentActivity().getDisplayMetrics()));
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Object getItem(final int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		View view;
		// A position past the list's end is reported as an error and gets an empty
		// PhotoListItemView instead of throwing.
		if (position < photos.size()) {
			final adPhotoListItem info = photos.get(position);
			if (Common.isDesignMode())
				Log.d(PackageUtil.TagName,
						String.format("%s:getView infos=%d, photoId=%s", className, photos.size(), info.getId()));
			switch (info.getStatus()) {
			case 2:
				view = PackageUtil.getProgressView(app, convertView);
				break;
			case 1:
				view = getItemView(position, info, convertView);
				break;
			default:
				view = PackageUtil.getEofView(app, convertView, app.getResources().getString(R.string.eofnormal));
			}
		} else {
			view = new PhotoListItemView(app);
			String msg = String.format("Invalid index %d, size is %d", position, photos.size());
			exceptionTool.ignoreException(app, new PhotoListItemAdapterException(this, msg), null, false);
		}

		// Drops any animation left on a recycled view.
		view.setAnimation(null);

		// Every kind of row, loading and end rows included, gets the computed cell height.
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));

		return view;
	}

	/**
	 * One shared listener for all item views. It logs each click when app.printLog() is on, then
	 * passes it on if adapterEvents is set.
	 */
	private PhotoListItemView.IEvents itemEvents = new PhotoListItemView.IEvents() {

		@Override
		public void onPhotoNameClick(final PhotoListItemView view) {
			if (app.printLog())
				Log.d(PackageUtil.TagName,
						String.format("%s:onPhotoNameClick=%s", className, view.getPhoto().getId()));
			if (adapterEvents != null)
				adapterEvents.onViewPhotoName(view);
		}

		@Override
		public void onCommentClick(final PhotoListItemView view) {
			if (app.printLog())
				Log.d(PackageUtil.TagName, String.format("%s:onCommentClick=%s", className, view.getPhoto().getId()));
			if (adapterEvents != null)
				adapterEvents.onViewComment(view);
		}

		@Override
		public void onLikeClick(final PhotoListItemView view) {
			if (app.printLog())
				Log.d(PackageUtil.TagName, String.format("%s:onLikeClick=%s", className, view.getPhoto().getId()));
			if (adapterEvents != null)
				adapterEvents.onViewLike(view);
		}
	};

	private View getItemView(final int position, final adPhotoListItem info, final View convertView) {
		PhotoListItemView view;

		// A recycled view is kept only when it already shows this same photo id; otherwise a new
		// view is built with the current scale setting.
		if (convertView == null || (!(convertView instanceof PhotoListItemView))
				|| (!((PhotoListItemView) convertView).getPhoto().getId().equals(info.getId())))
			view = new PhotoListItemView(app, userSetting.getPictureScaleType(), info, itemEvents);
		else
			view = (PhotoListItemView) convertView;

		// Only the row matching lastViewPhotoId gets picture_color_7day; all others, or all rows
		// when it is null, get view_color_high_lighting.
		if (lastViewPhotoId == null || !info.getId().equals(lastViewPhotoId))
			view.setBorderColor(app.getResources().getColor(R.color.view_color_high_lighting));
		else
			view.setBorderColor(app.getResources().getColor(R.color.picture_color_7day));

		return view;
	}

	public void setSelectedIndex(final int selectedIdx) {
		PackageUtil.setSelectedIndex(parent, selectedIdx);
	}

	@Override
	public void setEnterIndex(final int selectedIdx) {
		PackageUtil.setEnterIndex(parent, selectedIdx, app);
	}

	@Override
	public void updateView(final String id, final int flag) {
		// Same as the id overload in PackageUtil: an unknown id does nothing.
		int findIndex = PackageUtil.getIndexById(photos, id);
		if (findIndex != -1)
			PackageUtil.updateView(parent, photos, findIndex, flag);
	}

	@Override
	public void updateView(final int findIndex, final int flag) {
		PackageUtil.updateView(parent, photos, findIndex, flag);
	}
}
