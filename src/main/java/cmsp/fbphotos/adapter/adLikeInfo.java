/*
 * Like entry that extends the FQL like model with a bitmap that can be set, read and released; the
 * like data comes through the parent constructor.
 */
package cmsp.fbphotos.adapter;

import android.graphics.Bitmap;

import cmsp.fbphotos.common.fb.model.FqlLikeInfo;
import cmsp.fbphotos.common.view.IBitmap;

public class adLikeInfo extends FqlLikeInfo implements IBitmap{
	private Bitmap bmpImage = null;
	
	public Bitmap getImage() {
		return bmpImage;
	}

	@Override
	public void setImage(Bitmap image) {
		bmpImage = image;
	}
	
	@Override
	public synchronized void releaseBitmap()
	{
		if(bmpImage!=null	&& !bmpImage.isRecycled())
			bmpImage.recycle();
		bmpImage = null;
	}	
	
	public adLikeInfo(FqlLikeInfo info) {
		super(info);		
	}
}
