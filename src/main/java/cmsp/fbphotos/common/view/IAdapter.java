/*
 * Contract for adapters that refresh one item view, found by numeric or string id, and that record
 * an entry index.
 */
package cmsp.fbphotos.common.view;

public interface IAdapter {
	public void updateView(int id, int what);
	public void updateView(String id, int what);
	public void setEnterIndex(int indexId);

	/**
	 * Values for what; All is 255, whose bits include both 1 and 2.
	 */
	public static class UpdateMode {
		public final static int OnlyInfo = 1;
		public final static int OnlyImage = 2;
		public final static int All = 255;
	}
}
