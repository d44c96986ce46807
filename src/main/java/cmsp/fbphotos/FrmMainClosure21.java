package cmsp.fbphotos;

import android.view.View;

/**
 * ヘルプ画面を閉じる
 */
class FrmMainClosure21
        implements View.OnClickListener {
    FrmMain outer;

    FrmMainClosure21(FrmMain ref) {
        outer = ref;
    }

    @Override
    public void onClick(View v) {
        outer.onCloseHelpClick();
    }
}
