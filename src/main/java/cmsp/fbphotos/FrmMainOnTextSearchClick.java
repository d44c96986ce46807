/*
 * Tapping the search text box opens its suggestion drop-down list through showDropDown.
 */
package cmsp.fbphotos;

import android.view.View;

class FrmMainOnTextSearchClick
        implements View.OnClickListener {
    FrmMain outer;

    FrmMainOnTextSearchClick(FrmMain ref) {
        outer = ref;
    }

    @Override
    public void onClick(View v) {
        // txtSearchの下に候補リストを表示する。
        outer.txtSearch.showDropDown();
    }
}
