/*
 * Runs a background photo check on a worker thread (CheckPhotos), receives its outcome through
 * IncomingHandler on the main thread, and schedules the next run with a one-shot AlarmManager
 * alarm that restarts the service after CHECK_TIMER milliseconds. actionStart and actionStop set
 * the static app and startup class and send START or STOP intents; onStartCommand builds the
 * handler, hands app to the settings classes, picks the interval and calls start or stop. The
 * static checkResult carries the previous result into the next CheckPhotos run. start, stop and
 * the handler's reset of exec share the service's monitor, so at most one worker is created at a
 * time.
 */
package cmsp.fbphotos.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.CommonApplication;
import cmsp.fbphotos.common.LogFile;
import cmsp.fbphotos.common.appSetting;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.networkTool;
import android.os.Handler;
import android.os.Message;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.Locale;
import cmsp.fbphotos.common.ExceptionHandler.SubThreadExceptionHandler;

public class SrvCheckPhotos extends Service {
    private static final String ACTION_FROM = "SrvCheckPhotos.FROM";
    private static final String ACTION_START = "SrvCheckPhotos.START";
    private static final String ACTION_STOP = "SrvCheckPhotos.STOP";
    /**
     * Reflects only the last actionStart or actionStop call, not whether the service process is
     * actually running.
     */
    private static boolean isStarted = false;
    private static final String START_FROM_ActionStart = "SrvCheckPhotos.ActionStart";
    private static final String START_FROM_ActionStop = "SrvCheckPhotos.ActionStop";
    private static final String START_FROM_BroadcastReceiver = "SrvCheckPhotos.BroadcastReceiver";
    static CommonApplication app = null;
    static CheckPhotos.CheckNewPhotosResult checkResult = null;
    private static Class<?> startupClass = null;
    /**
     * Set on every onStartCommand: 60000 ms (one minute) in design mode, otherwise 1800000 ms
     * (thirty minutes).
     */
    private int CHECK_TIMER;
    String className = getClass().getSimpleName();
    CheckPhotos exec = null;
    /**
     * Counts consecutive UnknownHostException failures while the network is available; reset on
     * success, on a reported failure and when the network is down.
     */
    int errorCount = 0;
    /**
     * Recreated on each onStartCommand, so each worker started afterwards posts to the newest
     * handler.
     */
    private IncomingHandler handler = null;
    /**
     * Starts true; while false, start creates no worker and no alarm is set, so checking halts
     * after the current run.
     */
    boolean screenOn = true;
    // Pauses checking while the screen is off and restarts it when the screen turns on
    private BroadcastReceiver screenChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (Common.isDesignMode()) {
                    Log.d("cmsp.fbphotos.service", String.format("%s:BroadcastReceiver.onReceive action=%s", new Object[]{SrvCheckPhotos.this.className, intent.getAction()}));
                }
                if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
                    SrvCheckPhotos.this.screenOn = false;
                } else if (intent.getAction().equals("android.intent.action.SCREEN_ON")) {
                    SrvCheckPhotos.this.screenOn = true;
                    // Stopping first cancels any pending alarm, aborts a running worker and
                    // unregisters this receiver, so start can register it again and begin a fresh
                    // check at once.
                    SrvCheckPhotos.this.stop();
                    SrvCheckPhotos.this.start(SrvCheckPhotos.START_FROM_BroadcastReceiver);
                }
            } catch (Exception e) {
                exceptionTool.ignoreException(SrvCheckPhotos.app, new SrvCheckPhotosException(e), null, false);
            }
        }
    };

    protected Class<?> getStartup() {
        return startupClass;
    }

    public static boolean IsStarted() {
        return isStarted;
    }

    public boolean getScreenOn() {
        return this.screenOn;
    }

    /**
     * The static fields are set before the intent is sent because onStartCommand and start read
     * app from them.
     */
    public static void actionStart(CommonApplication application, Class<?> startup) {
        app = application;
        startupClass = startup;
        isStarted = true;
        Intent intent = new Intent(application.getApplicationContext(), SrvCheckPhotos.class);
        intent.setAction(ACTION_START);
        intent.putExtra(ACTION_FROM, START_FROM_ActionStart);
        application.startService(intent);
    }

    public static void actionStop(CommonApplication application, Class<?> startup) {
        app = application;
        startupClass = startup;
        isStarted = false;
        Intent intent = new Intent(application.getApplicationContext(), SrvCheckPhotos.class);
        intent.setAction(ACTION_STOP);
        intent.putExtra(ACTION_FROM, START_FROM_ActionStop);
        application.startService(intent);
    }

    public static void clearResult() {
        checkResult = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            if (Common.isDesignMode()) {
                Log.d("cmsp.fbphotos.service", String.format("%s:onCreate ...", new Object[]{this.className}));
            }
            this.errorCount = 0;
        } catch (Exception e) {
            exceptionTool.ignoreException(app, new SrvCheckPhotosException(e), null, false);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        try {
            if (Common.isDesignMode()) {
                Log.d("cmsp.fbphotos.service", String.format("%s:onStartCommand action=%s,from=%s", new Object[]{this.className, intent.getAction(), intent.getStringExtra(ACTION_FROM)}));
            }
            // A new handler is built on every command before start runs, so the worker created
            // below reports to it.
            this.handler = new IncomingHandler(this);
            appSetting.setApplication(app);
            CommonService.setApplication(app);
            if (Common.isDesignMode()) {
                this.CHECK_TIMER = 60000;
            } else {
                this.CHECK_TIMER = 1800000;
            }
            if (intent.getAction().equals(ACTION_STOP)) {
                stop();
                stopSelf();
            } else {
                // Scheduled alarms also come in here as ACTION_START, carrying their reason in the
                // FROM extra.
                start(intent.getStringExtra(ACTION_FROM));
            }
        } catch (Exception e) {
            exceptionTool.ignoreException(app, new SrvCheckPhotosException(e), null, false);
        }
        return 3;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Common.isDesignMode()) {
            Log.d("cmsp.fbphotos.service", String.format("%s:onDestroy ...", new Object[]{this.className}));
        }
    }

    final synchronized void start(String from) {
        if (Common.isDesignMode()) {
            Log.d("cmsp.fbphotos.service", String.format("%s:start screenOn=%s", new Object[]{this.className, Boolean.toString(this.screenOn)}));
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SCREEN_ON");
        filter.addAction("android.intent.action.SCREEN_OFF");
        // Registered on every start; stop unregisters it and ignores the error if it was not
        // registered.
        registerReceiver(this.screenChanged, filter);
        if (networkTool.isNetworkAvailable(app)) {
            LogFile.sendLogsToServer(app, false);
        }
        // The exec == null check keeps a second worker from being created while one is still
        // running; exec is cleared by the handler once a result arrives.
        if (this.screenOn && this.exec == null) {
            this.exec = new CheckPhotos(app, this, this.handler, checkResult, from);
            this.exec.setUncaughtExceptionHandler(new exceptionHandler(this, app));
            // Priority 1 is Java's lowest thread priority, keeping the check behind foreground
            // work.
            this.exec.setPriority(1);
            this.exec.start();
        }
    }

    final synchronized void stop() {
        cancelScheduleService("stop");
        try {
            // Any exception is ignored here, since the receiver may not be registered when stop
            // runs.
            unregisterReceiver(this.screenChanged);
        } catch (Exception e) {
        }
        if (this.exec != null) {
            if (this.exec.isAlive()) {
                // The worker is asked to abort only if still alive, and exec is cleared either way
                // so a later start can create a new one.
                this.exec.abort();
            }
            this.exec = null;
        }
    }

    final void setScheduleServiceIfScreenOn(String from) {
        if (Common.isDesignMode()) {
            Log.d("cmsp.fbphotos.service", String.format("%s:setScheduleService screen=%s, from=%s", new Object[]{this.className, Boolean.toString(this.screenOn), from}));
        }
        // No alarm is set while the screen is off; the SCREEN_ON broadcast restarts checking
        // instead. Example: in design mode a check finishing at time 1,000,000 ms schedules the
        // next start at 1,060,000 ms.
        if (this.screenOn) {
            Intent intent = new Intent();
            intent.setClass(this, SrvCheckPhotos.class);
            intent.setAction(ACTION_START);
            intent.putExtra(ACTION_FROM, from);
            // The intent has the same class, action and request code as in cancelScheduleService;
            // since PendingIntent matching ignores extras, each new alarm replaces the previous
            // one and the cancel matches it whatever the FROM text is.
            PendingIntent pendingIntent = PendingIntent.getService(app, 0, intent, 134217728);
            AlarmManager alarmManager = (AlarmManager) getSystemService("alarm");
            alarmManager.set(0, System.currentTimeMillis() + ((long) this.CHECK_TIMER), pendingIntent);
        }
    }

    /**
     * Cancels the pending restart alarm; the from argument is only logged and does not affect
     * which alarm is matched.
     */
    private void cancelScheduleService(String from) {
        if (Common.isDesignMode()) {
            Log.d("cmsp.fbphotos.service", String.format("%s:cancelScheduleService from=%s", new Object[]{this.className, from}));
        }
        Intent intent = new Intent();
        intent.setClass(this, SrvCheckPhotos.class);
        intent.setAction(ACTION_START);
        intent.putExtra(ACTION_FROM, from);
        PendingIntent pendingIntent = PendingIntent.getService(app, 0, intent, 134217728);
        AlarmManager alarmManager = (AlarmManager) getSystemService("alarm");
        alarmManager.cancel(pendingIntent);
    }

/**
 * Receives worker results on the thread that created it and holds the service only weakly, so a
 * pending message does not keep a destroyed service alive.
 */
static class IncomingHandler extends Handler {
    WeakReference<SrvCheckPhotos> main;

    IncomingHandler(SrvCheckPhotos checkPhotos) {
        this.main = new WeakReference<>(checkPhotos);
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            if (this.main != null) {
                if (this.main.get() != null) {
                    switch (msg.what) {
                        // Success: a non-null result becomes the input for the next run and stamps
                        // the last check time; the error count is reset and the next alarm is set.
                        case 1:
                            if (msg.obj != null) {
                                SrvCheckPhotos.checkResult = (CheckPhotos.CheckNewPhotosResult) msg.obj;
                                CommonService.setLastCheckTime(System.currentTimeMillis());
                            }
                            this.main.get().errorCount = 0;
                            this.main.get().setScheduleServiceIfScreenOn("Check finished");
                            break;
                        // Failure: msg.obj holds the exception raised by the worker.
                        case 2:
                            String errorMessage;
                            if (msg.obj == null) {
                                errorMessage = "from=" + this.main.get().exec.getFrom();
                                if (this.main == null || this.main.get() == null) {
                                    exceptionTool.ignoreException(null, new SrvCheckPhotosException("CheckPhotos is fail but ex is null"), errorMessage, false);
                                    break;
                                }
                                exceptionTool.ignoreException(SrvCheckPhotos.app, new SrvCheckPhotosException("CheckPhotos is fail but ex is null"), errorMessage, false);
                                break;
                            }
                            try {
                                // Errors are only handled while a user is logged in and the OAuth
                                // status is not 1; otherwise nothing is reported and no alarm is
                                // set.
                                if (appSetting.getFacebookLoginUser() != null && Common.getFacebookOAuthStatus() != 1) {
                                    if (networkTool.isNetworkAvailable(SrvCheckPhotos.app)) {
                                        this.main.get().errorCount++;
                                        // Other exceptions are reported at once and, unlike host
                                        // lookup failures, set no new alarm.
                                        if (!(msg.obj instanceof UnknownHostException)) {
                                            errorMessage = "from=" + this.main.get().exec.getFrom();
                                            exceptionTool.ignoreException(SrvCheckPhotos.app, new SrvCheckPhotosException((Exception) msg.obj), errorMessage, false);
                                            break;
                                        } else if (this.main.get().errorCount < 5) {
                                            // Host lookup failures are retried a few times before being reported
                                            this.main.get().setScheduleServiceIfScreenOn("UnknownHostException");
                                            break;
                                        } else {
                                            // Reached on the fifth consecutive failure: counts 1
                                            // to 4 reschedule, then 5 < 5 fails, so it is reported
                                            // with errorCount=5 and the count returns to 0 without
                                            // setting an alarm.
                                            errorMessage = String.format(Locale.US, "errorCount=%d,from=%s", new Object[]{Integer.valueOf(this.main.get().errorCount), this.main.get().exec.getFrom()});
                                            exceptionTool.ignoreException(SrvCheckPhotos.app, new SrvCheckPhotosException((Exception) msg.obj), errorMessage, false);
                                            this.main.get().errorCount = 0;
                                            break;
                                        }
                                    }
                                    // With no network the failure is not reported or counted; the
                                    // check is simply tried again after the interval.
                                    this.main.get().errorCount = 0;
                                    this.main.get().setScheduleServiceIfScreenOn("Network is Invalid");
                                    break;
                                }
                                break;
                            } catch (Exception ex2) {
                                errorMessage = "from=" + this.main.get().exec.getFrom();
                                errorMessage = msg.obj != null ? new StringBuilder(String.valueOf(errorMessage)).append(",msg.obj=").append(msg.obj.toString()).toString() : new StringBuilder(String.valueOf(errorMessage)).append(",msg.obj is null").toString();
                                exceptionTool.ignoreException(SrvCheckPhotos.app, new SrvCheckPhotosException(ex2), errorMessage, false);
                                break;
                            }
                        default:
                            super.handleMessage(msg);
                            break;
                    }
                    // Locks the service, the same monitor that start and stop hold, so clearing
                    // exec cannot interleave with start testing it or stop aborting it.
                    synchronized (this.main.get()) {
                        this.main.get().exec = null;
                    }
                    return;
                }
            }
            // Reached when the service reference is missing or has been garbage-collected.
            exceptionTool.ignoreException(null, new SrvCheckPhotosException("$main is null$"), null, false);
        } catch (Exception ex) {
            if (this.main == null || this.main.get() == null) {
                exceptionTool.ignoreException(null, new SrvCheckPhotosException(ex), null, false);
            } else {
                exceptionTool.ignoreException(SrvCheckPhotos.app, new SrvCheckPhotosException(ex), null, false);
            }
        }
    }
}

/**
 * Installed on each worker thread as its uncaught exception handler, passing the application to
 * SubThreadExceptionHandler and keeping a reference to the owning service.
 */
static class exceptionHandler extends SubThreadExceptionHandler {
    final SrvCheckPhotos owner;

    public exceptionHandler(SrvCheckPhotos srvCheckPhotos, CommonApplication app) {
        super(app);
        this.owner = srvCheckPhotos;
    }
}
}
