/*
 * Returns the runtime package name of this class.
 */
package cmsp.fbphotos;

public class PackageUtil
{
	protected static final String TagName = "cmsp.fbphotos.main";

	public static String getPackageName() {
		String packageName = "cmsp.fbphotos";

		try
		{
			// If the lookup throws, the literal set above is returned instead.
			packageName = PackageUtil.class.getPackage().getName();
		}catch(Exception e){

		}

		return packageName;
	}
}
