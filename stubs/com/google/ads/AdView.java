// Stand-in for AdMob's AdView: a banner that stays an empty view.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	/** No banner is fetched; the view stays empty. */
	public void loadAd(AdRequest request) {
	}

	/** Without a banner it takes no room. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
	}
}
