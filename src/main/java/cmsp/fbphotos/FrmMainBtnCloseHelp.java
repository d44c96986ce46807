/*
 * Click listener that forwards a tap on the help screen's close button to the main form's
 * onCloseHelpClick.
 */
package cmsp.fbphotos;

import android.view.View;

/**
 * ヘルプ画面を閉じる
 */
class FrmMainBtnCloseHelp
        implements View.OnClickListener {
    FrmMain outer;

    FrmMainBtnCloseHelp(FrmMain ref) {
        outer = ref;
    }

    @Override
    public void onClick(View v) {
        outer.onCloseHelpClick();
    }
}
