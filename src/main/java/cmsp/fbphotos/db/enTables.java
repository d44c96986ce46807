/*
 * Names six tables; opAlbum passes Album to the helper's getRow lookup.
 */
package cmsp.fbphotos.db;

public enum enTables {
	User,
	Album,
	Photo,
	Video,
	PhotoComment,
	Share,
}
