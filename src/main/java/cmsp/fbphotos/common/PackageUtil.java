/*
 * Holds one protected log tag string for this package.
 */
package cmsp.fbphotos.common;

public class PackageUtil {
	protected static final String TagName = "cmsp.fbphotos.common";
}
