/*
 * Handles a choice in the friend-list dialog, where item 0 means all friends and item n means
 * fbFriendList entry n-1. When the choice differs from the one selected at open, it stores the new
 * list id and clears the saved and typed search text. It then frees loaded data, reloads the first
 * 25 entries and posts title and image refreshes.
 */
package cmsp.fbphotos;

import android.content.DialogInterface;

import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.exception.FrmMainException;

// 友達リストの選択
class FrmMainFriendListSelected
        implements DialogInterface.OnClickListener {
    FrmMain outer;
    /**
     * Index that was selected when the dialog opened; picking it again only dismisses the dialog.
     */
    private final int finalSelectIdx;

    FrmMainFriendListSelected(FrmMain ref, int idx) {
        outer = ref;
        finalSelectIdx = idx;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            if (finalSelectIdx != which) {
                if (which == 0) {
                    // 全ての友達
                    outer.currentFriendList = null;
                    userSetting.setSelectFriendListId(null);
                } else {
                    // whichが１の場合は、０番目のインデックスを表す
                    outer.currentFriendList = outer.fbFriendList.get(which - 1);
                    userSetting.setSelectFriendListId(outer.currentFriendList.id);
                }

                // 初期条件とみなす。
                userSetting.setSearchLikeName("");
                // 検索文字列もクリアする。
                outer.txtSearch.setText("");
                // Resources are released before loadInfos so the old entries are dropped before
                // the new list is read.
                outer.releaseResource();
                // 変更後、メモリを開放する為に再取得
                outer.loadInfos(0, 25);
                outer.mainLayout.post(outer.setTitleInfo);
                outer.gView.post(outer.drawImage);
            }
            dialog.dismiss();
        } catch (Exception ex) {
            // The dialog is dismissed in the catch as well, so a failed reload does not leave it
            // open.
            dialog.dismiss();
            exceptionTool.ignoreException(outer.App(), new FrmMainException(ex), null, false);
        }
    }
}
