/*
 * Bundles the storage updater, row view and redraw hook that the like callbacks receive as an
 * opaque source object and cast back.
 */
package cmsp.fbphotos.controller;

import cmsp.fbphotos.db.IUpdateLikeInfo;

public class PostLikeSource {
	protected IUpdateLikeInfo opUpdate;
	protected IViewLikeInfo view;
	protected IActivityRefreshLikeInfo refreshInfo;
	public PostLikeSource(IUpdateLikeInfo opUpdate,
			IViewLikeInfo view,
			IActivityRefreshLikeInfo refreshInfo) {
		this.opUpdate = opUpdate;
		this.view = view;
		this.refreshInfo = refreshInfo;
	}
}
