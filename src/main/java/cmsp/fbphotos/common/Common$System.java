package cmsp.fbphotos.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.Toast;

import cmsp.fbphotos.common.exception.DebugException;
import cmsp.fbphotos.common.exception.SystemException;
import cmsp.fbphotos.common.thread.CustomThread;

import java.util.List;
import java.util.Locale;

public class Common$System
{
    public static void removeAllTasks(List<AsyncTask<?,?,?>> tasks)
    {
        synchronized (tasks)
        {
            for (int i= tasks.size()-1; i>=0; i--)
            {
                AsyncTask<?,?,?> task= tasks.get(i);
                if (task.getStatus()!= AsyncTask.Status.FINISHED)
                {
                    task.cancel(true);
                }
                tasks.remove(i);
            }
        }
    }
    public static void removeAllThreads(List<CustomThread> threads)
    {
        synchronized(threads)
        {
            for (int i=threads.size()-1; i>=0; i--)
            {
                try
                {
                    CustomThread thread=threads.get(i);
                    if (thread.isAlive())
                    {
                        thread.abort();
                    }
                    else
                    {
                        thread.interrupt();
                    }
                    threads.remove(i);
                }
                catch (Exception e)
                {
                    exceptionTool.ignoreException(null, new DebugException(e),
                            null, false);
                }
            }
        }
    }
    public static void ToastMessage(final Context context, final String message, final int duration)
    {
        new Thread() {
            public void run() {
                Looper.prepare();
                Toast toast=Toast.makeText(context, message, duration);
                toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
                Looper.loop();
            }
        }.start();
    }
    public static boolean isNumeric(String message)
    {
        boolean isNumeric=false;
        try
        {
            Integer.parseInt(message);
            isNumeric=true;
        }
        catch (Exception e) {}
        return isNumeric;
    }
    public static String[] getLines(String content)
    {
        return content.split("\r\n|\r|\n");
    }
    public static PackageInfo getPackageInfo(CommonApplication application)
    {
        PackageInfo pkgInfo=null;
        try
        {
            if (application!=null)
            {
                pkgInfo=getPackageInfo(application,application.getPackageName());
            }
        }
        catch (Exception e)
        {
            if (Common.isDesignMode())
            {
                exceptionTool.ignoreException(application, new SystemException(e), null, false);
            }
        }
        return pkgInfo;
    }
    public static PackageInfo getPackageInfo(CommonApplication application,String packageName)
    {
        PackageInfo pkgInfo=null;
        try
        {
            if (application!=null)
            {
                pkgInfo=application.getPackageManager().getPackageInfo(packageName,PackageManager.GET_ACTIVITIES);
                if (pkgInfo==null && Common.isDesignMode())
                {
                    String message="getPackageInfo is null:" + packageName;
                    exceptionTool.ignoreException(application, new SystemException(message), null, false);
                }
            }
        }
        catch (Exception e)
        {
            if (Common.isDesignMode())
            {
                exceptionTool.ignoreException(application, new SystemException(e), null, false);
            }
        }
        return pkgInfo;
    }
    public static Bitmap getResourceImage(Context context, int resourceId)
    {
        BitmapFactory.Options options=new BitmapFactory.Options();
        options.inPreferredConfig=Bitmap.Config.RGB_565;
        options.inPurgeable=true;
        options.inInputShareable=true;
        return BitmapFactory.decodeStream(context.getResources().openRawResource(resourceId),null,options);
    }
    public static Size converPixelByDp(Size orgSize, DisplayMetrics metrics)
    {
        float density=metrics.densityDpi/160f;
        int width=(int)(orgSize.Width * density);
        int height=(int)(orgSize.Height * density);
        return new Size(width, height);
    }
    public static int converDpToPixel(int dp, DisplayMetrics metrics)
    {
        float density=metrics.densityDpi/160f;
        return (int)(dp*density);
    }
    public static void changeLocale(CommonApplication application)
    {
        try
        {
            if (Locale.getDefault().getLanguage().equals("ar") || Locale.getDefault().getLanguage().equals("he"))
            {
                Locale locale = new Locale("en");
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                application.getResources().updateConfiguration(config, application.getResources().getDisplayMetrics());
            }
        }
        catch (Exception e)
        {
            exceptionTool.ignoreException(application, new SystemException(e), null, false);
        }
    }
}
