/*
 * Callback that receives a layout's new and old width and height.
 */
package cmsp.fbphotos.common.view;

public interface onLayoutSizeChanged {
	public void CallBack(int width, int height, int oldwidth, int oldheight);
}
