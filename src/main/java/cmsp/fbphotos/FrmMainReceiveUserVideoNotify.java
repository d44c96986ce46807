/*
 * Callback after a user's videos are synced, mirroring the album callback. The user's database row
 * is copied into the matching userInfos entry. A grid update is then queued: a full cell update
 * when videos came back, otherwise just the refreshing indicator is switched off.
 */
package cmsp.fbphotos;

import cmsp.fbphotos.adapter.PackageUtil;
import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.fb.library.AsyncUsersVideos;
import cmsp.fbphotos.db.UpdateInfo;
import cmsp.fbphotos.db.dbUser;
import cmsp.fbphotos.exception.FrmMainException;

import java.util.List;

class FrmMainReceiveUserVideoNotify
        implements AsyncUsersVideos.IReceiveUserNotify {
    FrmMain outer;

    FrmMainReceiveUserVideoNotify(FrmMain ref) {
        outer = ref;
    }

    // ユーザーの更新情報が同期された場合の処理を行う。
    @Override
    public void onCallBack(final String userId, List<UpdateInfo> videos) {
        try {
            final dbUser user = Common.getDBHelper().opUser().getRow(userId);
            int iter = PackageUtil.getIndexById(outer.userInfos, userId);
            // When the user isn't loaded (-1), the entry update is skipped, but the view post
            // below still happens.
            if (iter != -1) {
                outer.userInfos.get(iter).update(user);
            }
            if (videos.size() != 0) {
                // Posted through gView so the adapter change runs on the UI thread after this
                // callback.
                outer.gView.post(new Runnable() {
                    @Override
                    public void run() {
                        outer.userAdapter.updateView(userId, 1);
                    }
                });
            } else {
                outer.gView.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty video list means nothing new; only the cell's refreshing state
                        // is cleared.
                        outer.userAdapter.updateViewRefreshing(userId, false);
                    }
                });
            }
        } catch (Exception ex) {
            // The error detail records the user id and how many videos arrived.
            exceptionTool.ignoreException(outer.App(), new FrmMainException(ex), String.format("UserId=%s,videos=%d", userId, videos.size()), false);
        }
    }
}
