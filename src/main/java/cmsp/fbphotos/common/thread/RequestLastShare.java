/*
 * Finds a user's most recent shared post and records it in the local database, running as a
 * background thread that reports to a Handler. run() derives a time window from two values on the
 * user's database row. It pages through the Graph API posts endpoint 200 at a time with one of two
 * request builders, and for each post whose type is not 3 it sends an FQL lookup; the first lookup
 * that returns a row ends the search. The row's refresh time and request-last-time pick the paging
 * mode and are written back, so later runs continue where this one stopped; a negative last time
 * marks an interrupted backward scan. A null Graph response hands off to re-authorization through
 * the inherited reauth flag and tryCount, and the outcome travels back as a Result message.
 */
package cmsp.fbphotos.common.thread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.CommonApplication;
import cmsp.fbphotos.common.exception.DebugRequestLastShareException;
import cmsp.fbphotos.common.exception.DebugRequestUserSharesException;
import cmsp.fbphotos.common.exception.GraphObjectNullPointerException;
import cmsp.fbphotos.common.exception.SourceException;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.facebookTool;
import cmsp.fbphotos.common.fb.library.fbLibrary;
import cmsp.fbphotos.common.fb.model.FqlShareInfo;
import cmsp.fbphotos.common.fb.model.fbPostInfo;
import cmsp.fbphotos.common.fb.task.ReAuthorization;
import cmsp.fbphotos.db.dbUser;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/** 
 * request last shared post of user
 */
public class RequestLastShare extends FacebookThread {

    /**
     * Page size for every posts request; in forward mode the offset grows by this amount after
     * each page with no match, e.g. 0, 200, 400.
     */
    private static final int POST_MAX_REQUEST = 200;
    //-----------------------------------------------------------------------------------------
    // field
    //-----------------------------------------------------------------------------------------
    private String userId = null;
    /**
     * Only used in the text of the wrapping exception, to tell which caller started the request.
     */
    private String caller = null;
    private Object tag = null;
    /**
     * Receives one message when run() ends; when null, nothing is sent and the outcome is lost.
     */
    private Handler handler = null;
    //-----------------------------------------------------------------------------------------
    // get method
    //-----------------------------------------------------------------------------------------
    @Override
    public Object getTag() {
        return tag;
    }

    public RequestLastShare(String userId, String caller, Object tag, Handler handler, CommonApplication app) {
        super(app);
        this.userId = userId;
        this.caller = caller;
        this.tag = tag;
        this.handler = handler;
    }

    /**
     * Does not throw: any exception during the search is captured and delivered in the Result, and
     * a failure while posting the message is only logged through exceptionTool.
     */
    @Override
    public void run() {
        // Exception
        Exception exception = null;
        Request graphRequest = null;
        Response graphResponse = null;
        Request fqlRequest = null;
        Response fqlResponse = null;
        // Stays null unless InsertAndUpdate returns a non-empty list for the found share, so a
        // Result with a null postId can also mean the share had media type 3 or nothing was
        // stored.
        String shareId = null;
        try {
            dbUser dbuser = Common.getDBHelper().opUser().getRow(userId);
            long sinceTime = 1;
            // A value of -1 means the bound is left out of the request (see
            // getPostRequestUseSince); for firstPostTime it means no post has been seen yet.
            long untilTime = -1;
            long firstPostTime = -1;
            int offset = 0;
            long postCount = 0;
            // Three cases: refresh time 0 means the user was never scanned, so scan back from the
            // share limit time; a negative last time resumes a backward scan below the stored
            // point; otherwise only posts newer than the last recorded post are asked for.
            // Example: a stored last time of -999 gives untilTime 1000, and a stored 1500 gives
            // sinceTime 1501.
            if (dbuser.getShareRefreshTime() == 0) {
                sinceTime = fbPostInfo.getShareLimitTime();
            } else {
                // refresh status is enable
                if (dbuser.getShareRequestLastTime() < 0) {
                    sinceTime = fbPostInfo.getShareLimitTime();
                    untilTime = (dbuser.getShareRequestLastTime() * -1) + 1;
                } else {
                    sinceTime = dbuser.getShareRequestLastTime() + 1;
                }
            }
            // design print
            if (Common.isDesignMode()) {
                Log.d("cmsp.fbphotos.common.thread",
                        String.format(
                                "%s:userId=%s,refreshtime=%d,lastTime=%d,sinceTime=%d,untilTime=%d",
                                className, userId, dbuser.getShareRefreshTime(),
                                dbuser.getShareRequestLastTime(), sinceTime, untilTime));
            }
            // Becomes true only when an FQL lookup returns a row; every other exit from the loop
            // uses break.
            boolean finished = false;
            JSONArray jsonArray = null;
            // While reauth is true the body does nothing and the loop comes straight back here,
            // sending no request until reauth is false again.
            while (finished == false) {
                // stop when re-authorization is not possible
                if (exception != null) {
                    break;
                }
                // skip while re-authorization is running
                if (reauth == false) {
                    // Backward scans (first scan or a resumed one) page by moving untilTime down;
                    // forward scans keep sinceTime fixed and page by offset.
                    if ((dbuser.getShareRefreshTime() == 0 || dbuser.getShareRequestLastTime() < 0)) {
                        graphRequest = getPostRequestUseSince(sinceTime, untilTime);
                    } else {
                        graphRequest = getPostRequestUseUntil(offset, sinceTime);
                    }
                    // Blocks this thread for the whole network round trip.
                    graphResponse = graphRequest.executeAndWait();
                    // get new post list
                    GraphObject go = graphResponse.getGraphObject();
                    if (go != null) {
                        // If the response has no "data" property the cast yields null and length()
                        // throws, which lands in the catch below.
                        jsonArray = (JSONArray) go.getProperty("data");
                        if (jsonArray.length() != 0) {
                            // Only feeds the total in the design-mode log below.
                            postCount += (long) jsonArray.length();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                fbPostInfo post = new fbPostInfo(jsonArray.getJSONObject(i));
                                // use first post time to update db
                                if (firstPostTime == -1) {
                                    // The first post of the first non-empty page is kept; it is
                                    // saved as the request-last-time, so the next forward run asks
                                    // for posts since that time plus one.
                                    firstPostTime = post.created_time;
                                }
                                // check type is stream
                                if (post.type != 3) {
                                    if (Common.isDesignMode()) {
                                        Log.d("cmsp.fbphotos.common.thread", String.format(
                                                "%s:request stream userId=%s,postId=%s", className,
                                                userId, post.id));
                                    }
                                    String postId = post.id;
                                    Bundle fqlBundle = new Bundle();
                                    // The FQL text for this one post id comes from
                                    // FqlShareInfo.Fqls and is sent as the "q" parameter of the
                                    // fql endpoint.
                                    fqlBundle.putString("q", FqlShareInfo.Fqls
                                            .getFqlByPostId(postId));
                                    fqlRequest = new Request(Session.getActiveSession(), "fql",
                                            fqlBundle, HttpMethod.GET);
                                    fqlResponse = fqlRequest.executeAndWait();
                                    GraphObject goo = fqlResponse.getGraphObject();
                                    if (goo != null) {
                                        List<FqlShareInfo> shareList = new ArrayList<FqlShareInfo>();
                                        JSONArray jsonarray = (JSONArray) goo
                                                .getProperty("data");
                                        if (jsonarray.length() != 0) {
                                            FqlShareInfo share = new FqlShareInfo(
                                                    jsonarray.getJSONObject(0));
                                            // -- check if all loop then end this thread
                                            finished = true;
                                            if (share.mediaType != 3) {
                                                shareList.add(share);
                                                // get new share
                                                if (Common.isDesignMode()) {
                                                    Log.d("cmsp.fbphotos.common.thread",
                                                            String.format(
                                                                    "%s:last share type is %d user=%s,postId=%s,postTime=%d,loop=(%d/%d)",
                                                                    className, share.mediaType,
                                                                    userId, share.post_id,
                                                                    share.created_time, i,
                                                                    postCount));
                                                }
                                            } else {
                                                String msg = String.format(
                                                        "share type is unknown:user=%s,postId=%s",
                                                        userId, share.post_id);
                                                exceptionTool.ignoreException(app,
                                                        new DebugRequestUserSharesException(msg),
                                                        null, false);
                                            }
                                            if (Common.getDBHelper().opShare()
                                                    .InsertAndUpdate(userId, shareList).size() != 0) {
                                                shareId = share.post_id;
                                            }
                                            // -- update user current time to request next time -----
                                            Common.getDBHelper().opUser()
                                                    .UpdateShareRequestLastTime(userId,
                                                            firstPostTime);
                                            // With a refresh time written and the last time set to
                                            // firstPostTime, the next run takes the forward mode
                                            // with sinceTime = firstPostTime + 1.
                                            Common.getDBHelper().opUser()
                                                    .UpdateShareRefreshTime(userId,
                                                            app.getStartupTime());
                                            // Leaves the for loop; because finished is true the
                                            // while loop ends too and the paging step below is
                                            // skipped.
                                            break;
                                        } else {
                                            // The lookup came back empty: it is logged as an
                                            // ignored exception and the scan goes on with the next
                                            // post.
                                            String fbmsg = fbLibrary
                                                    .getMessage(fqlRequest, fqlResponse);
                                            String msg = String
                                                    .format("get stream json array is 0 user=%s,post.Id=%s,facebook.message=%s",
                                                            userId, post.id, fbmsg);
                                            exceptionTool.ignoreException(app,
                                                    new DebugRequestUserSharesException(msg), null,
                                                    false);
                                        }
                                    } else {
                                        String fbmsg = fbLibrary.getMessage(fqlRequest, fqlResponse);
                                        String msg = String
                                                .format("get stream go is null user=%s,post.Id=%s,facebook.message=%s",
                                                        userId, post.id, fbmsg);
                                        exceptionTool.ignoreException(app,
                                                new DebugRequestUserSharesException(msg), null,
                                                false);
                                    }
                                    // Cleared so that the catch block below describes the Graph
                                    // request, unless the failure happens during a lookup.
                                    fqlRequest = null;
                                    fqlResponse = null;
                                } else {
                                    // Posts of type 3 need no lookup; at indices 0, 50, 100 and
                                    // 150 of a page the thread pauses for 500 ms.
                                    if (i % 50 == 0) {
                                        Thread.sleep(500L);
                                    }
                                }
                            }
                            // not find then continue loop until find first
                            if (finished == false) {
                                // Backward mode: if the last post of the page has created_time
                                // 1000, untilTime becomes 999 and -999 is saved, so the next page
                                // ends just before that post and a restarted run resumes from
                                // there.
                                if ((dbuser.getShareRefreshTime() == 0 || dbuser
                                        .getShareRequestLastTime() < 0)) {
                                    // set current select date as refresh request time support find
                                    // more than POST_MAX_REQUEST limit data
                                    fbPostInfo post = new fbPostInfo(jsonArray.getJSONObject(jsonArray.length() - 1));
                                    untilTime = post.created_time - 1;
                                    Common.getDBHelper().opUser()
                                            .UpdateShareRequestLastTime(userId, untilTime * -1);
                                    // Mirrors the saved value on the in-memory row so the mode
                                    // checks later in this run see the negative last time.
                                    dbuser.setShareRequestLastTime(untilTime * -1);
                                } else {
                                    // Forward mode: same since bound, next 200 posts.
                                    offset += POST_MAX_REQUEST;
                                }
                            }
                        } else {
                            // mark refresh post time to now in db
                            Common.getDBHelper().opUser()
                                    .UpdateShareRefreshTime(userId, app.getStartupTime());
                            // skip find share
                            if (firstPostTime != -1) {
                                // Only written when this run saw a post; otherwise the stored last
                                // time, negative or not, is kept.
                                Common.getDBHelper().opUser()
                                        .UpdateShareRequestLastTime(userId, firstPostTime);
                            }
                            // An empty page ends the search with no shareId and no exception.
                            break;
                        }
                    } else {
                        // tryCount and reauth are inherited from FacebookThread;
                        // canReAuthorization returns null when another attempt is allowed,
                        // otherwise the exception to report.
                        tryCount++;
                        SourceException e = facebookTool.canReAuthorization(tryCount, graphRequest,
                                graphResponse, app);
                        if (e == null) {
                            reauth = true;
                            ReAuthorization auth = new ReAuthorization(className, app);
                            // reAuthFinished is the inherited callback handed to ReAuthorization;
                            // requests resume once reauth is false again.
                            auth.reauth(null, tryCount, reAuthFinished,
                                    new GraphObjectNullPointerException(graphRequest, graphResponse));
                        } else {
                            exception = e;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // fqlRequest is nulled after every lookup, so a non-null value means the failure came
            // from a lookup, and that request and response describe it best.
            Request tmpGraph = fqlRequest != null ? fqlRequest : graphRequest;
            Response tmpResp = fqlResponse != null ? fqlResponse : graphResponse;
            exception = new RequestLastSharesException(this, String.format(
                    "caller=%s,userId=%s,tag=%s,graph=%s", caller, userId, tag,
                    fbLibrary.getMessage(tmpGraph, tmpResp)), e);
        }
        try {
            if (handler != null) {
                Result result = new Result(this, userId, shareId,
                        this, tag, exception);
                android.os.Message msg = null;
                if (isInterrupted() == false) {
                    // Message what codes: 0 for success, 2 when an exception was captured, 3 when
                    // the thread was interrupted; in that case the Result still carries any
                    // exception.
                    int code = (result.getException() == null) ? 0 : 2;
                    msg = handler.obtainMessage(code, result);
                } else {
                    msg = handler.obtainMessage(3, result);
                }
                handler.sendMessage(msg);
            }
        } catch (Exception e2) {
            exceptionTool.ignoreException(app, new DebugRequestLastShareException(e2), null, false);
        }
    }

    /**
     * Builds the backward-mode page request for /userId/posts with offset 0, bounds given in Unix
     * seconds (date_format U); a bound of -1 is left out, so sinceTime x with untilTime -1 asks
     * for the newest 200 posts after x.
     */
    private Request getPostRequestUseSince(long sinceTime, long untilTime) {
        Session s = Session.getActiveSession();
        Bundle param = new Bundle();
        // select direction is specified in call function
        param.putString("fields", "id,created_time,type,status_type");
        param.putString("limit", Integer.toString(POST_MAX_REQUEST));
        // user until offset is 0
        param.putString("offset", "0");
        param.putString("date_format", "U");
        if (sinceTime != -1) {
            param.putString("since", Long.toString(sinceTime));
        }
        if (untilTime != -1) {
            param.putString("until", Long.toString(untilTime));
        }
        // design print
        if (Common.isDesignMode()) {
            Log.d("cmsp.fbphotos.common.thread",
                    String.format(
                            "%s:request posts userId=%s,sinceTime=%d,untilTime=%d,offset=%d,limit=%d",
                            className, userId, sinceTime, untilTime, 0, POST_MAX_REQUEST));
        }
        return new Request(s, "/" + userId + "/posts", param, HttpMethod.GET);
    }

    /**
     * Builds the forward-mode page request: the second argument is sent as the "since" bound
     * (run() passes sinceTime), no until bound is set, and paging moves by offset.
     */
    private Request getPostRequestUseUntil(int offset, long untilTime) {
        Session s = Session.getActiveSession();
        Bundle param = new Bundle();
        // select direction is specified in call function
        param.putString("fields", "id,created_time,type,status_type");
        param.putString("limit", Integer.toString(POST_MAX_REQUEST));
        param.putString("offset", Integer.toString(offset));
        param.putString("date_format", "U");
        if (untilTime != -1) {
            param.putString("since", Long.toString(untilTime));
        }
        // design print
        if (Common.isDesignMode()) {
            Log.d("cmsp.fbphotos.common.thread", String.format(
                    "%s:request posts userId=%s,sinceTime=%d,offset=%d,limit=%d", className,
                    userId, untilTime, offset, POST_MAX_REQUEST));
        }
        return new Request(s, "/" + userId + "/posts", param, HttpMethod.GET);
    }

/**
 * Handler payload: postId is the shareId from run() and is null when no share was stored; the
 * calling thread, tag and exception go to ResultBase.
 */
public static class Result extends ResultBase {
    final RequestLastShare outer;

    //-----------------------------------------------------------------------------------------
    // field
    //-----------------------------------------------------------------------------------------
    private String userId;
    private String postId;

    public String getUserId() {
        return userId;
    }

    public String getPostId() {
        return postId;
    }

    //-----------------------------------------------------------------------------------------
    // constructor method
    //-----------------------------------------------------------------------------------------
    public Result(RequestLastShare outer, String userId, String postId, Thread callThread, Object tag, Exception e) {
        super(callThread, tag, e);
        this.outer = outer;
        this.userId = userId;
        this.postId = postId;
    }
}

/**
 * Wraps any failure in run(); super() leaves Throwable's own message empty, so getMessage is
 * overridden to return the caller, user, tag and Facebook message text.
 */
public static class RequestLastSharesException extends Exception {
    final RequestLastShare outer;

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
    public RequestLastSharesException(RequestLastShare outer, String message) {
        super();
        this.outer = outer;
        this.message = message;
    }

    public RequestLastSharesException(RequestLastShare outer, String message, Throwable cause) {
        super();
        this.outer = outer;
        this.message = message;
        // initCause succeeds here because super() set no cause; a second call would throw
        // IllegalStateException.
        super.initCause(cause);
    }
}
}
