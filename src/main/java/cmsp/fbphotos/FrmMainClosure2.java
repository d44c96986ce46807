package cmsp.fbphotos;

class FrmMainClosure2
        implements Runnable {
    private FrmMain outer;

    FrmMainClosure2(FrmMain ref) {
        outer = ref;
    }

    @Override
    public void run() {
       outer.App().checkNewVersion("version.txt", outer);
    }
}
