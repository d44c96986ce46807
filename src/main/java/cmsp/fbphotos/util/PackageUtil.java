/*
 * Holds the log tag that this package's classes write debug lines under.
 */
package cmsp.fbphotos.util;

public class PackageUtil {

	protected static final String TagName = "cmsp.fbphotos.util";
}
