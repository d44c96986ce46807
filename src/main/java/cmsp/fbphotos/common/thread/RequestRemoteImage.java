/*
 * Downloads one image on a background thread through ImageTool.getRemoteImage, passing the save
 * path and icon size, and posts a RemoteResult with the bitmap to a Handler. Network, I/O and
 * out-of-memory failures end quietly with a null bitmap, while any other exception is wrapped and
 * delivered in the result.
 */
package cmsp.fbphotos.common.thread;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import cmsp.fbphotos.common.CommonApplication;
import cmsp.fbphotos.common.ImageTool;
import cmsp.fbphotos.common.Size;
import cmsp.fbphotos.common.exception.DebugRequestRemoteImageException;
import cmsp.fbphotos.common.exceptionTool;

import java.io.IOException;
import java.net.SocketException;
import java.net.URI;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * Extends CustomThread, so it keeps its own app reference, which is used for the download and for
 * error logging.
 */
public class RequestRemoteImage extends CustomThread {
    //-----------------------------------------------------------------------------------------
    // field
    //-----------------------------------------------------------------------------------------
    private Handler handler = null;
    private String imgUrl = null;
    private String caller = null;
    private Object tag = null;
    private String saveFullName = null;
    private Size iconSize;
    private CommonApplication app;
    //-----------------------------------------------------------------------------------------
    // get method
    //-----------------------------------------------------------------------------------------
    @Override
    public Object getTag() {
        return tag;
    }
    //-----------------------------------------------------------------------------------------
    // constructor method
    //-----------------------------------------------------------------------------------------
    public RequestRemoteImage(String imgUrl, String saveFullName, Size iconSize, String caller, Object tag, CommonApplication app, Handler handler) {
        this.handler = handler;
        this.imgUrl = imgUrl;
        this.caller = caller;
        this.tag = tag;
        this.saveFullName = saveFullName;
        this.iconSize = iconSize;
        this.app = app;
    }

    @Override
    public void run() {
        RequestRemoteImageException exception = null;
        Bitmap bmp = null;
        try {
            // new URI throws URISyntaxException for a malformed URL; that is not an IOException,
            // so it reaches the last catch and is reported.
            bmp = ImageTool.getRemoteImage(new URI(imgUrl), saveFullName, iconSize, app);
        // network and memory failures are not reported; the result carries no image
        } catch (HttpHostConnectException e) {
        } catch (OutOfMemoryError e) {
        } catch (SocketException e) {
        } catch (ConnectTimeoutException e) {
        } catch (UnknownHostException e) {
        } catch (IOException e) {
        } catch (Exception e) {
            // Java requires the IOException subclasses above to come before IOException itself;
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch.
            exception = new RequestRemoteImageException(this, String.format("caller=%s,imgUrl=%s", caller, imgUrl), e);
        }
        try {
            if (handler != null) {
                RemoteResult result = new RemoteResult(bmp, imgUrl, this, tag, exception);
                android.os.Message msg = null;
                if (isInterrupted() == false) {
                    // Code 0 also covers the swallowed failures, so a success message may carry a
                    // null bitmap.
                    int code = (result.getException() == null) ? 0 : 2;
                    msg = handler.obtainMessage(code, result);
                } else {
                    msg = handler.obtainMessage(3, result);
                }
                handler.sendMessage(msg);
            }
        } catch (Exception e2) {
            exceptionTool.ignoreException(app, new DebugRequestRemoteImageException(e2), null, false);
        }
    }

/**
 * Same pattern as the other thread exceptions: getMessage returns the stored caller and URL text,
 * and the cause is attached with initCause.
 */
public static class RequestRemoteImageException extends Exception {
    final RequestRemoteImage outer;

    //-----------------------------------------------------------------------------------------
    // field class
    //-----------------------------------------------------------------------------------------
    private static final long serialVersionUID = -6046101883483180493L;

    //-----------------------------------------------------------------------------------------
    // field message
    //-----------------------------------------------------------------------------------------
    private String message;

    @Override
    public String getMessage() {
        return message;
    }

    //-----------------------------------------------------------------------------------------
    // constructor method
    //-----------------------------------------------------------------------------------------
    public RequestRemoteImageException(RequestRemoteImage outer, String message) {
        super();
        this.outer = outer;
        this.message = message;
    }

    public RequestRemoteImageException(RequestRemoteImage outer, String message, Throwable cause) {
        super();
        this.outer = outer;
        this.message = message;
        super.initCause(cause);
    }
}
}
