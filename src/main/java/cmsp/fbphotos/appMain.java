/*
 * On start, links the user settings to this application, installs a default uncaught-exception
 * handler and copies help files. It also supplies the startup class and clears the saved
 * selections. It can give a Bundle snapshot of the saved selections, startup count and last check
 * time, each stored as a string.
 */
package cmsp.fbphotos;

import android.os.Bundle;

import cmsp.fbphotos.common.CommonApplication;
import cmsp.fbphotos.common.ExceptionHandler.MainThreadExceptionHandler;
import cmsp.fbphotos.common.exception.AppMainException;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.fileTool;
import cmsp.fbphotos.service.CommonService;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class appMain extends CommonApplication
{

	@Override
	public void onCreate()
	{
		super.onCreate();
		try
		{
			userSetting.setApplication(this);
			Thread.setDefaultUncaughtExceptionHandler(new MainThreadExceptionHandler(this));
			fileTool.copyHelpFiles(this);
		}
		catch (Exception e)
		{
			// A failure in any step skips the steps after it; the exception is wrapped and handed
			// to exceptionTool instead of being rethrown.
			exceptionTool.ignoreException(this, new AppMainException(e), null, false);
		}
	}

	public void removeSelectIds()
	{

		userSetting.removeSelectIds();

	}

	public Class<?> getStartupClass()
	{



		return FrmLogin.class;
	}

	public Bundle getInfo()
	{
		Bundle b = new Bundle();
		// kk prints hours 01 to 24, so midnight shows as 24 rather than 00.
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd kk:mm:ss.SSS", Locale.US);
		b.putString("setting.LastStartupDate", userSetting.getLastStartupDate());
		b.putString("setting.SelectUserId", userSetting.getSelectUserId());
		b.putString("setting.SelectAlbumId", userSetting.getSelectAlbumId());
		b.putString("setting.SelectPhotoId", userSetting.getSelectPhotoId());
		b.putString("setting.SelectVideoId", userSetting.getSelectVideoId());
		b.putString("setting.SelectSharePostId", userSetting.getSelectSharePostId());
		b.putString("setting.SelectCommentUserId", userSetting.getSelectCommentUserId());
		b.putString("setting.SelectFriendListId", userSetting.getSelectFriendListId());
		// The startup count is a long, converted so that every Bundle value is a string.
		b.putString("setting.StartupTimes", Long.toString(userSetting.getStartupTimes()));

		b.putString("setting.LastCheckTime", sdf.format(CommonService.getLastCheckTime()));

		return b;
	}

}
