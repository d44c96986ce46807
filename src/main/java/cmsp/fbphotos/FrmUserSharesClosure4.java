package cmsp.fbphotos;

import android.util.Log;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.fb.task.Share.RequestUserNextSharesTask;
import cmsp.fbphotos.controller.OnGridScrollListener;

class FrmUserSharesClosure4 implements OnGridScrollListener.IEvents {

	final FrmUserShares activity;

	FrmUserSharesClosure4(FrmUserShares frmusershares) {
		this.activity = frmusershares;
	}

	@Override
	public void onScrollTobottom() {
		if (Common.isDesignMode()) {
			Log.d("cmsp.fbphotos.main", String.format("%s:onScrollListener isEOF=%s,requestShareFinished=%s",
					new Object[] { activity.className, Boolean.toString(activity.isEOF),
							Boolean.toString(activity.requestShareFinished) }));
		}

		if (!activity.requestShareFinished && activity.requestUserNextShares == null
				&& activity.requestUserRecentShares == null) {
			activity.setProgressBarIndeterminateVisibility(true);

			activity.requestUserNextShares = new RequestUserNextSharesTask(activity.dbuser.getId(),
					activity.requestNextCallback, activity.App()).execute(new Void[0]);
		}
	}
}
