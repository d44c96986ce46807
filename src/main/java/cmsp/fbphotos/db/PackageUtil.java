/*
 * Holds the log tag shared within this package; it has no methods.
 */
package cmsp.fbphotos.db;

public class PackageUtil {
	
protected static final String TagName = "cmsp.fbphotos.db";
	
}
