/*
 * Fetches the newest comment on any photo owned by the logged-in user with one FQL query, on a
 * background thread, and reports it to a Handler. requestLastCommentTime nests the photo-id query
 * inside the comment query, retries through re-authorization while the Graph object is null, and
 * builds a NewComment from the single row. run() stores that value and posts it, with any
 * exception, in a Result message.
 */
package cmsp.fbphotos.common.thread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.CommonApplication;
import cmsp.fbphotos.common.exception.DebugRequestMyPhotosLastCommentTimeException;
import cmsp.fbphotos.common.exception.GraphObjectNullPointerException;
import cmsp.fbphotos.common.exception.SourceException;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.facebookTool;
import cmsp.fbphotos.common.fb.task.ReAuthorization;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestMyPhotosLastCommentTime extends FacebookThread {
    /**
     * Inner query; %s takes the login user's id.
     */
    final static String fql_get_last_my_photos_comment_time = "select object_id from photo where owner=%s";
    /**
     * Outer query; %s takes the whole inner query as a subselect, and descending time with "limit
     * 0,1" keeps only the latest comment.
     */
    final static String fql_get_last_my_photos_comment = "select fromid,time,text from comment where object_id in (" +
            "%s" +
            ") order by time desc limit 0,1";
    //-----------------------------------------------------------------------------------------
    // field
    //-----------------------------------------------------------------------------------------
    private NewComment result = null;
    private String caller = null;
    private Object tag = null;
    private Handler handler = null;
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
    public RequestMyPhotosLastCommentTime(String callerId, Object tag, Handler handler, CommonApplication app) {
        super(app);
        this.caller = callerId;
        this.tag = tag;
        this.handler = handler;
    }

    @Override
    public void run() {
        Exception exception = null;
        try {
            this.result = requestLastCommentTime();
        } catch (Exception e) {
            // GraphObjectNullPointerException is passed on as is; every other exception is wrapped
            // with caller and tag.
            if (e instanceof GraphObjectNullPointerException) {
                exception = e;
            } else {
                exception = new RequestMyPhotosLastCommentTimeException(this, String.format("caller=%s,tag=%s", caller, tag), e);
            }
        }
        try {
            if (handler != null) {
                Result result = new Result(this, this.result, this, tag, exception);
                android.os.Message msg = null;
                if (isInterrupted() == false) {
                    // Message what codes: 0 for success, 2 with an exception, 3 when interrupted.
                    int code = (result.getException() == null) ? 0 : 2;
                    msg = handler.obtainMessage(code, result);
                } else {
                    msg = handler.obtainMessage(3, result);
                }
                handler.sendMessage(msg);
            }
        } catch (Exception e2) {
            exceptionTool.ignoreException(app, new DebugRequestMyPhotosLastCommentTimeException(e2), null, false);
        }
    }

    /**
     * get last comment time of myself photos
     */
    private NewComment requestLastCommentTime() throws Exception {
        NewComment value = null;
        // Example: for login id 42 this becomes "select object_id from photo where owner=42",
        // which is then placed inside the outer query's in (...).
        String queryA = String.format(fql_get_last_my_photos_comment_time, Common.getFacebook().getLoginUser().getId());
        String q = String.format(fql_get_last_my_photos_comment, queryA);
        // Reset on each call so the count given to canReAuthorization starts at one.
        tryCount = 0;
        Bundle fqlBundle = new Bundle();
        fqlBundle.putString("q", q);
        GraphObject go = null;
        // Ends once a Graph object arrives, even one with no rows, or when canReAuthorization
        // refuses and its exception is thrown.
        while (go == null) {
            if (this.reauth == false) {
                // query
                Session session = Session.getActiveSession();
                final Request req = new Request(session, "fql", fqlBundle, HttpMethod.GET);
                final Response response = req.executeAndWait();
                go = response.getGraphObject();
                if (go == null) {
                    tryCount++;
                    SourceException exception = facebookTool.canReAuthorization(tryCount, req, response, app);
                    if (exception == null) {
                        this.reauth = true;
                        ReAuthorization auth = new ReAuthorization(className, app);
                        auth.reauth(
                                null,
                                tryCount,
                                this.reAuthFinished,
                                new GraphObjectNullPointerException(req, response));
                    } else {
                        throw exception;
                    }
                }
                else {
                    JSONArray data = (JSONArray)go.getProperty("data");
                    // Any row count other than one leaves value null; with "limit 0,1" that means
                    // no comment was found.
                    if (data.length() == 1) {
                        JSONObject o = data.getJSONObject(0);
                        value = new NewComment(this, o.getString("fromid"), o.getLong("time"), o.getString("text"));
                    }
                }
            } else {
                // While re-authorization runs, check again once a second instead of sending
                // requests.
                Thread.sleep(1000);
            }
        }
        return value;
    }




/**
 * Holds one comment row: author id, time read as a long from the FQL row, and text; the protected
 * constructor limits creation to this package and subclasses.
 */
public static class NewComment {
    final RequestMyPhotosLastCommentTime outer;

    //-----------------------------------------------------------------------------------------
    // field
    //-----------------------------------------------------------------------------------------
    private String fromId;
    private long time;
    private String text;

    public String getFromId() {
        return fromId;
    }

    public long getTime() {
        return time;
    }

    public String getText() {
        return text;
    }

    //-----------------------------------------------------------------------------------------
    // constructor method
    //-----------------------------------------------------------------------------------------
    protected NewComment(RequestMyPhotosLastCommentTime outer,
                                                       String fromId,
                                                       long time,
                                                       String text) {
        this.outer = outer;
        this.fromId = fromId;
        this.time = time;
        this.text = text;
    }
}

/**
 * Handler payload; getNewComment returns null when no comment was found or the request failed.
 */
public static class Result extends ResultBase {
    final RequestMyPhotosLastCommentTime outer;

    //-----------------------------------------------------------------------------------------
    // field
    //-----------------------------------------------------------------------------------------
    private NewComment newComment = null;

    public NewComment getNewComment() {
        return newComment;
    }

    //-----------------------------------------------------------------------------------------
    // constructor method
    //-----------------------------------------------------------------------------------------
    public Result(RequestMyPhotosLastCommentTime outer,
                                                NewComment newComment,
                                                Thread callThread, Object tag, Exception e) {
        super(callThread, tag, e);
        this.outer = outer;
        this.newComment = newComment;
    }
}

/**
 * Wraps failures in run(); as with the other thread exceptions, getMessage returns the stored text
 * because super() sets none, and the cause is attached with initCause.
 */
public static class RequestMyPhotosLastCommentTimeException extends Exception {
    final RequestMyPhotosLastCommentTime outer;

    //-----------------------------------------------------------------------------------------
    // field class
    //-----------------------------------------------------------------------------------------
    private static final long serialVersionUID = 9117516564003667807L;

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
    public RequestMyPhotosLastCommentTimeException(RequestMyPhotosLastCommentTime outer, String message) {
        super();
        this.outer = outer;
        this.message = message;
    }

    public RequestMyPhotosLastCommentTimeException(RequestMyPhotosLastCommentTime outer, String message, Throwable cause) {
        super();
        this.outer = outer;
        this.message = message;
        super.initCause(cause);
    }
}
}
