package cmsp.fbphotos;

import android.view.View;

class FrmMainClosure4
        implements View.OnClickListener {
    FrmMain outer;

    FrmMainClosure4(FrmMain ref) {
        outer = ref;
    }

    @Override
    public void onClick(View v) {
        // txtSearchの下に候補リストを表示する。
        outer.txtSearch.showDropDown();
    }
}
