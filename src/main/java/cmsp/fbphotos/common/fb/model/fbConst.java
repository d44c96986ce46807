/*
 * Holds error texts matched against Facebook responses and the permission names requested. Base is
 * one shared array, while each getter returns a fresh array per call.
 */
package cmsp.fbphotos.common.fb.model;

public class fbConst 
{
	/* SDK 切換不同使用者時的錯誤訊息 */
	public static final String Facebook_Different_User = "User logged in as different Facebook user.";
	/* Graph error 100 的訊息 */
	public static final String Facebook_Unsupported_Request = "Unsupported get request";
	
	public static class Permissions
	{
		public static final String[] Base = { "user_photos", "friends_photos", "user_videos", "friends_videos", "read_stream" };
		
		public static String[] getPost()
		{
			return new String[] { "publish_stream" };
		}
		
		public static String[] getFriendList()
		{
			return new String[] { "read_friendlists", "user_relationships" };
		}
	}
}
