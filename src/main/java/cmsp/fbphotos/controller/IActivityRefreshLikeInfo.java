/*
 * Lets an activity redraw its like summary from a text.
 */
package cmsp.fbphotos.controller;

public interface IActivityRefreshLikeInfo {
	public void drawLikeInfo(String text);
}
