/*
 * One membership row: user uid belonging to friend list flid.
 */
package cmsp.fbphotos.common.fb.model;

public class fbMemberInfo 
{
	public String	uid;
	public String	flid;
}
