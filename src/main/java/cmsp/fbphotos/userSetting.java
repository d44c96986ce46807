/*
 * Keeps the app's per-user choices in the private SharedPreferences that come from the base common
 * userSetting. These include the selected user, album, photo, video, comment user, friend list and
 * share post ids, the share text size, three sort orders, comment text, a search name, a beloved
 * flag, a view count and some tag strings. Each getter reads one key with a fixed default, and
 * each setter writes that key and calls commit. reset runs the base reset, then removeSelectIds,
 * then removes the remaining keys of this class. The two Reset...Tag keys are left in place by
 * reset.
 */
package cmsp.fbphotos;

import android.content.SharedPreferences;

public class userSetting extends cmsp.fbphotos.common.userSetting{
	
	/**
	 * Text sizes for sharing; TextSmall (14) is the default that getShareTextSize returns.
	 */
	public class FontSize
	{
		public static final int TextSmall = 14;
		public static final int TextLarge = 22;
	}
	
	// 相簿選取資料
	private final static String SelectUserId = "SelectUserId";
	/**
	 * These string values are the stored preference keys, so changing one makes values saved under
	 * the old key unreachable.
	 */
	private final static String SelectAlbumId = "SelectAlbumId";
	private final static String SelectPhotoId = "SelectPhotoId";
	private final static String SelectVideoId  = "SelectVideoId";
	private final static String SelectCommentUserId  = "SelectCommentUserId";
	private final static String SelectFriendListId = "SelectFriendListId";
	private final static String SelectSharePostId  = "SelectSharePostId";
	private final static String ShareTextSize  = "ShareTextSize";
	
	// 相簿排序，相簿列表
	public static final int ORDER_BY_LAST_DATE = 0;
	/**
	 * The sort getters and setters store these as plain ints; ORDER_BY_LAST_DATE (0) is the
	 * default for all three.
	 */
	public static final int ORDER_BY_AfterCommentsCount = 1;
	public static final int ORDER_BY_LastCommentsTime = 2;
	public static final int ORDER_BY_COMMENT = 3;
	public static final int ORDER_BY_LIKE = 4;
	public static final int ORDER_BY_NAME_ASC = 5;
	public static final int ORDER_BY_NAME_DESC = 6;
	
	/**
	 * This shares the value 0 with ORDER_BY_LAST_DATE, so a stored 0 reads as either one.
	 */
	public static final int ORDER_BY_UserCommentsTime = 0;
	// 留言內容
	private final static String CommentText = "CommentText";
	// 相簿/留言照片排序
	private final static String AlbumPhotoOrderBy = "AlbumPhotoOrderBy";
	private final static String UserCommentPhotoOrderBy = "UserCommentPhotoOrderBy";
	private final static String UserOrderBy = "UserOrderBy";
	// 最後一次查看使用者的發佈時間
	private final static String ViewUserPromptDate = "ViewUserPromptDate";
	// 搜尋朋友名
	private final static String SearchLikeName = "SearchLikeName";
	// 摯愛
	private final static String ShowBeloved = "ShowBeloved";
	// 統計查看次數
	private final static String ViewPhotoCount = "ViewPhotoCount";
	
	public static String getViewUserPromptDate() {
		SharedPreferences prefs = getPrivatePreferences();
		// Returns "" when nothing has been stored yet or after reset has removed the key.
		return prefs.getString(ViewUserPromptDate, "");
	}

	public static void setViewUserPromptDate(String date) {
		SharedPreferences prefs = getPrivatePreferences();

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(ViewUserPromptDate, date);
		// commit writes synchronously on the calling thread, and its boolean result is ignored
		// here as in every other setter.
		editor.commit();
	}
	
	/**
	 * Neither reset nor removeSelectIds removes this key, so its value outlives a settings reset;
	 * the same holds for ResetShareFinishedTag.
	 */
	private final static String ResetVideoCountTag = "ResetVideoCountTag";
	public static String getResetVideoCountTag() {
		SharedPreferences prefs = getPrivatePreferences();
		return prefs.getString(ResetVideoCountTag, "");
	}

	public static void setResetVideoCountTag(String value) {
		SharedPreferences prefs = getPrivatePreferences();

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(ResetVideoCountTag, value);
		editor.commit();
	}	
	private final static String ResetShareFinishedTag = "ResetShareFinishedTag";
	public static String getResetShareFinishedTag() {
		SharedPreferences prefs = getPrivatePreferences();
		return prefs.getString(ResetShareFinishedTag, "");
	}
	public static void setResetShareFinishedTag(String value) {
		SharedPreferences prefs = getPrivatePreferences();

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(ResetShareFinishedTag, value);
		editor.commit();
	}	
	
	/**
	 * The base reset, removeSelectIds and the removals below each commit on their own, so this
	 * performs three separate writes in that order.
	 */
	public static void reset() {
		cmsp.fbphotos.common.userSetting.reset();
		removeSelectIds();

		SharedPreferences prefs = getPrivatePreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(CommentText);
		editor.remove(AlbumPhotoOrderBy);
		editor.remove(UserCommentPhotoOrderBy);
		editor.remove(UserOrderBy);
		editor.remove(ViewUserPromptDate);
		editor.remove(SearchLikeName);
		editor.remove(ShowBeloved);
		editor.remove(ViewPhotoCount);
		editor.commit();
	}	
	
	public static void removeSelectIds() {
		SharedPreferences prefs = getPrivatePreferences();
		SharedPreferences.Editor editor = prefs.edit();

		editor.remove(SelectUserId);
		editor.remove(SelectAlbumId);
		editor.remove(SelectPhotoId);
		editor.remove(SelectVideoId);
		editor.remove(SelectCommentUserId);
		editor.remove(SelectFriendListId);
		editor.remove(SelectSharePostId);
		// ShareTextSize is cleared together with the selection ids, so after this call
		// getShareTextSize falls back to 14.
		editor.remove(ShareTextSize);
		editor.commit();
	}

	/**
	 * This only forwards to the base class's setInitializeFriends.
	 */
	public static void setAlreadyInitialize(boolean bInitIalize) {
		setInitializeFriends(bInitIalize);
	}
	
	public static String getSelectUserId() {
		SharedPreferences prefs = getPrivatePreferences();
		// The null default tells "nothing selected" apart from an empty id; the other Select...
		// getters work the same way.
		return prefs.getString(SelectUserId, null);
	}
	
	public static void setSelectUserId(String id) {
		SharedPreferences prefs = getPrivatePreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(SelectUserId, id);
		editor.commit();
	}
	
	public static String getSelectAlbumId() {
		SharedPreferences prefs = getPrivatePreferences();
		return prefs.getString(SelectAlbumId, null);
	}
	public static void setSelectAlbumId(String id) {
		SharedPreferences prefs = getPrivatePreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(SelectAlbumId, id);
		editor.commit();
	}
	
	public static String getSelectPhotoId() {
		SharedPreferences prefs = getPrivatePreferences();
		return prefs.getString(SelectPhotoId, null);
	}
	public static void setSelectPhotoId(String id) {
		SharedPreferences prefs = getPrivatePreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(SelectPhotoId, id);
		editor.commit();
	}
	
	public static String getSelectVideoId() {
		SharedPreferences prefs = getPrivatePreferences();
		return prefs.getString(SelectVideoId, null);
	}
	public static void setSelectVideoId(String id) {
		SharedPreferences prefs = getPrivatePreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(SelectVideoId, id);
		editor.commit();
	}
	
	public static String getSelectSharePostId() {
		SharedPreferences prefs = getPrivatePreferences();
		return prefs.getString(SelectSharePostId, null);
	}
	public static void setSelectSharePostId(String id) {
		SharedPreferences prefs = getPrivatePreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(SelectSharePostId, id);
		editor.commit();
	}	
	public static int getShareTextSize() {
		SharedPreferences prefs = getPrivatePreferences();
		// Defaults to FontSize.TextSmall, which is 14.
		return prefs.getInt(ShareTextSize, FontSize.TextSmall);
	}
	public static void setShareTextSize(int size) {
		SharedPreferences prefs = getPrivatePreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(ShareTextSize, size);
		editor.commit();
	}		
	
	public static String getSelectCommentUserId() {
		SharedPreferences prefs = getPrivatePreferences();
		return prefs.getString(SelectCommentUserId, null);
	}
	public static void setSelectCommentUserId(String id) {
		SharedPreferences prefs = getPrivatePreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(SelectCommentUserId, id);
		editor.commit();
	}

	public static String getCommentText() {
		SharedPreferences prefs = getPrivatePreferences();
		// Returns "" rather than null when no comment text is stored.
		return prefs.getString(CommentText, "");
	}
	public static void setCommentText(String text) {
		SharedPreferences prefs = getPrivatePreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(CommentText, text);
		editor.commit();
	}

	public static int getAlbumPhotoOrderBy() {
		SharedPreferences prefs = getPrivatePreferences();
		// The stored int is returned without a range check, so a value outside 0 to 6 comes back
		// as it is.
		return prefs.getInt(AlbumPhotoOrderBy, ORDER_BY_LAST_DATE);
	}
	public static void setAlbumPhotoOrderBy(int value) {
		SharedPreferences prefs = getPrivatePreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(AlbumPhotoOrderBy, value);
		editor.commit();
	}
	
	public static int getUserCommentPhotoOrderBy() {
		SharedPreferences prefs = getPrivatePreferences();
		return prefs.getInt(UserCommentPhotoOrderBy, ORDER_BY_LAST_DATE);
	}
	public static void setUserCommentPhotoOrderBy(int value) {
		SharedPreferences prefs = getPrivatePreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(UserCommentPhotoOrderBy, value);
		editor.commit();
	}
	
	public static int getUserOrderBy() {
		SharedPreferences prefs = getPrivatePreferences();
		return prefs.getInt(UserOrderBy, ORDER_BY_LAST_DATE);
	}
	public static void setUserOrderBy(int value) {
		SharedPreferences prefs = getPrivatePreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(UserOrderBy, value);
		editor.commit();
	}
	
	public static String getSearchLikeName() {
		SharedPreferences prefs = getPrivatePreferences();
		return prefs.getString(SearchLikeName, "");
	}
	public static void setSearchLikeName(String value) {
		SharedPreferences prefs = getPrivatePreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(SearchLikeName, value);
		editor.commit();
	}	
	
	public static boolean getShowBeloved() {
		SharedPreferences prefs = getPrivatePreferences();
		// False until set, and false again after reset.
		return prefs.getBoolean(ShowBeloved, false);
	}
	public static void setShowBeloved(boolean value) {
		SharedPreferences prefs = getPrivatePreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(ShowBeloved, value);
		editor.commit();
	}
	
	public static String getSelectFriendListId() {
		SharedPreferences prefs = getPrivatePreferences();
		return prefs.getString(SelectFriendListId, null);
	}
	public static void setSelectFriendListId(String id) {
		SharedPreferences prefs = getPrivatePreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(SelectFriendListId, id);
		editor.commit();
	}
	
	public static int getViewPhotoCount() {
		SharedPreferences prefs = getPrivatePreferences();
		// Starts at 0. The setter below overwrites the value, so a caller counts views by reading
		// this and then writing back the new number.
		return prefs.getInt(ViewPhotoCount, 0);
	}
	public static void setViewPhotoCount(int value) {
		SharedPreferences prefs = getPrivatePreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(ViewPhotoCount, value);
		editor.commit();
	}
}
