package cmsp.fbphotos;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import cmsp.fbphotos.adapter.adPhotoListItem;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.db.dbVideo;
import cmsp.fbphotos.exception.FrmUserVideosException;

class FrmUserVideosClosure4 implements AdapterView.OnItemLongClickListener {
    final FrmUserVideos videos;

    FrmUserVideosClosure4(FrmUserVideos videos) {
        this.videos = videos;
    }

    public boolean onItemLongClick(AdapterView<?> adapterView, View v, int idx, long arg3) {
        try {
            adPhotoListItem item = (adPhotoListItem) this.videos.videoInfos.get(idx);
            if (item.getStatus() == 1 && item.getImage() != null)
            {
                // Each optional menu entry gets the next dialog index; missing entries get -1
                int messageId = 1;
                String items = this.videos.getResources().getString(R.string.videoview_title);
                dbVideo source = (dbVideo) item.getSource();
                int commentId;
                if (!item.getName().equals("")) {
                    items = items + "," + this.videos.getResources().getString(R.string.comment);
                    commentId = 2;
                } else {
                    commentId = 1;
                    messageId = -1;
                }

                int likeId;
                if (item.getCommentCount() > 0) {
                    items = items + "," + this.videos.getResources().getString(R.string.commentcount);
                    likeId = commentId + 1;
                } else {
                    likeId = commentId;
                    commentId = -1;
                }

                if (item.getLikeCount() > 0) {
                    items = items + "," + this.videos.getResources().getString(R.string.likecount);
                } else {
                    likeId = -1;
                }

                String[] choiceItems = items.split(",");
                AlertDialog.Builder b = new AlertDialog.Builder(this.videos);
                b.setSingleChoiceItems(choiceItems, 0, new FrmUserVideos$4$1(this, item, messageId, source, commentId, likeId));
                b.create().show();
                return true;
            }
        } catch (Exception ex) {
            exceptionTool.ignoreException(this.videos.App(), new FrmUserVideosException(ex), null, false);
        }

        return false;
    }
}
