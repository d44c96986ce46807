/*
 * Handles a choice in the sort-order dialog. If the choice differs from the index selected at
 * open, it maps the dialog position to a stored order code. It then frees and reloads the first 25
 * entries, notifies the adapter, and posts image and title refreshes.
 */
package cmsp.fbphotos;

import android.content.DialogInterface;

import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.exception.FrmMainException;

class FrmMainOrderSelected
        implements DialogInterface.OnClickListener {
    FrmMain outer;
    private final int finalSelectIdx;

    FrmMainOrderSelected(FrmMain ref, int idx) {
        outer = ref;
        finalSelectIdx = idx;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            if (finalSelectIdx != which) {
                // 選択肢の位置を並び順の種類に変換する
                switch (which) {
                    case 1:
                        userSetting.setUserOrderBy(5);
                        break;
                    case 2:
                        userSetting.setUserOrderBy(6);
                        break;
                    default:
                        userSetting.setUserOrderBy(0);
                        break;
                }
                // 変更後、メモリを開放する為に再取得
                outer.releaseResource();
                outer.loadInfos(0, 25);
                // アダプターの更新
                outer.userAdapter.notifyDataSetChanged();
                outer.gView.post(outer.drawImage);
                outer.mainLayout.post(outer.setTitleInfo);
            }
            dialog.dismiss();
        } catch (Exception ex) {
            // Dismiss is repeated in the catch so the dialog closes even if the reload throws.
            dialog.dismiss();
            exceptionTool.ignoreException(outer.App(), new FrmMainException(ex), null, false);
        }
    }
}
