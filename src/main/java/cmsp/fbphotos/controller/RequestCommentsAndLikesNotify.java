/*
 * Receives comment and like results for a request item and adds each received count to the item's
 * start offset. It then pushes the total to storage, the row view and the activity's redraw hook,
 * all reached through the RequestCommentAndLikeSource stored as the item's tag. The like result
 * ends the request: on success it also stamps the refresh time with the app's startup time, and
 * each of the three like paths calls finishRefreshing. A successful comment result does not end
 * the request; only a comment error does.
 */
package cmsp.fbphotos.controller;

import android.util.Log;

import cmsp.fbphotos.appMain;
import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.fb.library.RequestObjectCommentAndLike.IReceiveNotify;
import cmsp.fbphotos.common.fb.model.RequestCommentAndLikeItem;

public class RequestCommentsAndLikesNotify implements IReceiveNotify {
	
	/**
	 * 必須實作
	 */
	public interface IEvents {

		/**
		 * Called once a request item's row has had its refreshing flag cleared.
		 */
		public void onRequestFinished(RequestCommentAndLikeItem item);
		
	}
	
	private final String className = getClass().getSimpleName();
	
	private appMain app;
	private IEvents events;

	public RequestCommentsAndLikesNotify(appMain app, 
			IEvents events) {
		this.app = app;
		this.events = events;
	}

	@Override
	public void onReceiveCommentInfo(RequestCommentAndLikeItem item, int commentAllCount, Exception exception) {
		if (exception == null)
		{
			try {
				if (Common.isDesignMode())
				{
					String msg = String.format("%s:onReceiveCommentInfo requestId=%s,addCount=%d", className, item.getRequestId(), commentAllCount);
					Log.d(PackageUtil.TagName, msg);
				}
				RequestCommentAndLikeSource src = (RequestCommentAndLikeSource)item.getTag();
				int startOffset = item.getRequestCommentItem().getStartOffset();
				// For example, a start offset of 25 with 10 received gives a stored and shown
				// count of 35.
				int commentCount = startOffset + commentAllCount;
				src.opComment.UpdateCommentInfo(item.getRequestId(), commentCount);
				src.adComment.setCommentCount(commentCount);
				src.refreshCommentInfo.drawCommentInfo(item.getRequestId());
			}
			catch(Exception ex)
			{
				String msg = String.format("userId=%s,requestId=%s,addCount=%d", item.getUserId(), item.getRequestId(), commentAllCount);
				exceptionTool.ignoreException(app, new RequestCommentsAndLikesNotifyException(this, ex), msg, false);
			}
		}
		else
		{
			String msg = String.format("userId=%s,requestId=%s,addCount=%d", item.getUserId(), item.getRequestId(), commentAllCount);
			exceptionTool.ignoreException(app, new RequestCommentsAndLikesNotifyException(this, exception), msg, false);
			finishRefreshing(item);
		}
	}

	@Override
	public void onReceiveLikeInfo(RequestCommentAndLikeItem item, int likeAllCount, boolean userLike, Exception exception) {
		if (exception == null)
		{
			try {
				if (Common.isDesignMode())
				{
					String msg = String.format("%s:onReceiveLikeInfo requestId=%s,addCount=%d,userLike=%s", className, item.getRequestId(), likeAllCount, Boolean.toString(userLike));
					Log.d(PackageUtil.TagName, msg);
				}
				RequestCommentAndLikeSource src = (RequestCommentAndLikeSource)item.getTag();
				int startOffset = item.getRequestLikeItem().getStartOffset();
				int likeCount = startOffset + likeAllCount;
				// The like count and the user's like flag are written together, then mirrored on
				// the view before the redraw.
				src.opLike.UpdateLikeInfo(item.getRequestId(), likeCount, userLike);
				src.adLike.setLikeCount(likeCount);
				src.adLike.setUserLike(userLike);
				src.refreshLikeInfo.drawLikeInfo(item.getRequestId());
				src.opRefresh.UpdateRefreshTime(item.getRequestId(), app.getStartupTime());
				// remove from refreshing
				finishRefreshing(item);
			}
			catch(Exception ex)
			{
				String msg = String.format("userId=%s,requestId=%s,addCount=%d", item.getUserId(), item.getRequestId(), likeAllCount);
				exceptionTool.ignoreException(app, new RequestCommentsAndLikesNotifyException(this, ex), msg, false);
				// Even when applying the like result fails, the row still leaves the refreshing
				// state and the listener is told.
				finishRefreshing(item);
			}
		}
		else
		{
			String msg = String.format("userId=%s,requestId=%s,addCount=%d", item.getUserId(), item.getRequestId(), likeAllCount);
			exceptionTool.ignoreException(app, new RequestCommentsAndLikesNotifyException(this, exception), msg, false);
			finishRefreshing(item);
		}
	}

	/**
	 * Clears the refreshing flag on the row before notifying the listener. The listener is
	 * optional and is skipped when null.
	 */
	private void finishRefreshing(RequestCommentAndLikeItem item) {
		((RequestCommentAndLikeSource)item.getTag()).adRefreshing.setRefreshing(false);
		if (events != null)
			events.onRequestFinished(item);
	}

	
}
