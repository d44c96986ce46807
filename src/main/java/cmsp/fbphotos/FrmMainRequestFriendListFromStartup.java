/*
 * Handles the friend lists fetched at startup. It stores them on the form and restores the
 * previously selected list if its saved id is still among them. It then fills the layout, attaches
 * events and registers background-task notifications, in that order.
 */
package cmsp.fbphotos;

import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.fb.library.RequestFriendList;
import cmsp.fbphotos.common.fb.library.fbLibrary;
import cmsp.fbphotos.common.fb.model.fbFriendListInfo;
import cmsp.fbphotos.exception.FrmMainException;

import java.util.List;

class FrmMainRequestFriendListFromStartup
        implements RequestFriendList.IEvents {
    FrmMain outer;

    FrmMainRequestFriendListFromStartup(FrmMain ref) {
        outer = ref;
    }

    @Override
    public void onRequestError(Exception ex) {
        exceptionTool.ignoreException(outer.App(), new FrmMainException(ex), null, false);
    }

    @Override
    public void onReceived(List<fbFriendListInfo> lists) {
        try {
            // 受信した友達リストを保持する。
            outer.fbFriendList = lists;
            // 保存されている選択中の友達リストを探す。
            int idx = fbLibrary.findFriendListIndexById(lists, userSetting.getSelectFriendListId());
            // -1 when the saved id is not found, so currentFriendList keeps its earlier value.
            if (idx != -1) {
                outer.currentFriendList = outer.fbFriendList.get(idx);
            }
            // The form is only built after the lists arrive; on a request error, none of these
            // three calls run from here.
            outer.fillLayout();
            outer.attachEvents();
            outer.setBackgroundTaskNotify();
        } catch (Exception ex) {
            exceptionTool.ignoreException(outer.App(), new FrmMainException(ex), null, false);
        }
    }
}
