/*
 * ScrollView that ignores the height limit given by its parent when measuring, so it can take the
 * full height of its content.
 */
package cmsp.fbphotos.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
	public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
	/**
	 * Integer.MAX_VALUE shifted right by 2 fits in the 30 size bits of a measure spec, whose top
	 * two bits hold the mode; the width spec is passed through unchanged.
	 */
	@Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Let the height grow to the largest size a measure spec can hold
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
