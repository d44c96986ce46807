/*
 * Gets and sets a boolean refreshing flag.
 */
package cmsp.fbphotos.controller;

public interface IViewRefreshing {
	public boolean getRefreshing();
	public void setRefreshing(boolean value);
}
