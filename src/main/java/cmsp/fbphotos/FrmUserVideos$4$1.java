package cmsp.fbphotos;

import android.content.DialogInterface;
import android.content.Intent;

import cmsp.fbphotos.adapter.adPhotoListItem;
import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.controller.PostLikeSource;
import cmsp.fbphotos.db.dbVideo;
import cmsp.fbphotos.exception.FrmUserVideosException;
import cmsp.fbphotos.view.PopupCommentsView;
import cmsp.fbphotos.view.PopupDescriptionView;
import cmsp.fbphotos.view.PopupLikesView;

class FrmUserVideos$4$1 implements DialogInterface.OnClickListener {
    final FrmUserVideosClosure4 longClickListener;
    private final adPhotoListItem item;
    private final int messageIdx;
    private final dbVideo dbvideo;
    private final int commentIdx;
    private final int likeIdx;

    FrmUserVideos$4$1(FrmUserVideosClosure4 longClickListener, adPhotoListItem item, int messageIdx, dbVideo dbvideo, int commentIdx, int likeIdx) {
        this.longClickListener = longClickListener;
        this.item = item;
        this.messageIdx = messageIdx;
        this.dbvideo = dbvideo;
        this.commentIdx = commentIdx;
        this.likeIdx = likeIdx;
    }

    public void onClick(DialogInterface dialogInterface, int idx) {
        try {
            dialogInterface.dismiss();
            this.longClickListener.videos.updateSelectInfo(this.item.getId());
            if (idx == this.messageIdx) {
                this.longClickListener.videos.popText = (new PopupDescriptionView(this.longClickListener.videos.App(), this.longClickListener.videos.mainLayout, this.longClickListener.videos.popupDescriptionCallback)).showWindow(null, this.dbvideo.getTitle(),
                        this.dbvideo.getDescription());
            } else if (idx == this.commentIdx) {
                userSetting.setSelectVideoId(this.item.getId());
                this.longClickListener.videos.popComments = (new PopupCommentsView(this.longClickListener.videos.App(), this.longClickListener.videos.mainLayout, this.longClickListener.videos.getDisplayMetrics(), this.longClickListener.videos.popupCommentsCallback))
                        .showWindow(this.item.getId(), 1,
                                Common.getDBHelper().opVideo(),
                                this.item, this.longClickListener.videos);
            } else if (idx == this.likeIdx) {
                userSetting.setSelectVideoId(this.item.getId());
                PostLikeSource likeSource = new PostLikeSource(
                        Common.getDBHelper().opVideo(),
                        this.item, this.longClickListener.videos);
                this.longClickListener.videos.popLikes = (new PopupLikesView(this.longClickListener.videos.App(), this.longClickListener.videos.mainLayout, this.longClickListener.videos.getDisplayMetrics(), this.longClickListener.videos.popupLikesCallback))
                        .showWindow(this.item.getId(), 1,
                                this.longClickListener.videos, this.longClickListener.videos.postLikeCallback,
                                likeSource);
            } else {
                userSetting.setSelectVideoId(this.item.getId());
                this.longClickListener.videos.startActivity(new Intent(this.longClickListener.videos.getBaseContext(), FrmViewVideo.class));
            }
        } catch (Exception ex) {
            dialogInterface.dismiss();
            exceptionTool.ignoreException(this.longClickListener.videos.App(), new FrmUserVideosException(ex), null, false);
        }

    }
}
