/*
 * Marker over IRecord with no members of its own.
 */
package cmsp.fbphotos.db;

public interface IAdded extends IRecord{
	
}
