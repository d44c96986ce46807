package cmsp.fbphotos;

import android.os.AsyncTask;
import android.util.Log;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.fb.task.Share.RequestUserNextSharesTask;
import cmsp.fbphotos.db.UpdateInfo;
import cmsp.fbphotos.exception.FrmUserSharesException;

import java.util.List;

class FrmUserSharesClosure7 implements RequestUserNextSharesTask.IRequestShares {

	final FrmUserShares activity;

	FrmUserSharesClosure7(FrmUserShares frmusershares) {
		this.activity = frmusershares;
	}

	@Override
	public void onCallBack(AsyncTask<?, ?, ?> asynctask, String userId, List<UpdateInfo> shareIds, Exception exception) {
		activity.requestUserNextShares = null;
		if (exception == null) {
			try {
				if (userId.equals(activity.dbuser.getId())) {

					activity.setProgressBarIndeterminateVisibility(false);
					activity.dbuser = Common.getDBHelper().opUser().getRow(userId);
					if (shareIds.size() != 0) {
						activity.gView.removeCallbacks(activity.drawImage);
						int len = Math.max(activity.shareInfos.size(), 25);
						activity.isEOF = activity.loadInfos(0, len);
						activity.shareAdapter.notifyDataSetChanged();
						activity.gView.post(activity.drawImage);
					}

					activity.requestShareFinished = activity.dbuser.getShareViewNextUntilTime() == -1;
					if (activity.requestShareFinished) {
						cmsp.fbphotos.adapter.PackageUtil.changeProgressToEof(activity.shareInfos,
								activity.mainLayout, activity.notifyDataChanged);
					}

					if (Common.isDesignMode()) {
						Log.d(
								"cmsp.fbphotos.main",
								String
										.format(
												"%s:requestShareNextCallback shares=%s,isEOF=%s,requestShareFinished=%s",
												new Object[] { activity.className, Integer.valueOf(shareIds.size()),
														Boolean.toString(activity.isEOF),
														Boolean.toString(activity.requestShareFinished) }));
					}

					activity.requestUserNextShares = null;
				}
			} catch (Exception e) {
				exceptionTool.ignoreException(activity.App(), new FrmUserSharesException(e),
						String.format("UserId=%s,shareIds=%d", new Object[] { userId, Integer.valueOf(shareIds.size()) }),
						false);
			}
		} else {
		
			activity.setProgressBarIndeterminateVisibility(false);
			exceptionTool.ignoreException(activity.App(), new FrmUserSharesException(exception),
					String.format("UserId=%s,shareIds=%d", new Object[] { userId, Integer.valueOf(shareIds.size()) }), false);
		}
	}
}
