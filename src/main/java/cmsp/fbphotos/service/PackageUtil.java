/*
 * Holds the log tag string used by classes in this package.
 */
package cmsp.fbphotos.service;

public class PackageUtil {
    protected static final String TagName = "cmsp.fbphotos.service";
}
