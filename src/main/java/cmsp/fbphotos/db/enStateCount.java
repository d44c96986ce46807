/*
 * Read-only holder of added, updated and deleted counts, set once by a constructor only this
 * package or subclasses can call.
 */
package cmsp.fbphotos.db;

public class enStateCount {

	private int addnew;
	private int update;
	private int delete;
	
	public int getAddNewCount() {
		return addnew;
	}
	
	public int getUpdateCount() {
		return update;
	}
	
	public int getDeleteCount() {
		return delete;
	}
	
	protected enStateCount(int addnew, int update, int delete) {
		this.addnew = addnew;
		this.update = update;
		this.delete = delete;
	}
	
}
