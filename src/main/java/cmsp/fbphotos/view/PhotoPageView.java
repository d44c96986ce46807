package cmsp.fbphotos.view;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cmsp.fbphotos.appMain;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.exception.PhotoPageViewUnknownException;

/**
 * ViewPager that catches exceptions from its own touch handling. It reports them through
 * exceptionTool together with the action mask, pointer count and action index, and returns false,
 * so the event counts as unhandled. app stays null until setAppMain is called, and reports made
 * before then carry no app.
 */
public class PhotoPageView extends ViewPager {

	private appMain app = null;

	public PhotoPageView(Context context) {
		super(context);
	}
	
	public PhotoPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setAppMain(appMain app) {
		this.app = app;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean ret = false;

		try {
			ret = super.onTouchEvent(ev);
		} catch (Exception e) {
			// Masks out the pointer index bits so the plain action code is logged.
			int mask = (ev.getAction() & MotionEvent.ACTION_MASK);
			String msg = "";

			// getActionIndex is only available from API level 8, so older systems log "unsupport"
			// in its place.
			if (Build.VERSION.SDK_INT >= 8) {
				msg = String.format("Mask=%d,PointerCount=%d,ActionIndex=%s", mask, ev.getPointerCount(), ev.getActionIndex()); 
			} else {
				msg = String.format("Mask=%d,PointerCount=%d,ActionIndex=%s", mask,	ev.getPointerCount(), "unsupport"); 
			}

			exceptionTool.ignoreException(app, new PhotoPageViewUnknownException(e), msg, false);
		}

		return ret;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

}
