/*
 * Item state for list views, held as one of the three int constants and read or changed through
 * getStatus and setStatus.
 */
package cmsp.fbphotos.common.view;

public interface IViewStatus {
	public final static int NORMAL = 1;
	public final static int PROGRESS = 2;
	public final static int EOF = 3;
	
	public int getStatus();
	public void setStatus(int status);
}
