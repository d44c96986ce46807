package cmsp.fbphotos.common.fb.task.CommentAndLike;

/**
 * Holds this package's name as a constant for classes in the package and for subclasses.
 */
public class PackageUtil {
	protected static final String TagName = "cmsp.fbphotos.common.fb.task.CommentAndLike";
}
