package cmsp.fbphotos;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import cmsp.fbphotos.adapter.adPhotoListItem;
import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.exception.FrmUserVideosException;

class FrmUserVideosClosure3 implements AdapterView.OnItemClickListener {
    final FrmUserVideos videos;

    FrmUserVideosClosure3(FrmUserVideos videos) {
        this.videos = videos;
    }

    public void onItemClick(AdapterView<?> arg0, View arg1, int idx, long id) {
        try {
            adPhotoListItem item = (adPhotoListItem) this.videos.videoInfos.get(idx);
            if (Common.isDesignMode()) {
                Log.d("cmsp.fbphotos.main", String.format("%s:gridOnItemClickListener", new Object[]{this.videos.className}));
            }

            if (item.getStatus() == 1 && !item.getId().equals("") && item.getImage() != null) {
                this.videos.videoAdapter.setEnterIndex(idx);
                this.videos.videoAdapter.setSelectedIndex(idx);
                this.videos.App().stopTaskCallback();
                this.videos.gView.setFocusableInTouchMode(false);
                this.videos.updateSelectInfo(item.getId());
                this.videos.gView.removeCallbacks(this.videos.drawImage);
                Common.System.removeAllThreads(this.videos.imgTasks);
                this.videos.startActivity(new Intent(this.videos.getBaseContext(), FrmViewVideo.class));
                this.videos.gView.setFocusableInTouchMode(true);
            }
        } catch (Exception ex) {
            exceptionTool.ignoreException(this.videos.App(), new FrmUserVideosException(ex), null, false);
        }

    }
}
