/*
 * Exposes a held RequestFriendList instance for reading only.
 */
package cmsp.fbphotos.controller;

import cmsp.fbphotos.common.fb.library.RequestFriendList;

public interface IRequestFriendList {
	public RequestFriendList getRequestFriendList();
}
