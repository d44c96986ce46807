/*
 * Gives a view item a string identifier, the same form of id that IAdapter.updateView accepts.
 */
package cmsp.fbphotos.common.view;

public interface IViewId {
	public String getId();
}
