/*
 * Wraps failures raised in the photo-check service as a SourceException, either from a message, a
 * cause, or both, before they are passed to exceptionTool.
 */
package cmsp.fbphotos.service;

import cmsp.fbphotos.common.exception.SourceException;

public class SrvCheckPhotosException extends SourceException {
    /**
     * Fixed serialization id, so the serialized form stays compatible when the class changes.
     */
    private static final long serialVersionUID = -1706170104026215167L;

    public SrvCheckPhotosException(String detailMessage) {
        super(detailMessage);
    }

    public SrvCheckPhotosException(Throwable throwable) {
        super(throwable);
    }

    public SrvCheckPhotosException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
