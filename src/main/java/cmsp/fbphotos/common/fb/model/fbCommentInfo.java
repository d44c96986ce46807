/*
 * One parsed comment: author id and name, text, time and like count.
 */
package cmsp.fbphotos.common.fb.model;

public class fbCommentInfo 
{
	public String	id;
	public String	from_userId;
	public String	from_userName;
	public String	message;
	/* Y/m/d H:i:s */
	public String	created_time;
	public int		like_count;
}
