package cmsp.fbphotos;

class FrmMainClosure3
    implements Runnable {
    FrmMain outer;

    FrmMainClosure3(FrmMain ref){
        outer = ref;
    }

    @Override
    public void run() {
        outer.userAdapter.notifyDataSetChanged();
        outer.gView.post(outer.drawImage);
    }
}
