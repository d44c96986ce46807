/*
 * Returns the first thread in the list whose tag's string form equals tagName, or null if none
 * matches. A thread with a null tag makes the search throw.
 */
package cmsp.fbphotos.common.thread;

import java.util.List;

public class PackageUtil
{
	protected static final String TagName = "cmsp.fbphotos.common.thread";

	public static CustomThread findTasksById(List<CustomThread> list, String tagName)
	{
		CustomThread thread = null;
		for (CustomThread e : list)
		{
			if (e.getTag().toString().equals(tagName))
			{
				thread = e;
				break;
			}
		}
		return thread;
	}
}
