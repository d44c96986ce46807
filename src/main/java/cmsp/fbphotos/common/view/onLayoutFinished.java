/*
 * Callback with no arguments, signalling that a layout has finished.
 */
package cmsp.fbphotos.common.view;

public interface onLayoutFinished {
	public void CallBack();
}
