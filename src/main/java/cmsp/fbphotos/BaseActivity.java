/*
 * Abstract base activity that ties each screen's lifecycle to a Facebook SDK UiLifecycleHelper, an
 * ad row and debug logging. onCreate builds the helper, and onResume, onPause, onDestroy,
 * onSaveInstanceState and one onActivityResult case forward to it. onStart looks up the ad_row
 * view and refreshes its ads; onStop empties and forgets that view, so the next start looks it up
 * again. onSaveInstanceState stores the active session's token, or starts re-authorization when
 * there is no session. onActivityResult passes results to the active session and, on a cancel,
 * detaches the pending permission callback of whichever request interface the subclass implements.
 * Each lifecycle body runs inside a try/catch that reports exceptions through
 * exceptionTool.ignoreException instead of rethrowing them.
 */
package cmsp.fbphotos;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.LinearLayout;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.CommonActivity;
import cmsp.fbphotos.common.appSetting;
import cmsp.fbphotos.common.deviceTool;
import cmsp.fbphotos.common.exception.BaseActivityException;
import cmsp.fbphotos.common.exception.CommonActivityException;
import cmsp.fbphotos.common.exception.FacebookSessionIsNullException;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.facebookTool;
import cmsp.fbphotos.common.fb.library.PostLike;
import cmsp.fbphotos.common.fb.library.RequestFeed;
import cmsp.fbphotos.common.fb.library.RequestFriendList;
import cmsp.fbphotos.common.fb.task.ReAuthorization;
import cmsp.fbphotos.common.networkTool;
import cmsp.fbphotos.common.view.AlertMessageDialog;
import cmsp.fbphotos.controller.IPopupComment;
import cmsp.fbphotos.controller.IPostLike;
import cmsp.fbphotos.controller.IRequestFeed;
import cmsp.fbphotos.controller.IRequestFriendList;
import cmsp.fbphotos.controller.OnLayoutSizeChanged;
import cmsp.fbphotos.service.CommonService;
import cmsp.fbphotos.util.adTool;
import cmsp.fbphotos.view.CustomPopupWindow;
import cmsp.fbphotos.view.PopupCommentsView;

import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;

import java.util.Locale;

public abstract class BaseActivity extends CommonActivity {
    /**
     * Created in onCreate; the other lifecycle methods call it without a null check, so a failed
     * onCreate leaves it null and their calls end in their own catch blocks.
     */
    private UiLifecycleHelper uiHelper;
    /**
     * Cached ad container: null until onStart finds R.id.ad_row, and set back to null in onStop.
     */
    private LinearLayout adRow = null;
    /**
     * Built during field initialisation, with this activity, before onCreate runs; protected so
     * subclasses can reach it.
     */
    protected OnLayoutSizeChanged onLayoutSizeChanged = new OnLayoutSizeChanged(this);

    public BaseActivity(){
    }

    /**
     * Returns null outside the span from onStart to onStop, or when the layout has no ad_row view.
     */
    public LinearLayout getAdRow(){
        return this.adRow;
    }

    /**
     * Returns null before onCreate has run, or if creating the helper failed.
     */
    public UiLifecycleHelper getFacebookHelper(){
        return this.uiHelper;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            if(App().printLog()){
                Log.d("cmsp.fbphotos.main", String.format("%s:onCreate foregroundCount=%d,activitys=%s,session=%s", this.className, App().getForegroundCount(),App().getActivityList(), facebookTool.getSessionSimpleInfo()));
            }
            // Android requires window features to be requested before any content view is set, so
            // subclasses must call super.onCreate before setContentView.
            requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
            requestWindowFeature(Window.FEATURE_LEFT_ICON);

            // The application is handed to these static helpers before the Facebook helper is
            // built, so they are ready for later lifecycle calls.
            CommonService.setApplication(App());
            userSetting.setApplication(App());
            // With a null status callback, session state changes are not delivered to this
            // activity through the helper.
            uiHelper = new UiLifecycleHelper(this, null);
            uiHelper.onCreate(savedInstanceState);
        }catch (Exception e){
            exceptionTool.ignoreException(App(), new BaseActivityException(e), null, false);
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();

        try {
            if(App().printLog()){
                Log.d("cmsp.fbphotos.main", String.format("%s:onRestart foregroundCount=%d,activitys=%s,session=%s", this.className, App().getForegroundCount(),App().getActivityList(), facebookTool.getSessionSimpleInfo()));
            }
        }catch (Exception e){
            exceptionTool.ignoreException(App(), new CommonActivityException(e), null, false);
        }

    }

    @Override
    protected void onStart(){
        super.onStart();

        try {
            if(App().printLog()){
                Log.d("cmsp.fbphotos.main", String.format("%s:onStart foregroundCount=%d,activitys=%s,session=%s", this.className, App().getForegroundCount(),App().getActivityList(), facebookTool.getSessionSimpleInfo()));
            }
            // The custom spinner and left icon are installed only when the network is available,
            // and the spinner starts hidden.
            if(networkTool.isNetworkAvailable(App())){
                getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.loading_circle);
                getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS, R.layout.cmsp_common_faster_progress_large);

                setProgressBarIndeterminateVisibility(false);
            }

            // Ads are set up only when Common.getFacebook() is non-null.
            if(Common.getFacebook()!=null) {
                // The lookup runs only while the cache is empty; onStop clears it, so each start
                // finds the view in the current layout.
                if(adRow==null) {
                    adRow = (LinearLayout) findViewById(R.id.ad_row);
                }
                if (adRow != null) {
                    adTool.resetAdView(this, adRow);
                }
            }
        }catch (Exception e){
            exceptionTool.ignoreException(App(), new BaseActivityException(e), null, false);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            if(App().printLog()){
                Log.d("cmsp.fbphotos.main", String.format("%s:onResume foregroundCount=%d,activitys=%s,session=%s", this.className, App().getForegroundCount(),App().getActivityList(), facebookTool.getSessionSimpleInfo()));
            }
            // Keeps the SDK's session tracking in step with the activity's visibility.
            uiHelper.onResume();
        }catch (Exception e){
            exceptionTool.ignoreException(App(), new CommonActivityException(e), null, false);
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            if(App().printLog()){
                Log.d("cmsp.fbphotos.main", String.format("%s:onPause foregroundCount=%d,activitys=%s,session=%s", this.className, App().getForegroundCount(),App().getActivityList(), facebookTool.getSessionSimpleInfo()));
            }
            uiHelper.onPause();
        }catch (Exception e){
            exceptionTool.ignoreException(App(), new CommonActivityException(e), null, false);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

        try {
            if(App().printLog()){
                Log.d("cmsp.fbphotos.main", String.format("%s:onStop foregroundCount=%d,activitys=%s,session=%s", this.className, App().getForegroundCount(),App().getActivityList(), facebookTool.getSessionSimpleInfo()));
            }
            // Dropping the ad views and the reference while stopped means onStart must rebuild
            // both.
            if(adRow!=null) {
                adRow.removeAllViews();
                adRow=null;
            }
        }catch (Exception e){
            exceptionTool.ignoreException(App(), new BaseActivityException(e), null, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            if(App().printLog()){
                Log.d("cmsp.fbphotos.main", String.format("%s:onDestroy foregroundCount=%d,activitys=%s,session=%s", this.className, App().getForegroundCount(),App().getActivityList(), facebookTool.getSessionSimpleInfo()));
            }
            uiHelper.onDestroy();
        }catch (Exception e){
            exceptionTool.ignoreException(App(), new CommonActivityException(e), null, false);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        try {
            // Ads are rebuilt for the new configuration only while a row is cached, that is
            // between onStart and onStop.
            if(adRow!=null) {
                adTool.resetAdView(this, adRow);
            }
        }catch (Exception e){
            exceptionTool.ignoreException(App(), new BaseActivityException(e), null, false);
        }

    }

    @Override
    public void onWindowFocusChanged (boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);

        try {
            if(App().printLog()){
                Log.d("cmsp.fbphotos.main", String.format("%s:onWindowFocusChanged hasFocus=%s", this.className,Boolean.toString(hasFocus)));
            }
        }catch (Exception e){
            exceptionTool.ignoreException(App(), new BaseActivityException(e), null, false);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        try {
            // This verbose session dump depends on design mode or an emulator, not on printLog as
            // the other log lines do.
            if(Common.isDesignMode() || deviceTool.isEmulator()) {
                Log.d("cmsp.fbphotos.main", String.format(Locale.ENGLISH, "%s:onSaveInstanceState session=%s", this.className, facebookTool.getSessionInfo()));
            }
            Session session = Session.getActiveSession();
            if (session != null) {
                // Only a non-empty token is written, so an empty token never replaces the stored
                // one.
                if (session.getAccessToken()!=null && !session.getAccessToken().equals("")) {
                    appSetting.setFacebookToken(session.getAccessToken());
                }
                // The session and the helper's state go into the same bundle, so both can be
                // restored when the activity is recreated.
                Session.saveSession(session, outState);

                uiHelper.onSaveInstanceState(outState);
            } else {
                // Without an active session, re-authorization is tried only when online, when the
                // OAuth status is not 1, and when a token is stored.
                if (networkTool.isNetworkAvailable(App())) {
                    int facebookOAuthState = Common.getFacebookOAuthStatus();
                    if (facebookOAuthState != 1 && !appSetting.FacebookTokenIsEmpty()) {
                        // no active session while a token is stored: re-authorize
                        new ReAuthorization(this.className, this.App()).reauth(null, 0, null, new FacebookSessionIsNullException(""));
                    }
                }
            }
        }catch (Exception e){
            exceptionTool.ignoreException(App(), new BaseActivityException(e), null, false);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Returns before the session sees the result. For example, RESULT_OK with null data skips
        // everything below, while RESULT_CANCELED with null data still goes on.
        if(data == null && resultCode != Activity.RESULT_CANCELED){
            return;
        }
        try {
            if(Common.isDesignMode() || deviceTool.isEmulator()) {
                Log.d("cmsp.fbphotos.main", String.format("%s:onActivityResult requestCode=%d, resultCode=%d, session=%s", this.className, requestCode, resultCode, facebookTool.getSessionInfo()));
            }

            Session session = Session.getActiveSession();
            if(session!=null){
                // The session processes every result first; the branch below only cleans up after
                // cancels, and successful results need nothing more here.
                session.onActivityResult(this, requestCode, resultCode, data);
                if (resultCode == Activity.RESULT_CANCELED) {
                    // request codes: 3 create comment, 4 delete comment, 2 post like, 7 feed, 5 friend list
                    if (this instanceof IPopupComment && requestCode == 3) {
                        if(Common.isDesignMode() || deviceTool.isEmulator()) {
                            Log.d("cmsp.fbphotos.main", String.format("%s:onActivityResult cancel from create comment", this.className));
                        }
                        CustomPopupWindow customPopupWindow = ((IPopupComment) this).getCommentWindow();
                        // When no comment window is open, no callback is removed.
                        if(customPopupWindow!=null)
                            session.removeCallback(((PopupCommentsView) customPopupWindow.getControler()).requestCreatePermissions);
                    }else if (this instanceof IPopupComment && requestCode == 4) {
                        CustomPopupWindow customPopupWindow = ((IPopupComment) this).getCommentWindow();
                        if(Common.isDesignMode() || deviceTool.isEmulator()) {
                            Log.d("cmsp.fbphotos.main", String.format("%s:onActivityResult cancel from delete comment", this.className));
                        }
                        if(customPopupWindow!=null)
                            session.removeCallback(((PopupCommentsView) customPopupWindow.getControler()).requestDeletePermissions);
                    } else if (this instanceof IPostLike && requestCode == 2) {
                        if(Common.isDesignMode() || deviceTool.isEmulator()) {
                            Log.d("cmsp.fbphotos.main", String.format("%s:onActivityResult cancel from post like", this.className));
                        }
                        PostLike postLike = ((IPostLike) this).getPostLike();
                        if(postLike!=null) {
                            session.removeCallback(postLike.requestPermissions);
                        }
                    } else if (this instanceof IRequestFeed && requestCode == 7) {
                        if(Common.isDesignMode() || deviceTool.isEmulator()) {
                            Log.d("cmsp.fbphotos.main", String.format("%s:onActivityResult cancel from request feed", this.className));
                        }
                        RequestFeed requestFeed = ((IRequestFeed) this).getRequestFeed();
                        if(requestFeed!=null) {
                            session.removeCallback(requestFeed.requestPermissions);
                        }
                    }else if (this instanceof IRequestFriendList && requestCode == 5) {
                        if(Common.isDesignMode() || deviceTool.isEmulator()) {
                            Log.d("cmsp.fbphotos.main", String.format("%s:onActivityResult cancel request friend list", this.className));
                        }
                        RequestFriendList requestFriendList = ((IRequestFriendList) this).getRequestFriendList();
                        if(requestFriendList!=null) {
                            session.removeCallback(requestFriendList.requestPermissions);
                        }
                    }

                    // Every cancel except request code 6 shows the "denied" dialog, including
                    // codes that match none of the branches above. Code 6 is instead passed to
                    // uiHelper with a callback that logs the outcome and reports errors.
                    if (requestCode != 6) {
                        AlertMessageDialog.newInstance(this.getResources().getString(R.string.denied), null).show(this.getSupportFragmentManager(), AlertMessageDialog.TAG);
                    } else {
                        uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
                            @Override
                            public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
                                if (App().printLog()) {
                                    Log.d("cmsp.fbphotos.main", String.format("%s:uiHelper.onError requestCode=%d,describeContents=%d,error=%s", className, pendingCall.getRequestCode(), pendingCall.describeContents(), error.toString()));
                                }
                                // The dialog error is reported and swallowed, not rethrown, just
                                // like the lifecycle exceptions.
                                exceptionTool.ignoreException(App(), new BaseActivityException(error), null, false);
                            }

                            @Override
                            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
                                if (App().printLog()) {
                                    Log.d("cmsp.fbphotos.main", String.format("%s:uiHelper.onComplete requestCode=%d, describeContents=%d", className, pendingCall.getRequestCode(), pendingCall.describeContents()));
                                }
                            }
                        });
                    }
                }
            }
        }catch (Exception e){
            exceptionTool.ignoreException(App(), new BaseActivityException(e), null, false);
        }
    }

    @Override
    public appMain App(){
        // The cast requires the manifest's application class to be appMain; any other class throws
        // ClassCastException here.
        return ((appMain)this.getApplication());
    }

    public void resetAdView(){
        // Passes the current cached row unchanged, which is null before onStart, after onStop, or
        // when the layout has no ad_row view.
        adTool.resetAdView(this, this.adRow);
    }
}
