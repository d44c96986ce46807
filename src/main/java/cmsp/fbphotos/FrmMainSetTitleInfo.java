/*
 * Sets the window title to the current list name and its total count. When there is more than one
 * page, it also shows the page in view out of the total. Page size is measured once from the
 * grid's visible range and then cached in pageItemCount.
 */
package cmsp.fbphotos;

import android.util.Log;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.exception.FrmMainException;

class FrmMainSetTitleInfo
        implements Runnable {
    FrmMain outer;

    FrmMainSetTitleInfo(FrmMain ref) {
        outer = ref;
    }

    @Override
    public void run() {
        try {
            // -1 marks the page size as not yet measured; it is computed on the first run and kept
            // after that.
            if (outer.pageItemCount == -1) {
                outer.pageItemCount = outer.gView.getLastVisiblePosition() - outer.gView.getFirstVisiblePosition();
                // Rounds the visible span down to whole rows, with at least one row. Example: 3
                // columns and items 0..10 visible give a span of 10, floor(10/3) = 3 rows, so 9
                // items.
                outer.pageItemCount = Math.max((int) Math.floor((double) outer.pageItemCount / outer.userAdapter.getGridCols()) * (outer.userAdapter.getGridCols()), outer.userAdapter.getGridCols());
            }

            String name;
            if (outer.currentFriendList == null) {
                name = outer.getResources().getString(R.string.list_name_friends);
            } else {
                name = outer.currentFriendList.name;
            }

            int length;
            if (outer.currentFriendList == null) {
                // For all friends, every user in the database is counted; for a named list, its
                // member count is used.
                length = Common.getDBHelper().opUser().getUserCount();
            } else {
                length = outer.currentFriendList.memberIds.size();
            }
            int endIdx = outer.gView.getLastVisiblePosition() + 1;
            // 総ページ数を計算する。
            int tPage = (int) Math.floor((double) length / outer.pageItemCount);
            // 現在位置のページ数を計算する。
            int pageIdx;
            // When the last visible item reaches the end, the final page is shown. Example: endIdx
            // 20 with a page of 9 gives page 2.
            if (endIdx >= length) {
                // 終点は総ページ数と同じ
                pageIdx = tPage;
            } else {
                pageIdx = (int) Math.floor((double) endIdx / outer.pageItemCount);
            }
            if (Common.isDesignMode())
                Log.d("cmsp.fbphotos.main", String.format("%s:setTitleInfo pageItemCount=%d,EndIdx=%d", outer.className
                        , outer.pageItemCount, endIdx));

            // Page 0 occurs when less than one page's worth lies before endIdx, and it is shown as
            // page 1.
            if (pageIdx == 0) {
                pageIdx = 1;
            }
            String title;
            // With one page or fewer, only name and count are shown, e.g. name(7).
            if (tPage > 1) {
                title = String.format("%s(%d):%d/%d", name, length, pageIdx, tPage);
            } else {
                title = String.format("%s(%d)", name, length);
            }
            outer.getWindow().setTitle(title);
        } catch (Exception ex) {
            exceptionTool.ignoreException(outer.App(), new FrmMainException(ex), null, false);
        }
    }
}
