/*
 * Pairs a comment request and a like request for one object. Both share its requestId and keyType
 * but each has its own start offset, so comments and likes page independently; userId and tag only
 * travel with the pair.
 */
package cmsp.fbphotos.common.fb.model;

public class RequestCommentAndLikeItem
{
	/***********************************************************************************************/
	
	private String	userId;
	public String	getUserId()		{	return this.userId;		}
	
	private String	requestId;
	public String	getRequestId()	{	return this.requestId;	}
	
	private Object	tag;
	public Object	getTag()		{	return this.tag;		}
	
	private fbRequestItem	requestCommentItem;
	public fbRequestItem	getRequestCommentItem()	{	return this.requestCommentItem;	}
	
	private fbRequestItem	requestLikeItem;
	public fbRequestItem	getRequestLikeItem()	{	return this.requestLikeItem;	}
	
	/***********************************************************************************************/
	
	public RequestCommentAndLikeItem(String userId, String requestId, int keyType, int commentStartOffset, int likeStartOffset, Object tag)
	{
		this.userId    = userId;
		this.requestId = requestId;
		this.tag       = tag;
		this.requestCommentItem = new fbRequestItem(requestId, keyType, commentStartOffset);
		this.requestLikeItem    = new fbRequestItem(requestId, keyType, likeStartOffset);
	}
}
