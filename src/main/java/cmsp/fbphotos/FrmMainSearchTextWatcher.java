/*
 * After each edit of the search text, it counts the matching friends in the current friend list
 * through the database. It shows that count in the match label.
 */
package cmsp.fbphotos;

import android.text.Editable;
import android.text.TextWatcher;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.db.opUser;
import cmsp.fbphotos.exception.FrmMainException;

class FrmMainSearchTextWatcher
        implements TextWatcher {
    FrmMain outer;

    FrmMainSearchTextWatcher(FrmMain ref) {
        outer = ref;
    }

    @Override
    public void afterTextChanged(Editable s) {
        try {
            opUser opUser = Common.getDBHelper().opUser();
            String like = s.toString();
            // Example: 12 matches are shown as "(12)"; a null currentFriendList is passed on
            // unchanged.
            String match = "(" + opUser.getFriendCount(outer.currentFriendList, like) + ")";
            outer.txtMatchCount.setText(match);
        } catch (Exception ex) {
            exceptionTool.ignoreException(outer.App(), new FrmMainException(ex), null, false);
        }
    }

    /**
     * Only afterTextChanged does work; this method and onTextChanged are empty but required by
     * TextWatcher.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
