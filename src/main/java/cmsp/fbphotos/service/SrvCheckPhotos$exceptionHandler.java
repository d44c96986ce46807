package cmsp.fbphotos.service;

import cmsp.fbphotos.common.CommonApplication;
import cmsp.fbphotos.common.ExceptionHandler.SubThreadExceptionHandler;

class SrvCheckPhotos$exceptionHandler extends SubThreadExceptionHandler {
    final SrvCheckPhotos owner;

    public SrvCheckPhotos$exceptionHandler(SrvCheckPhotos srvCheckPhotos, CommonApplication app) {
        super(app);
        this.owner = srvCheckPhotos;
    }
}
