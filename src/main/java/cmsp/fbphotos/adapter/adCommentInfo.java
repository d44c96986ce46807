/*
 * Comment entry that adds a loaded picture bitmap, a MAX_LINES constant and a public More_Message
 * field starting at 0 to the FQL comment model. Both constructors pass all comment data to the
 * parent.
 */
package cmsp.fbphotos.adapter;

import android.graphics.Bitmap;

import cmsp.fbphotos.common.fb.model.FqlCommentInfo;
import cmsp.fbphotos.common.fb.model.fbCommentInfo;
import cmsp.fbphotos.common.view.IBitmap;

public class adCommentInfo extends FqlCommentInfo implements IBitmap{
        
	public static final int MAX_LINES =2;
	public int More_Message = 0;
	private Bitmap bmpImage = null;
	
	
	@Override
	public Bitmap getImage() {
		return bmpImage;
	}

	@Override
	public void setImage(Bitmap image) {
		bmpImage = image;
	}
	
	/**
	 * Recycles the bitmap at most once and clears the field, so getImage returns null afterwards.
	 */
	@Override
	public synchronized void releaseBitmap()
	{
		if(bmpImage !=null && !bmpImage.isRecycled())
			bmpImage.recycle();
		bmpImage = null;
	}	
		
	public adCommentInfo(FqlCommentInfo source) {
		super(source);
	}
	
	public adCommentInfo(fbCommentInfo target,String photoId) {
		super(target,photoId);
	}	

}
