/*
 * FrameLayout that reports each size change to one registered callback, after the superclass has
 * handled the change.
 */
package cmsp.fbphotos.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CustomFrameLayout extends FrameLayout {
	private onLayoutSizeChanged sizeChangeCallback = null;
	
	public CustomFrameLayout(Context context) {
        super(context);
    }
	
	public CustomFrameLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}	
	
	/**
	 * Replaces any earlier callback; passing null turns notification off.
	 */
	public void setOnSizeChangedNotify(onLayoutSizeChanged fun)
	{
		sizeChangeCallback = fun;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		
		if (sizeChangeCallback != null)
		{
			// Arguments go new width and height first, then the old ones; the old values are 0 on
			// the first sizing.
			sizeChangeCallback.CallBack(w, h, oldw, oldh);
		}
	}

}
