/*
 * Static helpers shared by the list and pager adapters in this package. They find an item's index
 * by id in record lists, pick a date-based colour, and swap the last loading row to an end marker.
 * They also map an adapter position to the on-screen child, which exists only while that row is
 * visible, to refresh, animate or highlight it. The status codes match the adapters: 1 is a loaded
 * item, 2 a loading row and 3 the end marker.
 */
package cmsp.fbphotos.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import cmsp.fbphotos.R;
import cmsp.fbphotos.appMain;
import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.view.IListImageInfo;
import cmsp.fbphotos.common.view.IViewId;
import cmsp.fbphotos.util.AnimTool;
import cmsp.fbphotos.view.EofView;
import cmsp.fbphotos.view.ISelectView;
import cmsp.fbphotos.view.ProgressView;

import java.util.Calendar;
import java.util.List;

public class PackageUtil {
	/**
	 * Log tag used by every debug message in this package.
	 */
	final static protected String TagName = "cmsp.fbphotos.adapter";

	/**
	 * Reuses the recycled row only when it is already a ProgressView, so a row of another kind is
	 * never shown as the spinner.
	 */
	static protected View getProgressView(final appMain app, final View convertView) {
		return convertView != null && convertView instanceof ProgressView ? (ProgressView) convertView
				: new ProgressView(app);
	}

	static protected View getEofView(final appMain app, final View convertView, final String message) {
		return convertView != null && convertView instanceof EofView ? (EofView) convertView : new EofView(app,
				message);
	}

	/**
	 * Searches the whole list from index 0.
	 */
	static public int getIndexById(final List<?> records, final String findId) {
		return getIndexById(records, 0, findId);
	}

	/**
	 * 定位指定的 findId
	 */
	static public int getIndexById(final List<?> records, final int startIndex, final String findId) {
		// Each record must implement IViewId or the cast throws; returns -1 when no record from
		// startIndex on has the id.
		int findIdx = -1;
		for (int i = startIndex; i < records.size(); i++) {
			if (((IViewId) records.get(i)).getId().equals(findId)) {
				findIdx = i;
				break;
			}
		}
		return findIdx;
	}

	// 找到 id 在 infos 的 position
	static public int findPhotoInfoIndexById(final List<adPhotoInfo> infos, final String findId) {
		// Linear scan that returns the first match, or -1 if none.
		int findIdx = -1;
		for (int i = 0; i < infos.size(); i++) {
			if (infos.get(i).getId().equals(findId)) {
				findIdx = i;
				break;
			}
		}
		return findIdx;
	}

	// 找到 commentId 在 infos 的 position
	static public int findCommentsIndexByCommentId(final List<adCommentInfo> infos, final String findId) {
		int findIdx = -1;
		for (int i = 0; i < infos.size(); i++) {
			if (infos.get(i).commentId.equals(findId)) {
				findIdx = i;
				break;
			}
		}
		return findIdx;
	}

	// 找到 userId 在 infos 的 position
	static public int findCommentsIndexByUserId(final List<adCommentInfo> infos, final String findId,
			final boolean lastMatch) {
		// With lastMatch the scan runs from the end, so the newest of several comments by one user
		// is found; otherwise the first is found.
		int findIdx = -1;
		if (lastMatch) {
			for (int i = infos.size() - 1; i >= 0; i--) {
				if (infos.get(i).fromId.equals(findId)) {
					findIdx = i;
					break;
				}
			}
		} else {
			for (int i = 0; i < infos.size(); i++) {
				if (infos.get(i).fromId.equals(findId)) {
					findIdx = i;
					break;
				}
			}
		}
		return findIdx;
	}

	// 依據 Item 建立日後的顏色
	static public int getDateColor(final Context context, final Calendar item) {
		// Dates are compared as zero-padded "yyyy/MM/dd" strings, so string order equals date
		// order and the time of day is ignored. Example: today the 10th gives a first cutoff of
		// the 8th, so an item on the 8th or later gets the first colour. An item on the 5th fails
		// that test but passes the 4th (six days back) and gets the second. Older items fall to
		// the one-month test and then to the last colour. A future date also gets the first
		// colour.
		int color;
		Calendar cmp = Calendar.getInstance();
		// 判斷 2 天的範圍
		cmp.add(Calendar.DAY_OF_MONTH, -2);
		if (((String) DateFormat.format("yyyy/MM/dd", cmp)).compareTo((String) DateFormat.format("yyyy/MM/dd", item)) <= 0) {
			color = context.getResources().getColor(R.color.picture_color_7day);
		} else {
			// 判斷 7 天的範圍
			cmp = Calendar.getInstance();
			cmp.add(Calendar.DAY_OF_MONTH, -6);
			if (((String) DateFormat.format("yyyy/MM/dd", cmp)).compareTo((String) DateFormat.format("yyyy/MM/dd", item)) <= 0) {
				color = context.getResources().getColor(R.color.picture_color_30day);
			} else {
				// 判斷一個月的範圍
				cmp = Calendar.getInstance();
				cmp.add(Calendar.MONTH, -1);
				if (((String) DateFormat.format("yyyy/MM/dd", cmp)).compareTo((String) DateFormat.format("yyyy/MM/dd",
						item)) <= 0) {
					color = context.getResources().getColor(R.color.picture_color_monthday);
				} else {
					color = context.getResources().getColor(R.color.picture_color_orderdaybe);
				}
			}
		}
		return color;
	}

	/**
	 * 定位指定的 id
	 * 
	 * @param records
	 * @param findId
	 * @param parent
	 */
	static public void moveToSelectedId(final List<?> records, final String findId, final AdapterView<?> parent) {
		// -9 only marks in the log that no search ran because the id was null or empty; a failed
		// search gives -1 instead.
		int findIdx = -9;
		if (findId != null && !findId.equals("")) {
			findIdx = getIndexById(records, findId);
			if (findIdx >= 0 && findIdx <= records.size() - 1)
				parent.setSelection(findIdx);
		}
		if (Common.isDesignMode())
			Log.d(TagName, String.format("%s:moveToSelectedId id=%s, infos=%d,findIdx=%d", PackageUtil.class
					.getSimpleName(), findId, records.size(), findIdx));
	}

	/**
	 * 將最後一個 progress 變更為 Eof
	 * 
	 * @param records
	 * @param convertView
	 * @param postAction
	 */
	static public void changeProgressToEof(final List<?> records, final View convertView, final Runnable postAction) {
		if (Common.isDesignMode())
			Log.d(TagName, String.format("%s:changeProgressToEof infos=%d, lastViewStatus=%d", PackageUtil.class
					.getSimpleName(), records.size(), records.size() != 0
					? ((IListImageInfo) records.get(records.size() - 1)).getStatus() : -1));

		// Only a trailing loading row (status 2) becomes the end marker (status 3). postAction is
		// posted to the view's queue rather than run now, so it runs after the current call
		// returns.
		if (records.size() != 0 && ((IListImageInfo) records.get(records.size() - 1)).getStatus() == 2) {
			((IListImageInfo) records.get(records.size() - 1)).setStatus(3);
			convertView.post(postAction);
		}
	}

	// 更新某一個 id View
	static protected void updateView(final AdapterView<?> adapterView, final List<?> records, final String id, final int flag) {
		// A missing id is ignored, so nothing is refreshed.
		int findIndex = getIndexById(records, id);
		if (findIndex != -1)
			updateView(adapterView, records, findIndex, flag);
	}

	// 取得 index 位置的 View
	static protected View getViewFromPosition(final AdapterView<?> adapterView, final int index) {
		// Child indexes count from the first visible row. Example: position 12 with row 10 at the
		// top gives child 2. Rows off screen give null.
		return adapterView.getChildAt(index - adapterView.getFirstVisiblePosition());
	}

	// 更新 position 的 View
	static protected void updateView(final AdapterView<?> adapterView, final List<?> records, final int index, final int flag) {
		// Only loaded items (status 1) are refreshed. Bit 1 of flag redraws the info and bit 2
		// redraws the image, so flag 3 does both.
		View view = getViewFromPosition(adapterView, index);
		if (view != null && view instanceof ISelectView) {
			ISelectView iview = (ISelectView) view;
			if (iview.getInfo() != null && iview.getInfo().getStatus() == 1) {
				if ((flag & 1) > 0)
					iview.setViewInfo();
				if ((flag & 2) > 0) {
					iview.setViewImage();
				}
			}
		}
	}

	// 選取 selectedIdx 的 Anim
	static protected void setSelectedIndex(final AdapterView<?> adapterView, final int selectedIdx) {
		// Nothing animates when the row is off screen, as with the -1 passed at construction.
		View view = adapterView.getChildAt(selectedIdx - adapterView.getFirstVisiblePosition());
		if (view != null)
			view.startAnimation(AnimTool.getItemAnimation(view.getWidth(), 0.0F));
	}

	// 進 selectedIdx 編號
	static protected void setEnterIndex(final AdapterView<?> adapterView, final int selectedIdx, final appMain app) {
		// enterIdx is the selected row's offset among visible children. Each visible row is set to
		// the normal colour and loses focus except that one, which gets the select colour and
		// focus. A selection off screen, or -1, clears the highlight on all rows.
		int start = adapterView.getFirstVisiblePosition(), end = adapterView.getLastVisiblePosition(), enterIdx = selectedIdx
				- start;
		ISelectView view = null;

		if (Common.isDesignMode())
			Log.d(TagName, String.format(
					"%s:setEnterIndex position=%d,start=%d,end=%d,enterIdx=%d", PackageUtil.class.getSimpleName(),
					selectedIdx, start, end, enterIdx));

		for (int i = start; i <= end; i++) {
			if (adapterView.getChildAt(i - start) instanceof ISelectView) {
				view = (ISelectView) adapterView.getChildAt(i - start);
				if (view != null) {
					if (i - start == enterIdx) {
						view.setInfoBackColor(app.getResources().getColor(R.color.picture_text_message_orderday_select));
						((View) view).requestFocus();
					} else {
						view.setInfoBackColor(app.getResources().getColor(R.color.picture_text_message_back_normal));
						((View) view).clearFocus();
					}
				}
			}
		}
	}

}
