/*
 * Runs the friend search when the soft keyboard's search action fires, hiding the menu first.
 */
package cmsp.fbphotos;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.exception.FrmMainException;

class FrmMainKeyboardSearch
        implements TextView.OnEditorActionListener {
    FrmMain outer;

    FrmMainKeyboardSearch(FrmMain ref) {
        outer = ref;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean result = false;
        // Other editor actions return false so default handling still applies; true comes back
        // only when the search ran without throwing.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            try {
                outer.menuLayout.setVisibility(View.GONE);
                outer.searchFriends();
                result = true;
            } catch (Exception ex) {
                exceptionTool.ignoreException(outer.App(), new FrmMainException(ex), null, false);
            }
        }
        return result;
    }
}
