/*
 * Holds what a combined comment-and-like request needs to apply its results: storage updaters for
 * comments, likes and refresh time; the row's comment, like and refreshing views; and the activity
 * hooks that redraw comment and like info. RequestCommentsAndLikesNotify reads it back from the
 * request item's tag.
 */
package cmsp.fbphotos.controller;

import cmsp.fbphotos.db.IUpdateCommentInfo;
import cmsp.fbphotos.db.IUpdateLikeInfo;
import cmsp.fbphotos.db.IUpdateRefreshTimeInfo;

public class RequestCommentAndLikeSource {
	protected IUpdateCommentInfo opComment;
	protected IUpdateLikeInfo opLike;
	protected IUpdateRefreshTimeInfo opRefresh;
	protected IViewCommentInfo adComment;
	protected IViewLikeInfo adLike;
	protected IViewRefreshing adRefreshing;
	protected IActivityRefreshCommentInfo refreshCommentInfo;
	protected IActivityRefreshLikeInfo refreshLikeInfo;
	
	public RequestCommentAndLikeSource(IUpdateCommentInfo opComment, 
			IUpdateLikeInfo opLike,
			IUpdateRefreshTimeInfo opRefresh,
			IViewCommentInfo adComment,
			IViewLikeInfo adLike,
			IViewRefreshing refreshingInfo,
			IActivityRefreshCommentInfo refreshCommentInfo,
			IActivityRefreshLikeInfo refreshLikeInfo) {
		this.opComment = opComment;
		this.opLike = opLike;
		this.opRefresh = opRefresh;
		this.adComment = adComment;
		this.adLike = adLike;
		this.adRefreshing = refreshingInfo;
		this.refreshCommentInfo = refreshCommentInfo;
		this.refreshLikeInfo = refreshLikeInfo;
	}
	
}
