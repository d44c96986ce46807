package cmsp.fbphotos.common;

import cmsp.fbphotos.common.exception.CommonApplicationException;
import cmsp.fbphotos.common.install.GetApkTask;
import cmsp.fbphotos.common.install.VersionInfo;

import java.util.TimerTask;

class GetApkTimerTask extends TimerTask {		
        private final CommonApplication application;
        private final VersionInfo versionInfo;
        private final GetApkTask.IReceiveApkContent receiveApk;

        GetApkTimerTask(CommonApplication application, VersionInfo versionInfo, GetApkTask.IReceiveApkContent receiveApk) {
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
