/*
 * Carries an id, its enStateType and an untyped data payload, all set once in the constructor with
 * no setters.
 */
package cmsp.fbphotos.db;

public class UpdateInfo {
	private String id;
	private enStateType type;
    private Object data;
    
	public String getId() {
		return id;
	}
	public enStateType getType() {
		return type;
	}
	public Object getData() {
		return data;
	}
	public UpdateInfo(String id, enStateType type, Object data){
		this.id = id;
		this.type = type;
		this.data = data;
	}
}
