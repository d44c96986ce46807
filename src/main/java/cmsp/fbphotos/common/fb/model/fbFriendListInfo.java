/*
 * One friend list; memberIds starts empty, as parseFriendLists fills only id, name and type.
 */
package cmsp.fbphotos.common.fb.model;

import java.util.ArrayList;
import java.util.List;

public class fbFriendListInfo 
{
	public String	id;
	public String	name;
	/* family, close_friends, acquaintances, ... */
	public String	list_type;
	public List<String>	memberIds = new ArrayList<String>();
}
