/*
 * WebView that guards two lifecycle callbacks, window focus changes and detachment from the
 * window. Any exception from the superclass is caught, wrapped in a CustomWebViewUnknownException
 * and passed to exceptionTool.ignoreException. setAppMain sets the application given to those
 * reports; it stays null if the method is never called.
 */
package cmsp.fbphotos.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import cmsp.fbphotos.common.CommonApplication;
import cmsp.fbphotos.common.exception.CustomWebViewUnknownException;
import cmsp.fbphotos.common.exceptionTool;

public class CustomWebView extends WebView {
	private CommonApplication app = null;
	
	public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void setAppMain(CommonApplication _app)
    {
    	app = _app;
    }
    
    @Override
	public void onWindowFocusChanged(boolean hasWindowFocus)
    {
    	try
    	{
    		super.onWindowFocusChanged(hasWindowFocus);
    	}
    	catch (Exception e)
    	{
    		// Records which transition failed, for example "hasWindowFocus=false" when focus was
    		// being lost.
    		String msg = String.format("hasWindowFocus=%s", Boolean.toString(hasWindowFocus));
    		exceptionTool.ignoreException(app, new CustomWebViewUnknownException(e), msg, false);
    	}
    }
    
    @Override
	protected void onDetachedFromWindow()
	{
		try
		{
			super.onDetachedFromWindow();
		}
		catch (Exception e)
		{
			// No extra message is attached here; the wrapped exception carries the details.
			exceptionTool.ignoreException(app, new CustomWebViewUnknownException(e), null, false);
		}
	}
}
