/*
 * Before each list image is requested, it asks the app's user sync object to check that entry's
 * user, if the object exists. The finished callback does nothing.
 */
package cmsp.fbphotos;

import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.view.IListImageInfo;
import cmsp.fbphotos.controller.DrawListImage;
import cmsp.fbphotos.exception.FrmMainException;

class FrmMainRequestImageBefore
        implements DrawListImage.IEvents {
    FrmMain outer;

    FrmMainRequestImageBefore(FrmMain ref) {
        outer = ref;
    }

    @Override
    public void onRequestFinished() {
    }

    @Override
    public void onRequestBefore(IListImageInfo entry) {
        try {
            // getAsyncUsers may return null, in which case no check is made for this entry.
            if (outer.App().getAsyncUsers() != null) {
                outer.App().getAsyncUsers().checkUser(entry.getId(), false);
            }
        } catch (Exception ex) {
            exceptionTool.ignoreException(outer.App(), new FrmMainException(ex), null, false);
        }
    }
}
