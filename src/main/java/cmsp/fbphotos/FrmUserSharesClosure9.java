package cmsp.fbphotos;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.fb.library.fbLibrary;
import cmsp.fbphotos.db.dbCountTimeInfo;
import cmsp.fbphotos.exception.FrmUserSharesException;

class FrmUserSharesClosure9 implements Runnable {

	final FrmUserShares activity;

	FrmUserSharesClosure9(FrmUserShares frmusershares) {
		this.activity = frmusershares;
	}

	@Override
	public void run() {

		try {
			dbCountTimeInfo countInfo;

			if (activity.shareCount != -1 && activity.requestShareFinished) {
				;
			} else {
				countInfo = Common.getDBHelper().opShare().getShareCount(userSetting.getSelectUserId());
				if (countInfo == null) {
					return;
				}

				activity.shareCount = countInfo.getCount();
			}

			String title = String.format("%s(%d/%d)", new Object[] { fbLibrary.getShareAlbumName(activity.App(),
					activity.dbuser), Integer.valueOf(Math.min(activity.gView.getLastVisiblePosition() + 1, activity.shareCount)),
					Integer.valueOf(activity.shareCount) });

			activity.getWindow().setTitle(title);

		} catch (Exception e) {
			exceptionTool.ignoreException(activity.App(), new FrmUserSharesException(e), null, false);
		}
	}
}
