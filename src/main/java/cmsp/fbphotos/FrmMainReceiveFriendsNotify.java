/*
 * Callback for a finished friend sync, given the ids that changed. When at least one id arrives,
 * it drops the cached friend lists and reloads from index 0 as many entries as are loaded now. It
 * then refreshes adapter, images and title. An empty id list changes nothing.
 */
package cmsp.fbphotos;

import android.util.Log;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.fb.library.AsyncUsers;
import cmsp.fbphotos.exception.FrmMainException;

import java.util.List;

// 友達情報が同期された場合の処理
class FrmMainReceiveFriendsNotify
        implements AsyncUsers.IReceiveFriendsNotify {
    FrmMain outer;

    FrmMainReceiveFriendsNotify(FrmMain ref) {
        outer = ref;
    }

    @Override
    public void onCallBack(List<String> friendIds) {
        try {
            if (Common.isDesignMode()) {
                // Logged only in design mode.
                Log.d("cmsp.fbphotos.main", String.format("%s:receiveFriends friendIds=%d", outer.className, friendIds.size()));
            }
            if (friendIds.size() != 0) {
                outer.fbFriendList = null;
                // テーブルの再読込
                outer.loadInfos(0, outer.userInfos.size());
                // アダプターの更新
                outer.userAdapter.notifyDataSetChanged();
                outer.gView.post(outer.drawImage);
                outer.mainLayout.post(outer.setTitleInfo);
            }
        } catch (Exception ex) {
            exceptionTool.ignoreException(outer.App(), new FrmMainException(ex), "friendIds=" + friendIds.size(), false);
        }
    }
}
