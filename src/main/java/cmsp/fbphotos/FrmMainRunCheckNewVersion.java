/*
 * Runnable that asks the app to check for a newer version using version.txt, passing this form.
 */
package cmsp.fbphotos;

class FrmMainRunCheckNewVersion
        implements Runnable {
    private FrmMain outer;

    FrmMainRunCheckNewVersion(FrmMain ref) {
        outer = ref;
    }

    @Override
    public void run() {
       outer.App().checkNewVersion("version.txt", outer);
    }
}
