/*
 * Callback that sets a record's refresh time, given as a long, by id.
 */
package cmsp.fbphotos.db;

public interface IUpdateRefreshTimeInfo {
	/**
	 * 修正物件的LastTryRefreshTime.
	 */
	void UpdateRefreshTime(String id, long refreshTime);
}
