/*
 * Carries out the option picked in the long-press menu for one photo, reaching the screen through
 * the long-click listener's activity field. Every choice dismisses the dialog and marks the photo
 * selected first. The comment, like and view-photo choices also store the photo id in the user's
 * database row and in userSetting before they open their popup or the viewer.
 */
package cmsp.fbphotos;

import android.content.DialogInterface;

import cmsp.fbphotos.adapter.adPhotoListItem;

class FrmUserCommentPhotosPhotoOptionClick implements android.content.DialogInterface.OnClickListener {
    /**
     * Long-click listener that built the menu; it is used only to reach its activity.
     */
    final cmsp.fbphotos.FrmUserCommentPhotosGridOnItemLongClickListener outer;
    private final adPhotoListItem photo;
    /**
     * Menu positions of the text, comment and like entries, or -1 when that entry was not added;
     * -1 never matches a clicked position.
     */
    private final int messageIdx;
    private final String photoName;
    private final int commentIdx;
    private final int likeIdx;
    
    FrmUserCommentPhotosPhotoOptionClick(cmsp.fbphotos.FrmUserCommentPhotosGridOnItemLongClickListener outer, adPhotoListItem p, int a_idx, String pn, int c_idx, int l_idx) {
        super();
        this.outer = outer;
        this.photo =  p;
        this.messageIdx = a_idx;
        this.photoName = pn;
        this.commentIdx = c_idx;
        this.likeIdx = l_idx;
    }
    
    public void onClick(DialogInterface dialog, int which) {
        try {
            dialog.dismiss();
            this.outer.activity.updateSelectInfo(photo.getId());
            // Anything that is not one of the three optional entries falls to the final branch. In
            // practice that is position 0, view photo.
            if (which == this.messageIdx) {
                this.outer.activity.popText = (new cmsp.fbphotos.view.PopupDescriptionView(this.outer.activity.App(), this.outer.activity.mainLayout, this.outer.activity.popupDescriptionCallback)).showWindow(null, null, this.photoName);
            } else if (which == this.commentIdx) {
                // Unlike the text branch, the comment, like and view-photo branches save the photo
                // id through opUser and userSetting before showing anything.
                cmsp.fbphotos.common.Common.getDBHelper().opUser().UpdateViewCommentPhotoId(this.outer.activity.dbuser.getId(), this.photo.getId());
                cmsp.fbphotos.userSetting.setSelectPhotoId(photo.getId());
                this.outer.activity.popComments = (new cmsp.fbphotos.view.PopupCommentsView(this.outer.activity.App(), this.outer.activity.mainLayout, this.outer.activity.getDisplayMetrics(), this.outer.activity.popupCommentsCallback)).showWindow(photo.getId(), 1, cmsp.fbphotos.common.Common.getDBHelper().opPhoto(), this.photo, this.outer.activity);
            } else if (which == this.likeIdx) {
                cmsp.fbphotos.common.Common.getDBHelper().opUser().UpdateViewCommentPhotoId(this.outer.activity.dbuser.getId(), this.photo.getId());
                cmsp.fbphotos.userSetting.setSelectPhotoId(this.photo.getId());
                // The likes popup gets a PostLikeSource built from the photo table, the photo and
                // the activity, and it is also given postLikeCallback.
                cmsp.fbphotos.controller.PostLikeSource source = new cmsp.fbphotos.controller.PostLikeSource(cmsp.fbphotos.common.Common.getDBHelper().opPhoto(), this.photo, this.outer.activity);
                this.outer.activity.popLikes = (new cmsp.fbphotos.view.PopupLikesView(this.outer.activity.App(), this.outer.activity.mainLayout, this.outer.activity.getDisplayMetrics(), this.outer.activity.popupLikesCallback)).showWindow(photo.getId(), 1, this.outer.activity, this.outer.activity.postLikeCallback, source);
            } else {
                cmsp.fbphotos.common.Common.getDBHelper().opUser().UpdateViewCommentPhotoId(this.outer.activity.dbuser.getId(), this.photo.getId());
                cmsp.fbphotos.userSetting.setSelectPhotoId(this.photo.getId());
                this.outer.activity.startActivity(new android.content.Intent(this.outer.activity.getBaseContext(), cmsp.fbphotos.FrmViewPhoto.class));
            }
        } catch (Exception ex) {
            dialog.dismiss();
            cmsp.fbphotos.common.exceptionTool.ignoreException(this.outer.activity.App(), new cmsp.fbphotos.exception.FrmUserCommentPhotosException(ex), null, false);
        }
    }
}
