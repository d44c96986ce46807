/*
 * Marker over IRecord; it declares nothing further.
 */
package cmsp.fbphotos.db;

public interface IUpdated extends IRecord {
	
}
