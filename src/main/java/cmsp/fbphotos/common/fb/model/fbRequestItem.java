/*
 * Immutable description of one paged request: which object or post to ask about, how to read its
 * id, and the offset to resume from.
 */
package cmsp.fbphotos.common.fb.model;

public class fbRequestItem
{
	/***********************************************************************************************/
	
	private String	requestId;
	public String	getRequestId()		{	return this.requestId;		}
	
	/* 1:object_id(相片、影片), 其他:post_id */
	private int		keyType;
	public int		getKeyType()		{	return this.keyType;		}
	
	private int		startOffset;
	public int		getStartOffset()	{	return this.startOffset;	}
	
	/***********************************************************************************************/
	
	public fbRequestItem(String requestId, int keyType, int startOffset)
	{
		this.requestId   = requestId;
		this.keyType     = keyType;
		this.startOffset = startOffset;
	}
}
