/*
 * LinearLayout that can notify two callbacks: one after every layout pass and one after every size
 * change. Each callback runs only after the superclass has done its own work, and either can be
 * left null.
 */
package cmsp.fbphotos.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CustomLinearLayout extends LinearLayout {
	private onLayoutFinished layoutFinished = null;
	private onLayoutSizeChanged sizeChangeCallback = null;
	
	public CustomLinearLayout(Context context) {
        super(context);
    }
	
	public CustomLinearLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}	
	
	public void setOnLayoutFinished(onLayoutFinished fun)
	{
		layoutFinished = fun;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		// Runs on every layout pass, whether or not changed is true, so the callback can fire many
		// times for the same size.
		super.onLayout(changed, l, t, r, b);
		
		if (layoutFinished != null)
		{
			layoutFinished.CallBack();
		}
	}
	
	/**
	 * Replaces any earlier size callback; null disables it.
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
			// Passes new width and height, then the old ones.
			sizeChangeCallback.CallBack(w, h, oldw, oldh);
		}
	}

}
