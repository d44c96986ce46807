/*
 * Turns display metrics into pixel sizes for layouts: grid thumbnail size, screen size, profile
 * picture size and the number of grid columns. Column count comes from the screen width in
 * density-independent units divided by a target column width. That width is scaled up by 1.5 on
 * large screens, and the count is clamped between 1 and a maximum. Thumbnail size divides the
 * screen width by that count and keeps a 4:3 shape.
 */
package cmsp.fbphotos.util;

import android.util.DisplayMetrics;
import android.util.Log;

import cmsp.fbphotos.appConst;
import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.CommonApplication;
import cmsp.fbphotos.common.Size;
import cmsp.fbphotos.common.deviceTool;
import cmsp.fbphotos.common.exception.DebugException;
import cmsp.fbphotos.common.exceptionTool;

public class UnitTool {

	/**
	 * 取得照片縮圖大小
	 */
	public static Size getPhotoMaxIconSize(CommonApplication app,
			DisplayMetrics metric) {
		// 圖片縮圖大小,預設照片內容為4:3
		int colW = -1;
		int colH = -1;
		try {
			// For example, 1080 px wide at 480 dpi gives 360 dp and 2 columns, so colW 540 and
			// colH 405, and the result is 540 by 405.
			int colCount = getColumnNumber(app,
					160, metric, 4);
			colW = (int) ((float) metric.widthPixels / colCount);
			colH = (int) (colW * (3.0f / 4.0f));

			return colW > colH ? new Size(colW, (int) (colW * (3.0f / 4.0f)))
					: new Size(colH, (int) (colH * (3.0f / 4.0f)));
		} catch (Exception e) {
			String msg = String
					.format("%s:getPhotoMaxIconSizedensityDpi=%d,widthPixels=%d,heightPixels=%d,colW=%d,colH=%d",
							UnitTool.class.getSimpleName(), metric.densityDpi,
							metric.widthPixels, metric.heightPixels, colW, colH);

			// Any failure is logged with the metrics used and the fallback size is 160 by 120.
			exceptionTool.ignoreException(app, new DebugException(e), msg, false);

			return new Size(160, 120);
		}

	}

	/**
	 * 取得照片縮圖大小,顯示大小
	 */
	public static Size getPhotoIconSize(CommonApplication app,
			DisplayMetrics metric) {
		return getPhotoMaxIconSize(app, metric);
	}

	public static Size getScreenSize(DisplayMetrics mertic) {
		return new Size(mertic.widthPixels, mertic.heightPixels);
	}

	/**
	 * 取得大頭貼
	 */

	public static Size getProfileSize(DisplayMetrics mertic){
		return Common.System.converPixelByDp(appConst.defaultDpSize,mertic);
	}
	
	/**
	 * 取得螢幕顯示照片列數
	 */
	public static int getColumnNumber(CommonApplication app, int dpWidth,
			DisplayMetrics metrics, int maxNumber) {
		int col = 1;

		float widthPixels = metrics.widthPixels;
		// Converts pixels to dp against the 160 dpi baseline; for example, 1080 px at 480 dpi
		// gives d = 360, then 360 / 160 gives 2 columns, or 360 / 240 gives 1 on a large screen.
		float dpiAdjustment = 160.0f / metrics.densityDpi;
		float d = widthPixels * dpiAdjustment;
		if (deviceTool.isLargeScreen(app)) {
			col = (int) (d / (dpWidth * 1.5f));
		} else {
			col = (int) (d / dpWidth);
		}

		if (Common.isDesignMode()) {
			String module = UnitTool.class.getSimpleName();
			String msg = String.format(
					"%s:dpWidth=%d,densityDpi=%d,widthPixels=%d,d=%2f,col=%d",
					module, dpWidth, metrics.densityDpi, metrics.widthPixels,
					d, col);
			Log.d(PackageUtil.TagName, msg);
		}

		// Very narrow screens still get one column, and wide ones are capped at maxNumber.
		if (col == 0) {
			col = 1;
		} else if (col > maxNumber) {
			col = maxNumber;
		}

		return col;
	}
}
