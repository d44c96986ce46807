/*
 * A LinearLayout that inflates the common progress layout into itself and paints the common
 * transparent background colour, used as a waiting overlay.
 */
package cmsp.fbphotos.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import cmsp.fbphotos.R;
import cmsp.fbphotos.appMain;

/**
 * 
 *         顯示透明背景的等待畫面
 */
public class ProgressView extends LinearLayout {

	public ProgressView(appMain app) {
		// Built on the application context, not the activity, and inflated with this as the root.
		super(app.getApplicationContext());
		LayoutInflater layoutInflater = (LayoutInflater) app.getApplicationContext().getSystemService(app.getApplicationContext().LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.common_progress_view_layout, this);
		// 使用正確的系統資源顏色
		setBackgroundColor(app.getResources().getColor(
				R.color.common_transparent_backgroup_color));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	/**
	 * The XML constructor neither inflates the progress layout nor sets the background colour.
	 */
	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
