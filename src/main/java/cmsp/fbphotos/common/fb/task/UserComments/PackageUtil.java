/*
 * Holds the log tag shared by the comment tasks in this package.
 */
package cmsp.fbphotos.common.fb.task.UserComments;

public class PackageUtil {
	protected static final String TagName="cmsp.fbphotos.common.fb.task.UserComments";
}
