/*
 * Receives the result of a request for a user's last share. On success with a post id, it reloads
 * the user's database row into the matching userInfos entry and refreshes that cell. A null post
 * id does nothing, and a request error is logged with both ids.
 */
package cmsp.fbphotos;

import cmsp.fbphotos.adapter.PackageUtil;
import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.fb.library.RequestUsersLastShare;
import cmsp.fbphotos.exception.FrmMainException;

class FrmMainReceiveUserLastShareNotify
        implements RequestUsersLastShare.IReceiveNotify {

    FrmMain outer;

    FrmMainReceiveUserLastShareNotify(FrmMain ref) {
        outer = ref;
    }

    @Override
    public void onReceive(String userId, String postId, Exception e) {
        if (e == null) {
            if (postId != null) {
                try {
                    int iter = PackageUtil.getIndexById(outer.userInfos, userId);
                    if (iter != -1)
                        outer.userInfos.get(iter).update(Common.getDBHelper().opUser().getRow(userId));
                    // The cell update runs even when the user isn't in userInfos, unlike the entry
                    // update above it.
                    outer.userAdapter.updateView(userId, 1);
                } catch (Exception ex) {
                    exceptionTool.ignoreException(outer.App(), new FrmMainException(ex), String.format("userId=%s,postId=%s", userId, postId), false);
                }
            }
        } else {
            exceptionTool.ignoreException(outer.App(), new FrmMainException(e), String.format("userId=%s,postId=%s", userId, postId), false);
        }
    }
}
