/*
 * Callback that sets the stored comment count for the record with the given id.
 */
package cmsp.fbphotos.db;

public interface IUpdateCommentInfo {
	/**
	 * 修改留言數.
	 */
	void UpdateCommentInfo(String id, int count);
}
