/*
 * Item selection listener for a grid. It records the selected position on the adapter as the enter
 * index, or -1 when nothing is selected. On selection it posts the drawImage runnable to the grid,
 * so the draw runs after the current event.
 */
package cmsp.fbphotos.controller;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.view.IAdapter;

public class OnGridItemSelectedListener implements AdapterView.OnItemSelectedListener {
	private Runnable drawImage;
	
	public OnGridItemSelectedListener(Runnable drawImage) {
		this.drawImage = drawImage;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (Common.isDesignMode())
			Log.d("cmsp.fbphotos.controller",
					String.format("%s:onItemSelected position=%d", OnGridItemSelectedListener.class.getSimpleName(), position));
		
		((IAdapter)parent.getAdapter()).setEnterIndex(position);
		parent.post(drawImage);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		((IAdapter)parent.getAdapter()).setEnterIndex(-1);
	}
}
