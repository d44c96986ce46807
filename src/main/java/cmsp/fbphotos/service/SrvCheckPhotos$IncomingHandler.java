package cmsp.fbphotos.service;

import android.os.Handler;
import android.os.Message;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.appSetting;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.networkTool;

import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.Locale;

class SrvCheckPhotos$IncomingHandler extends Handler {
    WeakReference<SrvCheckPhotos> main;

    SrvCheckPhotos$IncomingHandler(SrvCheckPhotos checkPhotos) {
        this.main = new WeakReference<>(checkPhotos);
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            if (this.main != null) {
                if (this.main.get() != null) {
                    switch (msg.what) {
                        case 1:
                            if (msg.obj != null) {
                                SrvCheckPhotos.checkResult = (CheckPhotos$CheckNewPhotosResult) msg.obj;
                                CommonService.setLastCheckTime(System.currentTimeMillis());
                            }
                            this.main.get().errorCount = 0;
                            this.main.get().setScheduleServiceIfScreenOn("Check finished");
                            break;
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
                                if (appSetting.getFacebookLoginUser() != null && Common.getFacebookOAuthStatus() != 1) {
                                    if (networkTool.isNetworkAvailable(SrvCheckPhotos.app)) {
                                        this.main.get().errorCount++;
                                        if (!(msg.obj instanceof UnknownHostException)) {
                                            errorMessage = "from=" + this.main.get().exec.getFrom();
                                            exceptionTool.ignoreException(SrvCheckPhotos.app, new SrvCheckPhotosException((Exception) msg.obj), errorMessage, false);
                                            break;
                                        } else if (this.main.get().errorCount < 5) {
                                            // Host lookup failures are retried a few times before being reported
                                            this.main.get().setScheduleServiceIfScreenOn("UnknownHostException");
                                            break;
                                        } else {
                                            errorMessage = String.format(Locale.US, "errorCount=%d,from=%s", new Object[]{Integer.valueOf(this.main.get().errorCount), this.main.get().exec.getFrom()});
                                            exceptionTool.ignoreException(SrvCheckPhotos.app, new SrvCheckPhotosException((Exception) msg.obj), errorMessage, false);
                                            this.main.get().errorCount = 0;
                                            break;
                                        }
                                    }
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
                    synchronized (this.main.get()) {
                        this.main.get().exec = null;
                    }
                    return;
                }
            }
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
