package cmsp.fbphotos;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.fb.library.fbLibrary;
import cmsp.fbphotos.db.dbCountTimeInfo;
import cmsp.fbphotos.exception.FrmUserVideosException;

class FrmUserVideosClosure9 implements Runnable {
    final FrmUserVideos videos;

	FrmUserVideosClosure9(FrmUserVideos videos) {
		this.videos = videos;
	}

	public void run() {
		try {
			if (videos.pageItemCount == -1 || videos.pageItemCount == 0) {
				videos.pageItemCount = videos.gView.getLastVisiblePosition()
						- videos.gView.getFirstVisiblePosition();
				videos.pageItemCount = Math.max((int) Math
						.floor((double) videos.pageItemCount / (double) videos.videoAdapter.getGridCols())
						* videos.videoAdapter.getGridCols(), videos.videoAdapter.getGridCols());
				dbCountTimeInfo countInfo = Common.getDBHelper()
						.opVideo().getVideoCount(userSetting.getSelectUserId());
				if (countInfo == null) {
					return;
				}

				videos.photoCount = countInfo.getCount();
			}

			String name = fbLibrary.getVideoAlbumName(videos.App(), videos.dbuser);
			int photoIndex = videos.gView.getLastVisiblePosition() + 1;
			int totalPage = (int) Math.floor((double) videos.photoCount
					/ (double) videos.pageItemCount);
			int currentPage;
			if (photoIndex >= videos.photoCount) {
				currentPage = totalPage;
			} else {
				currentPage = (int) Math.floor((double) photoIndex
						/ (double) videos.pageItemCount);
			}

			String title;
			if (totalPage > 1) {
				title = String.format("%s(%d):%d/%d", new Object[] { name,
						videos.photoCount, currentPage, totalPage });
			} else {
				title = String.format("%s(%d)", new Object[] { name,
						videos.photoCount });
			}

			videos.getWindow().setTitle(title);
		} catch (Exception ex) {
			exceptionTool.ignoreException(videos.App(), new FrmUserVideosException(ex),
					null, false);
		}

	}
}
