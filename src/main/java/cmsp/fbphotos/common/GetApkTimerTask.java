/*
 * TimerTask that, when the timer fires, builds a GetApkTask from the version info and callback
 * fixed at construction and executes it with no arguments. Any exception while creating or
 * starting the task is wrapped in CommonApplicationException and handed to
 * exceptionTool.ignoreException with no caller, so the timer thread never sees it.
 */
package cmsp.fbphotos.common;

import cmsp.fbphotos.common.exception.CommonApplicationException;
import cmsp.fbphotos.common.install.GetApkTask;

import java.util.TimerTask;

class GetApkTimerTask extends TimerTask {		
        private final CommonApplication application;
        private final VersionInfo versionInfo;
        private final GetApkTask.IGetApkTask receiveApk;

        GetApkTimerTask(CommonApplication application, VersionInfo versionInfo, GetApkTask.IGetApkTask receiveApk) {
                this.application = application;
                this.versionInfo = versionInfo;
                this.receiveApk = receiveApk;
        }

        @Override
        public void run() {
                try {
                	GetApkTask getApkTask = new GetApkTask(versionInfo, receiveApk);
                	getApkTask.execute();
                }
                catch(Exception e) {
                        exceptionTool.ignoreException(application, new CommonApplicationException(e), null, false);
                }
        }
}
