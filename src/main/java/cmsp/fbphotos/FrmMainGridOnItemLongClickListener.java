/*
 * Opens a user-settings popup when a grid item is long-pressed, passing the user's id and current
 * beloved level. When the popup closes with a changed level, the shared callback writes the new
 * level into the matching userInfos entry and refreshes that user's cell. The popup instance is
 * kept on the form in popUser.
 */
package cmsp.fbphotos;

import android.view.View;
import android.widget.AdapterView;

import cmsp.fbphotos.adapter.PackageUtil;
import cmsp.fbphotos.adapter.adUserInfo;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.exception.FrmMainException;
import cmsp.fbphotos.view.PopupUserSetupView;

/**
 * ユーザーのロングクリックで設定ポップアップを表示する
 */
class FrmMainGridOnItemLongClickListener
        implements AdapterView.OnItemLongClickListener {
    FrmMain outer;

    FrmMainGridOnItemLongClickListener(FrmMain ref) {
        outer = ref;

        // Built once per listener and reused by every popup this listener opens.
        onCallback = new PopupUserSetupView.IEvents() {
            @Override
            public void onDismiss(String userId, int originalLevel, int level) {
                if (originalLevel != level) {
                    // 変更された好意度を反映する
                    int iter = PackageUtil.getIndexById(outer.userInfos, userId);
                    // -1 means the user is no longer in the loaded list, so the new level is not
                    // applied to any cell.
                    if (iter != -1) {
                        outer.userInfos.get(iter).getSource().setBeloved(level);
                        outer.userAdapter.updateView(userId, 1);
                    }
                }
            }
        };
    }

    private PopupUserSetupView.IEvents onCallback;

    // ロングクリックしたときのリスナー
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        try {
            adUserInfo source = outer.userInfos.get(position);
            // Only items whose status is 1 open the popup and consume the long press with true;
            // all other items, and any exception, return false so the press is not consumed.
            if (source.getStatus() == 1) {
                outer.popUser = new PopupUserSetupView(outer.App(), outer.mainLayout, onCallback).showWindow(source.getId(), source.getSource().getBeloved());
                return true;
            }
        } catch (Exception ex) {
            exceptionTool.ignoreException(outer.App(), new FrmMainException(ex), null, false);
        }
        return false;
    }
}
