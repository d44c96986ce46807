/*
 * Holds the log tag this package's classes pass to Log.
 */
package cmsp.fbphotos.common.fb.library;

public class PackageUtil 
{
	
	/**
	 * Log tag
	 */
	protected static final String TagName = "cmsp.fbphotos.common.fb.library";
}
