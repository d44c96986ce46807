/*
 * Pending-queue entry of RequestUserCommentPhotos: a user id and the friend ids still awaiting a
 * batch.
 */
package cmsp.fbphotos.common.fb.library;

import java.util.List;

/**
 * 存在requestUserIds中的使用者資訊
 */
class UserItem
{
	/** 待處理的userId*/
	String userId;
	/** userId訂閱的朋友, 在每個線程啟動時會縮減為列隊*/
	List<String> friendIds;
	
	UserItem(String user,List<String> friendIds)
	{
		this.userId = user;
		this.friendIds = friendIds;
	}
}
