/*
 * When a list image fails to load, it logs the user id in design mode. It then gives the entry a
 * stock profile picture chosen by gender.
 */
package cmsp.fbphotos;

import android.util.Log;

import cmsp.fbphotos.adapter.adUserInfo;
import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.ImageTool;
import cmsp.fbphotos.common.view.IListImageInfo;
import cmsp.fbphotos.controller.RequestListImageHandler;
import cmsp.fbphotos.db.enGenderType;

class FrmMainRequestListImageHandler
        implements RequestListImageHandler.IEvents {
    FrmMain outer;

    FrmMainRequestListImageHandler(FrmMain ref) {
        outer = ref;
    }

    // 画像の取得に失敗した場合は性別に応じたデフォルト画像を設定する
    @Override
    public void onRequestError(IListImageInfo entry, Exception ex) {
        // The cast assumes each entry handed to this handler is an adUserInfo.
        adUserInfo source = (adUserInfo) entry;
        if (Common.isDesignMode()) {
            Log.d("cmsp.fbphotos.main", String.format("%s:RequestListImageHandler.onRequestError userId=%s", outer.className, source.getId()));
        }
        // true is passed only for male; any other gender value gets the non-male picture.
        source.setImage(ImageTool.getProfilePicture(
        		outer.App().getBaseContext(), 
        		(source.getSource().getGender() == enGenderType.male)));
    }
}
