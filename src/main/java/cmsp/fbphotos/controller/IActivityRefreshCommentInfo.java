/*
 * Lets an activity redraw its comment summary from a text.
 */
package cmsp.fbphotos.controller;

public interface IActivityRefreshCommentInfo {
	public void drawCommentInfo(String text);
}
