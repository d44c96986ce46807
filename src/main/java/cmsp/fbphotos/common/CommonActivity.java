/*
 * Abstract base for the app's activities: onCreate captures display metrics, applies the locale
 * override, hands the application to appSetting and registers the activity with it, and onDestroy
 * closes any progress UI and unregisters it. onResume and onPause raise and lower a shared
 * foreground count, and an orientation change refreshes the metrics before calling the subclass's
 * changeOrientation. Every lifecycle body reports exceptions through exceptionTool instead of
 * letting them propagate. Subclasses supply initViews, initDatas and changeOrientation, and this
 * class never calls the first two itself.
 */
package cmsp.fbphotos.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cmsp.fbphotos.common.exception.CommonActivityException;
import cmsp.fbphotos.common.exception.CreateDatabaseException;
import cmsp.fbphotos.common.exception.UpgradeDatabaseException;

import java.io.IOException;

public abstract class CommonActivity extends FragmentActivity 
{	
	/**
	 * Starts at -1, which is not a Configuration orientation value, so the first
	 * onConfigurationChanged always counts as a change.
	 */
	private int oldOrientation;
	public CommonApplication App() 
	{
		return (CommonApplication)getApplication();
	}
	public final String className=getClass().getSimpleName();
	/**
	 * Null before onCreate; afterwards the same object is refilled on each orientation change, so
	 * callers holding it see the new values.
	 */
	private DisplayMetrics displayMetrics=null;
	public DisplayMetrics getDisplayMetrics() {return displayMetrics;}
    private PopupWindow circularProgress;
    private ProgressDialog messageProgress = null;
	protected int getOldOrientation() {return oldOrientation;}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			displayMetrics=new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			oldOrientation=-1;

			// Runs on every activity creation, so the locale override is reapplied even if the
			// configuration was reset.
			Common.System.changeLocale(App());
			appSetting.setApplication(App());
			App().addActivity(this);
		}
		catch(Exception e)
		{
			exceptionTool.ignoreException(App(), new CommonActivityException(e),
					null, false);
		}
	}
	@Override
	public void onResume()
	{
		super.onResume();
		try
		{
			// Paired with removeForegroundCount in onPause so the shared count returns to its
			// earlier value when this activity leaves the foreground.
			CommonApplication.addForegroundCount();
		}
		catch(Exception e)
		{
			exceptionTool.ignoreException(App(), new CommonActivityException(e),
					null, false);
		}
	}
	@Override
	public void onPause()
	{
		super.onPause();
		try
		{
			CommonApplication.removeForegroundCount();
		}
		catch(Exception e)
		{
			exceptionTool.ignoreException(App(), new CommonActivityException(e),
					null, false);
		}
	}
    @Override
    protected void onStop()
    {
        super.onStop();
        try
        {
            // onStop closes only the circular popup; the message dialog stays until closed or
            // until onDestroy.
            closeCircularProgress();
        }
        catch (Exception e)
        {
            exceptionTool.ignoreException(App(), new CommonActivityException(e),
                    null, false);
        }
    }
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		try
		{
            closeCircularProgress();
            closeMessageProgress();
            App().removeActivity(this);
		}
		catch(Exception e)
		{
			exceptionTool.ignoreException(App(), new CommonActivityException(e),
					null, false);
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		try
		{
			if (App().printLog())
			{
				Log.d("cmsp.fbphotos.common",String.format("%s:oldOrientation=%d,newOrientation=%d",className,getOldOrientation(),newConfig.orientation));
			}
			
			// Only a change in the orientation value triggers work; other configuration changes
			// delivered here leave metrics and layout untouched.
			if (oldOrientation!=newConfig.orientation)
			{
				getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
				oldOrientation=newConfig.orientation;
				changeOrientation();
			}		
		}
		catch(Exception e)
		{
			exceptionTool.ignoreException(App(), new CommonActivityException(e),
					null, false);
		}
	}
	
	protected abstract void initViews();
	protected abstract void initDatas() throws CreateDatabaseException,UpgradeDatabaseException,IOException;
	protected abstract void changeOrientation();
    public boolean ProgressIsShowing()
    {
        // False when no dialog has been shown yet.
        return (messageProgress!=null?messageProgress.isShowing():false);
    }
    public void showMessageProgress(String message, DialogInterface.OnKeyListener listener)
    {
        // Each call creates a new dialog and overwrites the field, so a dialog still showing from
        // an earlier call is no longer reached by closeMessageProgress; close it first.
        messageProgress = ProgressDialog.show(this, null, message);
        if (listener!=null)
        {
            messageProgress.setOnKeyListener(listener);
        }
        else
        {
            // default: the back key closes the dialog
            messageProgress.setOnKeyListener(new DialogInterface.OnKeyListener()
            {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                {
                    boolean isClose = false;
                    // Only the first back press is consumed, since a repeat count of 0 excludes
                    // auto-repeat; other keys return false and keep their default handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getRepeatCount() == 0)
                    {
                        try
                        {
                            dialog.dismiss();
                            isClose = true;
                        }
                        catch (Exception e)
                        {
                            exceptionTool.ignoreException(
                                    App(),
                                    new CommonActivityException(e),
                                    null,
                                    false);
                        }
                    }
                    return isClose;
                }
            });
        }
    }
	public void closeMessageProgress()
	{
		if (messageProgress!=null && messageProgress.isShowing())
		{
			try
			{
				messageProgress.dismiss();
			}
			catch (Exception ex)
			{
				exceptionTool.ignoreException(App(),new CommonActivityException(ex),
						null, false);
			}
		}
	}
    public void showCircularProgress(ViewGroup root)
    {
        LayoutInflater inflater=(LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View layout=inflater.inflate(R.layout.progress_circular, root, false);
        // The popup is focusable so it receives key events, and the empty BitmapDrawable
        // background lets PopupWindow handle outside touches and the back key.
        circularProgress = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        circularProgress.setFocusable(true);
        circularProgress.setBackgroundDrawable(new BitmapDrawable());
        circularProgress.showAtLocation(root, Gravity.CENTER, 0, 0);
    }
    protected void closeCircularProgress()
    {
        // Does nothing when the popup was never shown or is already dismissed.
        if (circularProgress!=null && circularProgress.isShowing())
        {
            try
            {
                circularProgress.dismiss();
            }
            catch (Exception ex)
            {
                exceptionTool.ignoreException(App(),new CommonActivityException(ex),
                        null, false);
            }
        }
    }
}
