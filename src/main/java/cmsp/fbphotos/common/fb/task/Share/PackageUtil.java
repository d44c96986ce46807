/*
 * Holds the log tag the share tasks pass to Log.d.
 */
package cmsp.fbphotos.common.fb.task.Share;

public class PackageUtil {
	protected static final String TagName = "cmsp.fbphotos.common.fb.task.Share";
}
