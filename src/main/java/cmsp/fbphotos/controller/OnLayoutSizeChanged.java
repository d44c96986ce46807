/*
 * Re-lays out whichever popups the owning activity exposes and currently shows, in response to a
 * layout size change. Each popup kind is checked through its own interface, so an activity can
 * offer any mix of like, comment and description popups.
 */
package cmsp.fbphotos.controller;

import cmsp.fbphotos.BaseActivity;
import cmsp.fbphotos.common.view.onLayoutSizeChanged;
import cmsp.fbphotos.view.PopupCommentsView;

public class OnLayoutSizeChanged implements onLayoutSizeChanged {

	private BaseActivity activity;
	
	public OnLayoutSizeChanged(BaseActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void CallBack(int width, int height, int oldWidth, int oldHeight) {
		if (activity instanceof IPopupLike)
		{
			IPopupLike request = (IPopupLike)activity;
			if (request.getLikeView() != null && request.getLikeView().isShowing())
				request.getLikeView().update();
		}
        if (activity instanceof IPopupComment)
        {
        	IPopupComment request = (IPopupComment)activity;
	        if (request.getCommentWindow() != null && request.getCommentWindow().isShowing())
	        {
	        	// Besides repositioning, the comment list adapter is refreshed. The cast requires
	        	// the window's controller to be a PopupCommentsView.
	        	request.getCommentWindow().update();
	        	((PopupCommentsView)request.getCommentWindow().getControler()).adapterRefresh();
	        }
        }
        if (activity instanceof IPopupDescription)
        {
        	IPopupDescription request = (IPopupDescription)activity;
	        if (request.getDescriptionView() != null && request.getDescriptionView().isShowing())
				request.getDescriptionView().update();
        }
	}

}
