package cmsp.fbphotos;

class FrmUserSharesClosure8 implements Runnable {

	final FrmUserShares activity;

	FrmUserSharesClosure8(FrmUserShares frmusershares) {
		this.activity = frmusershares;
	}

	@Override
	public void run() {
		activity.shareAdapter.notifyDataSetChanged();
	}
}
