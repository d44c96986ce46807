/*
 * ImageView that catches exceptions thrown while drawing and reports them through
 * exceptionTool.ignoreException instead of letting them propagate. setAppMain supplies the
 * application and the exception object used in those reports; until it is called both are null.
 */
package cmsp.fbphotos.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import cmsp.fbphotos.common.CommonApplication;
import cmsp.fbphotos.common.exception.CustomImageViewUnknownException;
import cmsp.fbphotos.common.exceptionTool;

public class CustomImageView extends ImageView {
	private CommonApplication app = null;
	private CustomImageViewUnknownException unknownException = null;
	
	public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void setAppMain(CommonApplication _app)
    {
    	app = _app;
    	// One exception object is created per setAppMain call and reused for every failed draw;
    	// the error text is passed separately.
    	unknownException = new CustomImageViewUnknownException("");
    }
    
    @Override
	protected void onDraw(Canvas canvas)
	{
		try
		{
			super.onDraw(canvas);
		}
		catch (Exception e)
		{
			// The caught exception's text becomes the report message, and onDraw then returns
			// normally.
			exceptionTool.ignoreException(app, unknownException, e.toString(), false);
		}
	}
}
