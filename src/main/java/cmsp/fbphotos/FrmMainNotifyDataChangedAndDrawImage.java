/*
 * Runnable that tells the grid adapter its data changed, then queues a redraw of the images on the
 * grid view.
 */
package cmsp.fbphotos;

class FrmMainNotifyDataChangedAndDrawImage
    implements Runnable {
    FrmMain outer;

    FrmMainNotifyDataChangedAndDrawImage(FrmMain ref){
        outer = ref;
    }

    @Override
    public void run() {
        outer.userAdapter.notifyDataSetChanged();
        outer.gView.post(outer.drawImage);
    }
}
