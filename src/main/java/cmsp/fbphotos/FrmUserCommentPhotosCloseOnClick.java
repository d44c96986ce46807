/*
 * Dialog button listener that dismisses the dialog, then finishes the activity held by the notify
 * object it was built with.
 */
package cmsp.fbphotos;

import android.content.DialogInterface;

class FrmUserCommentPhotosCloseOnClick implements android.content.DialogInterface.OnClickListener {
    final cmsp.fbphotos.FrmUserCommentPhotosReceiveUserCommentPhotosNotify outer;
    
    FrmUserCommentPhotosCloseOnClick(cmsp.fbphotos.FrmUserCommentPhotosReceiveUserCommentPhotosNotify outer) {
        super();
        this.outer = outer;
    }
    
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Every button does the same, since which is ignored.
        this.outer.activity.finish();
    }
}
