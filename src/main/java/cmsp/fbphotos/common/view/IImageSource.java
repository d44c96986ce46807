/*
 * Describes an item's image: a local full file name, a remote URL, and whether the remote copy
 * must be fetched.
 */
package cmsp.fbphotos.common.view;

public interface IImageSource {
	public boolean MustRequestRemoteImage();
	public String getImageFullName();
	public String getImageUrl();
}
