/*
 * The shared contract for tiles that expose their data, redraw themselves and recolor their info
 * area.
 */
package cmsp.fbphotos.view;

import cmsp.fbphotos.common.view.IListImageInfo;

public interface ISelectView
{
	IListImageInfo getInfo();
	void setViewInfo();
	void setViewImage();
	void setInfoBackColor(int color);
}
