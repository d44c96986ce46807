/*
 * Click listener for the search button: hides the menu and runs the friend search, the same steps
 * as the keyboard search action, with errors sent to ignoreException.
 */
package cmsp.fbphotos;

import android.view.View;

import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.exception.FrmMainException;

class FrmMainOnSearchClickListener
        implements android.view.View.OnClickListener {
    FrmMain outer;

    FrmMainOnSearchClickListener(FrmMain ref) {
        outer = ref;
    }

    @Override
    public void onClick(View v) {
        try {
            outer.menuLayout.setVisibility(View.GONE);
            outer.searchFriends();
        } catch (Exception ex) {
            exceptionTool.ignoreException(outer.App(), new FrmMainException(ex), null, false);
        }
    }
}
