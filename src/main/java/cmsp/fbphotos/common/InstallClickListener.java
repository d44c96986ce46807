/*
 * Click handler for an install confirmation: it closes the dialog and opens the system installer
 * for a downloaded APK Uri. If that fails it falls back step by step, first to the store link for
 * the version's package, then, only when that store link equals the market URL for the common
 * package, to its browser URL. Each failure along the way is handed to
 * exceptionTool.ignoreException.
 */
package cmsp.fbphotos.common;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;

import cmsp.fbphotos.common.exception.CommonApplicationException;

class InstallClickListener implements OnClickListener {
        private final CommonApplication application;
        private final VersionInfo versionInfo;
        private final Uri installUri;

        InstallClickListener(CommonApplication application, VersionInfo versionInfo, Uri installUri) {
                this.application = application;
                this.versionInfo = versionInfo;
                this.installUri = installUri;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
                try {
                        dialog.dismiss();
             
                        // The intent is created with a package: Uri, but setDataAndType then
                        // replaces that data with installUri, so the installer gets the APK with
                        // the package-archive MIME type. NEW_TASK is needed because the start
                        // comes from the Application.
                        Uri packageURI = Uri.parse("package:cmsp.fbphotos".toString());
                        Intent uninstallIntent = new Intent(Intent.ACTION_VIEW, packageURI);
                        uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        uninstallIntent.setDataAndType(installUri, "application/vnd.android.package-archive");
                        application.startActivity(uninstallIntent);
                         
                }
                catch(Exception e) {
                        // This local installUri shadows the field and holds the store link, so the
                        // inner catch can tell which link just failed.
                        String installUri = null;
                
                        try {
                                exceptionTool.ignoreException(application, new CommonApplicationException(e), null, false);
                                
                                //PlayStore Link
                                installUri = installTool.getInstallUri(application, versionInfo.packageName);
                                application.getCurrentActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(installUri)));
                        }
                        catch(Exception ex) {
                                try {
                                        // The browser fallback applies only when the failed link
                                        // was the market URL for the common package. Any other
                                        // failure, including a null link, is just reported.
                                        if(installUri != null && installUri.equals(installTool.getMarketUrl("cmsp.fbphotos.common"))) {
                                                //install on browser use browser download install.
                                                installUri = installTool.getBrowserUrl("cmsp.fbphotos.common");
                                                application.getCurrentActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(installUri)));
                                        }
                                        else {
                                                exceptionTool.ignoreException(application, new CommonApplicationException(ex), null, false);
                                        }
                                }
                                catch(Exception e1) {
                                        exceptionTool.ignoreException(application, new CommonApplicationException(e1), null, false);
                                }
                        }
                }
        }
}
