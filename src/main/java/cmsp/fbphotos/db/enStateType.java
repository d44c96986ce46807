/*
 * Kinds of change to a row: added, updated, deleted, or none.
 */
package cmsp.fbphotos.db;

public enum enStateType {
	AddNew,
	Update,
	Delete,
	None
}
