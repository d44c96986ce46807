/*
 * Gets and sets a comment count held by a view.
 */
package cmsp.fbphotos.controller;

public interface IViewCommentInfo {
	public int getCommentCount();
	public void setCommentCount(int value);
}
