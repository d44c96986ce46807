/*
 * Holds the package name as a protected constant tag for classes in this package.
 */
package cmsp.fbphotos.common.fb.task;

public class PackageUtil
{
	protected static final String TagName = "cmsp.fbphotos.common.fb.task";
}
