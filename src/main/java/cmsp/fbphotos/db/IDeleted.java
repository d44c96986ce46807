/*
 * Marker over IRecord; it adds no members.
 */
package cmsp.fbphotos.db;

public interface IDeleted extends IRecord{
	
}
