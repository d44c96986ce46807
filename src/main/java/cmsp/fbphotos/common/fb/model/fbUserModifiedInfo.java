/*
 * Pairs a user id with a long modified value; both are set once in the constructor and are only
 * readable through the getters.
 */
package cmsp.fbphotos.common.fb.model;

public class fbUserModifiedInfo
{
	/***********************************************************************************************/
	
	private String	userId;
	public String	getUserId()		{	return this.userId;		}
	
	private long	modified;
	public  long	getModified()	{	return this.modified;	}
	
	/***********************************************************************************************/
	
	public fbUserModifiedInfo(String userId, long modified)
	{
		this.userId   = userId;
		this.modified = modified;
	}
}
