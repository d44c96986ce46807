package cmsp.fbphotos.common;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import cmsp.fbphotos.common.exception.CommonApplicationException;
import cmsp.fbphotos.common.exception.UpgradePackageException;
import cmsp.fbphotos.common.install.GetApkTask;
import cmsp.fbphotos.common.install.GetNewVersionTask;
import cmsp.fbphotos.common.view.AlertMessageDialog;
import cmsp.fbphotos.common.view.ConfirmDialog;

import java.security.cert.CertificateNotYetValidException;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

class CommonApplication$4 implements GetNewVersionTask.ICheckNewVersionTask {

	final CommonApplication app;
	PackageInfo packInfo = null;

	CommonApplication$4(final CommonApplication app) {
		this.app = app;
	}

	public void onCallBack(final AsyncTask<?, ?, ?> task, final String output, final VersionInfo versionInfo, final Exception taskEx) {
		try {
			if (taskEx == null) {
				if (versionInfo != null) {
					packInfo = Common.System.getPackageInfo(app, versionInfo.packageName);
					if (app.printLog()) {
						Log.d("cmsp.fbphotos.common", String.format("%s:package code=%d name=%s,version code=%d name=%s skip=%s",
								app.className, packInfo.versionCode, packInfo.versionName,
								versionInfo.versionCode, versionInfo.versionName,
							    versionInfo.skipVersions));
					}
					if (versionInfo != null && versionInfo.versionCode > packInfo.versionCode && (!versionInfo.mustSkip(packInfo.versionName))) {	
						final GetApkTask getApkTask = new GetApkTask(versionInfo, receiveApk);
						getApkTask.execute(new Void[0]);
					}
				} else {					
					synchronized (app.checkNewVersionTimes) {
						app.checkNewVersionTimes++;
						retryLoadVersionInfo(output);
						if ((app.checkNewVersionTimes % 5) == 0) {
							final UpgradePackageException ex = new UpgradePackageException("checkNewVersionTimes=" + String.valueOf(app.checkNewVersionTimes));
							final CommonApplicationException appEx = new CommonApplicationException(ex);
							exceptionTool.ignoreException(app, appEx, null, false);
						}
					}
				}
			} else if (taskEx instanceof CertificateNotYetValidException) {
				if (app.getCurrentActivity() != null) {
					AlertMessageDialog.newInstance(app.getResources().getString(R.string.dialog_message_SystemDateError), null).
					show(app.getCurrentActivity().getSupportFragmentManager(), AlertMessageDialog.TAG);
	
				}
			} else {
				synchronized (app.checkNewVersionTimes) {
					app.checkNewVersionTimes++;
					retryLoadVersionInfo(output);
					if ((app.checkNewVersionTimes % 5) == 0) {
						final UpgradePackageException ex = new UpgradePackageException("checkNewVersionTimes=" + String.valueOf(app.checkNewVersionTimes), taskEx);
						final CommonApplicationException appEx = new CommonApplicationException(ex);
						exceptionTool.ignoreException(app, appEx, null, false);
					}			
				}
			}
		} catch (final Exception ex) {
			final CommonApplicationException appEx = new CommonApplicationException(ex);
			exceptionTool.ignoreException(app, appEx, null, false);		
		}
	}



    GetApkTask.IGetApkTask receiveApk = new GetApkTask.IGetApkTask() {
   	    Uri installUri = null;
   	    VersionInfo versionInfo = null;

	    public void onCallBack(final AsyncTask<?, ?, ?>  task, final VersionInfo versionInfo, final Uri installUri, final Exception taskEx) {
		    try {
		    	this.versionInfo = versionInfo;
		    	if (app.printLog()) {
		    		final String uriString = installUri == null ? "is null" : installUri.getPath();
		    		final String taskExClass = taskEx == null ? "is null" : taskEx.getClass().getSimpleName();
			        Log.d("cmsp.fbphotos.common", String.format("%s:receiveApk uri=%s,taskEx=%s", app.className, uriString, taskExClass));
		    	}
			    if (taskEx == null) {				
                    if (installUri != null) {
					    this.installUri = installUri;
					    String confirmReinstallMessage = app.getResources().getString(R.string.dialog_message_NewVersion);
					    confirmReinstallMessage = confirmReinstallMessage + "\n\n";
					    confirmReinstallMessage = confirmReinstallMessage + String.format(app.getResources().getString(R.string.currentVersion), packInfo.versionName) + "\n";
					    confirmReinstallMessage = confirmReinstallMessage + String.format(app.getResources().getString(R.string.newVersion), this.versionInfo.versionName) + "\n";
					    if (Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage())) {
					    	confirmReinstallMessage = confirmReinstallMessage + this.versionInfo.versionMessage_tw;
					    } else {
						    confirmReinstallMessage = confirmReinstallMessage + this.versionInfo.versionMessage_en;					    	
					    }

					    if (app.getCurrentActivity() != null) {
					        ConfirmDialog.newInstance(confirmReinstallMessage, onOkClick, onCancelClick).show(app.getCurrentActivity().getSupportFragmentManager(), ConfirmDialog.TAG);
					    }
                    } else {
				        synchronized (app.downloadApkTimes) {
					        app.downloadApkTimes++;
					        retryLoadApk();
					        if ((app.downloadApkTimes % 5) == 0) {
							    final UpgradePackageException ex = new UpgradePackageException("downloadApkTimes=" + String.valueOf(app.downloadApkTimes));
							    final CommonApplicationException appEx = new CommonApplicationException(ex);
							    exceptionTool.ignoreException(app, appEx, null, false);
					        }				    	
				        }
                    }

			    } else {
			    	synchronized (app.downloadApkTimes) {
				    	app.downloadApkTimes++;
				    	retryLoadApk();
				        if ((app.downloadApkTimes % 5) == 0) {
							final UpgradePackageException ex = new UpgradePackageException("downloadApkTimes=" + String.valueOf(app.downloadApkTimes), taskEx);
							final CommonApplicationException appEx = new CommonApplicationException(ex);
							exceptionTool.ignoreException(app, appEx, null, false);
				        }				    	
			    	}
			    }
		    } catch (final Exception ex) {
				final CommonApplicationException appEx = new CommonApplicationException(ex);
				exceptionTool.ignoreException(app, appEx, null, false);		
		    }
	    }

	    private void retryLoadApk() {
	    	final Timer timer = new Timer();
		    final long delay = 1000 * 30 * app.downloadApkTimes;
		    timer.schedule(new TimerTask() {

				public void run() {
					try {
                         final Uri localFile = app.getInstallApkFile(versionInfo);
                         if (localFile != null) {
                         	onCallBack(null, versionInfo, localFile, null);
                         } else if (app.getForegroundCount() != 0 && app.getCurrentActivity() != null) {
                             final GetApkTask getApkTask = new GetApkTask(versionInfo, receiveApk);
						     getApkTask.execute((Void[])null);
                         }
					} catch (final Exception ex) {
						final CommonApplicationException appEx = new CommonApplicationException(ex);
						exceptionTool.ignoreException(app, appEx, null, false);		
					}
				}
			}, delay);
	    }
    
        private DialogInterface.OnClickListener onOkClick = new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int whichButton) {
        		dialog.dismiss();
        		app.installApk(installUri, app.className);
        	}
        };   
    
        private DialogInterface.OnClickListener onCancelClick = new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int whichButton) {
        		dialog.dismiss();
        	}
        };
    };

	private void retryLoadVersionInfo(final String output) {
		final Timer timer = new Timer();
		final long delay = 1000 * 30 * app.checkNewVersionTimes;
		timer.schedule(new TimerTask() {

			public void run() {
				try {
					if (app.getForegroundCount() != 0 && app.getCurrentActivity() != null) {
			    		app.checkNewVersion(output, app.getCurrentActivity());
			    	}
				} catch (final Exception ex) {
					final CommonApplicationException appEx = new CommonApplicationException(ex);
					exceptionTool.ignoreException(app, appEx, null, false);		
				}
			}
		}, delay);
	}

}
