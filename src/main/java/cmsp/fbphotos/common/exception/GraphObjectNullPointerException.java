/*
 * A checked exception that carries the Facebook SDK Request and Response it was raised for, and
 * builds its detail message from them through fbLibrary.getMessage. Callers can read back both
 * objects through the getters.
 */
package cmsp.fbphotos.common.exception;

import cmsp.fbphotos.common.fb.library.fbLibrary;

import com.facebook.Request;
import com.facebook.Response;

public class GraphObjectNullPointerException extends Exception {

    private static final long serialVersionUID = 8607397468375618706L;

    private Request request;

    private Response response;

    public Request getRequest() {

        return request;
    }

    public Response getResponse() {

        return response;
    }

    /**
     * The extra text is joined to the fbLibrary message with no separator, so the result reads as
     * that message followed immediately by extend Message= and the text given.
     */
    public GraphObjectNullPointerException(Request request, Response response, String message) {

        super(fbLibrary.getMessage(request, response) + "extend Message=" + message);
        this.request = request;
        this.response = response;
    }

    public GraphObjectNullPointerException(Request request, Response response) {

        super(fbLibrary.getMessage(request, response));
        this.request = request;
        this.response = response;
    }
}
