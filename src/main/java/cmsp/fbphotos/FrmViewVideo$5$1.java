package cmsp.fbphotos;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class FrmViewVideo$5$1 implements DialogInterface.OnClickListener
{
	final FrmViewVideo$5 errorListener;

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(errorListener.frmViewVideo.videoUrl));
		errorListener.frmViewVideo.startActivity(myIntent);
		errorListener.frmViewVideo.finish();
	}

	FrmViewVideo$5$1(FrmViewVideo$5 texterrorlistener)
	{
		errorListener = texterrorlistener;
	}
}
