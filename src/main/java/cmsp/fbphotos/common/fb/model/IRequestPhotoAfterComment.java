/*
 * Exposes a photo id and a long comments time, nothing more.
 */
package cmsp.fbphotos.common.fb.model;

public interface IRequestPhotoAfterComment {

	String getPhotoId();

	long getUserCommentsTime();
}
