/*
 * Gives read and write access to a held RequestFeed instance.
 */
package cmsp.fbphotos.controller;

import cmsp.fbphotos.common.fb.library.RequestFeed;

public interface IRequestFeed {
	public RequestFeed getRequestFeed();
	public void setRequestFeed(RequestFeed fbFeed);
}
