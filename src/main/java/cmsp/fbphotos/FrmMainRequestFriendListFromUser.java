/*
 * Handles friend lists fetched at the user's request: stores them on the form and opens the list
 * selection dialog. Request errors and failures while opening the dialog are only logged through
 * ignoreException.
 */
package cmsp.fbphotos;

import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.fb.library.RequestFriendList;
import cmsp.fbphotos.common.fb.model.fbFriendListInfo;
import cmsp.fbphotos.exception.FrmMainException;

import java.util.List;

class FrmMainRequestFriendListFromUser
    implements RequestFriendList.IEvents
{
    FrmMain outer;
    FrmMainRequestFriendListFromUser(FrmMain ref){outer = ref;}

    @Override
    public void onRequestError(Exception ex) {
        exceptionTool.ignoreException(outer.App(), new FrmMainException(ex), null, false);
    }

    @Override
    public void onReceived(List<fbFriendListInfo> lists){
        try {
            // 受信した友達リストを保持する。
            outer.fbFriendList = lists;
            // 友達リストの選択ダイアログを表示する。
            outer.selectFriendList();
        }catch(Exception ex) {
            exceptionTool.ignoreException(outer.App(), new FrmMainException(ex), null,false);
        }
    }
}
