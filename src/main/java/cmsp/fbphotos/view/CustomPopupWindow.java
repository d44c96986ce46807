/*
 * A popup window that keeps an ad row inside its content refreshed. The constructor finds the
 * layMain_AdView container in the content view and resets the ad once. Every later update call
 * resets the ad again after the normal popup update. Ad errors are wrapped and passed to
 * exceptionTool.ignoreException, so they never reach the caller. The controler object is only
 * stored and returned.
 */
package cmsp.fbphotos.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cmsp.fbphotos.R;
import cmsp.fbphotos.appMain;
import cmsp.fbphotos.common.exception.SourceException;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.util.adTool;

public class CustomPopupWindow extends PopupWindow
{
	private Object controler;
	private appMain app;
	private LinearLayout adRow = null;
	
	@Override
	public void update()
	{
		// The popup's own update runs first, so an ad failure below cannot stop the window from
		// updating.
		super.update();
		try
		{
			adTool.resetAdView(this.app.getCurrentActivity(), this.adRow);
		}
		catch (Exception ex)
		{
			exceptionTool.ignoreException(this.app, new CustomPopupWindowException(ex), null, false);
		}
	}
	
	public Object getControler()
	{
		return this.controler;
	}
	
	/**
	 * This constructor leaves app, controler and adRow unset.
	 */
	protected CustomPopupWindow(Context context)
	{
	}
	
	public CustomPopupWindow(View contentView, int width, int height, Object controler, appMain app)
	{
		super(contentView, width, height);
		this.app = app;
		this.controler = controler;
		this.adRow = (LinearLayout)contentView.findViewById(R.id.layMain_AdView);
		try
		{
			adTool.resetAdView(this.app.getCurrentActivity(), this.adRow);
		}
		catch (Exception ex)
		{
			exceptionTool.ignoreException(this.app, new CustomPopupWindowException(ex), null, false);
		}
	}

	/**
	 * Wraps ad failures so they are reported as coming from this popup.
	 */
	class CustomPopupWindowException extends SourceException
	{
		private static final long serialVersionUID = -5875244407547319419L;

		public CustomPopupWindowException(String detailMessage)
		{
			super(detailMessage);
		}

		public CustomPopupWindowException(Throwable throwable)
		{
			super(throwable);
		}
		
		public CustomPopupWindowException(String detailMessage, Throwable throwable)
		{
			super(detailMessage, throwable);
		}

	}
}
