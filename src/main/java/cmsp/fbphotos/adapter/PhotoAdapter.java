/*
 * Pages through photos full screen, building one MatrixImageView per page from the shared
 * adPhotoInfo list. Each page shows the cached local image if the file exists and is non-empty. It
 * shows a progress placeholder when no image loads and an error placeholder when loading throws;
 * that error is reported but not rethrown. Returning POSITION_NONE makes the pager rebuild every
 * page after a data change, and destroyItem clears the bitmap as pages leave.
 */
package cmsp.fbphotos.adapter;

import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import cmsp.fbphotos.R;
import cmsp.fbphotos.appMain;
import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.ImageTool;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.view.MatrixImageView;

import java.io.File;
import java.util.List;

public class PhotoAdapter extends PagerAdapter {
	private appMain app = null;
	private List<adPhotoInfo> photoInfos;
	private Animation defaultAnimation;

	public List<adPhotoInfo> getPhotoInfos() {
		return photoInfos;
	}

	public PhotoAdapter(final List<adPhotoInfo> infos, final Animation animation, final appMain app) {
		super();

		this.app = app;
		this.photoInfos = infos;
		this.defaultAnimation = animation;
	}

	@Override
	public int getCount() {
		return photoInfos.size();
	}

	@Override
	public boolean isViewFromObject(final View view, final Object object) {
		// instantiateItem returns the page view itself as its key, so identity is enough here.
		return view == object;
	}

	// 每次都不同 instance (POSITION_NONE)
	@Override
	public int getItemPosition(final Object object) {
		// -2 is PagerAdapter.POSITION_NONE.
		return -2;
	}

	@Override
	public void destroyItem(final ViewGroup container, final int position, final Object object) {
		MatrixImageView mimg = (MatrixImageView) object;
		// Clears the bitmap before removing the view so the page no longer holds the image.
		mimg.setImageBitmap(null);
		((ViewPager) container).removeView(mimg);
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		ViewPager view = (ViewPager) container;
		adPhotoInfo pInfo = photoInfos.get(position);

		MatrixImageView mimg = new MatrixImageView(app, container, pInfo);

		Bitmap img = null;
		try {
			File pic = new File(pInfo.getIconFullName());
			// An empty file counts as not yet downloaded and falls to the progress image below.
			if (pic.exists() && pic.length() != 0)
				img = ImageTool.getLocalImage(pInfo.getIconFullName(), app);
			if (img == null)
				img = Common.System.getResourceImage(app, R.drawable.def_photo_progess);
		} catch (Exception e) {
			img = Common.System.getResourceImage(app, R.drawable.def_photo_error);
			exceptionTool.ignoreException(app, new PhotoAdapterException(this, e), null, false);
		}

		mimg.setImageBitmap(img);

		// The same Animation instance is shared by every page.
		mimg.startAnimation(defaultAnimation);
		ViewPager.LayoutParams mParams = new ViewPager.LayoutParams();
		mParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		mParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		mParams.gravity = Gravity.LEFT | Gravity.TOP;
		mimg.setLayoutParams(mParams);

		(view).addView(mimg, 0);

		return mimg;
	}
}
