package cmsp.fbphotos.common;

import cmsp.fbphotos.common.exception.CommonApplicationException;
import cmsp.fbphotos.common.install.GetNewVersionTask;

class CommonApplication$5 implements Runnable {

	final CommonApplication app;
	private final String versionFileName;

    CommonApplication$5(CommonApplication app, String versionFileName) {
    	this.app = app;
    	this.versionFileName = versionFileName;
    }

	public void run() {
		try {
			final GetNewVersionTask checkTask = new GetNewVersionTask(versionFileName, app.getNewVersionFinished);
			checkTask.execute(new Void[0]);
		} catch (final Exception ex) {
			final CommonApplicationException appEx = new CommonApplicationException(ex);
			exceptionTool.ignoreException(app, appEx, null, false);		
		}
    }
}
