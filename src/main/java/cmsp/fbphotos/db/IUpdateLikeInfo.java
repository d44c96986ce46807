/*
 * Callback for like counts by id, optionally with whether the user liked it.
 */
package cmsp.fbphotos.db;

public interface IUpdateLikeInfo {
	/**
	 * 修改按讚數,只有相片有效.
	 */
	void UpdateLikeInfo(String id, int count);
	
	/**
	 * 按下讚,只有相片有效 
	 */
	void UpdateLikeInfo(String id, int count, boolean user_like);
}
