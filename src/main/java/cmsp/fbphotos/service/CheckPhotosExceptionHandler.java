/*
 * Uncaught-exception handler for the CheckPhotos request threads; it keeps a reference to its
 * CheckPhotos.
 */
package cmsp.fbphotos.service;

import cmsp.fbphotos.common.CommonApplication;
import cmsp.fbphotos.common.ExceptionHandler.SubThreadExceptionHandler;

class CheckPhotosExceptionHandler extends SubThreadExceptionHandler {

	final CheckPhotos owner;
	
	public CheckPhotosExceptionHandler(CheckPhotos owner, CommonApplication app) {
		super(app);
		this.owner = owner;
	}

}
