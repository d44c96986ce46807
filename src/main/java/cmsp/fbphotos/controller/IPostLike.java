/*
 * Gives read and write access to a held PostLike instance.
 */
package cmsp.fbphotos.controller;

import cmsp.fbphotos.common.fb.library.PostLike;

public interface IPostLike {
	public PostLike getPostLike();
	public void setPostLike(PostLike like);
}
