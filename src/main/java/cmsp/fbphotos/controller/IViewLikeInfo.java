/*
 * Gets and sets a like count and whether the user likes it.
 */
package cmsp.fbphotos.controller;

public interface IViewLikeInfo {
	public int getLikeCount();
	public void setLikeCount(int value);
	public void setUserLike(boolean isLike);
}
