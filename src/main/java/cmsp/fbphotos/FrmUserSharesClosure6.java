package cmsp.fbphotos;

import android.os.AsyncTask;

import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.fb.task.Share.RequestUserNextSharesTask;
import cmsp.fbphotos.common.fb.task.Share.RequestUserRecentSharesTask;
import cmsp.fbphotos.db.UpdateInfo;
import cmsp.fbphotos.exception.FrmUserSharesException;

import java.util.List;

class FrmUserSharesClosure6 implements RequestUserRecentSharesTask.IRequestShares {

	final FrmUserShares activity;

	FrmUserSharesClosure6(FrmUserShares frmusershares) {
		this.activity = frmusershares;
	}

	@Override
	public void onCallBack(AsyncTask<?, ?, ?> asynctask, String userId, List<UpdateInfo> shareIds, Exception exception) {
		activity.requestUserRecentShares = null;
		if (exception == null) {
			try {
				activity.setProgressBarIndeterminateVisibility(false);

				if (userId.equals(activity.dbuser.getId())) {
					if (shareIds.size() != 0) {
						int limit = Math.max(activity.shareInfos.size(), 25);
						activity.loadInfos(0, limit);

						activity.shareAdapter.notifyDataSetChanged();
						
						activity.gView.post(activity.drawImage);
					}

					if (activity.dbuser.getShareViewNextUntilTime() != -1
							&& activity.shareInfos.size() < 25) {
						activity.setProgressBarIndeterminateVisibility(true);
						activity.requestUserNextShares = new RequestUserNextSharesTask(
								activity.dbuser.getId(), activity.requestNextCallback, activity.App())
								.execute(new Void[0]);
					}

					activity.requestUserRecentShares = null;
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
