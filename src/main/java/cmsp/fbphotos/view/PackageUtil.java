/*
 * Holds the log tag shared by this package's views and a set of integer constants grouped under
 * Moretype.
 */
package cmsp.fbphotos.view;

/**
 * cmsp.fbphotos.view 套件類別
 */
public class PackageUtil {

	protected static final String TagName = "cmsp.fbphotos.view";

	public class Moretype {

		public static final int Unknown = 0;
		public static final int None = 1;
		public static final int More = 2;
		public static final int Collapse = 3;

	}
	
}
