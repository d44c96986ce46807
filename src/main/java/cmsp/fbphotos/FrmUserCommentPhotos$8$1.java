package cmsp.fbphotos;

import android.content.DialogInterface;

class FrmUserCommentPhotos$8$1 implements android.content.DialogInterface.OnClickListener {
    final cmsp.fbphotos.FrmUserCommentPhotosClosure8 outer;
    
    FrmUserCommentPhotos$8$1(cmsp.fbphotos.FrmUserCommentPhotosClosure8 outer) {
        super();
        this.outer = outer;
    }
    
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.outer.activity.finish();
    }
}
