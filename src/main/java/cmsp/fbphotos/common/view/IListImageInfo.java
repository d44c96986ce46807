/*
 * One type that joins bitmap holding, image source, string id and status for list items that carry
 * an image.
 */
package cmsp.fbphotos.common.view;

public interface IListImageInfo extends IBitmap, IImageSource, IViewId, IViewStatus {
	
}
