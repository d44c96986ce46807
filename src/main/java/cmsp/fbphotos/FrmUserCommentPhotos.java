/*
 * Shows, in a grid, the photos that the local database links to one selected user's comments, and
 * keeps that list growing while the user's comments are fetched in the background. onCreate and
 * onRestart build the views and reload the user record. onStart then attaches the listeners, loads
 * the first page into photoInfos, scrolls to the last viewed photo, posts a title update and
 * starts the background request. onStop detaches the listeners and frees threads, tasks and
 * images. Helper classes created with this activity reach its grid, list, flags and popups through
 * the interface getters, and loadInfos guards photoInfos by synchronizing on it.
 */
package cmsp.fbphotos;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import cmsp.fbphotos.adapter.PhotoListItemAdapter;
import cmsp.fbphotos.adapter.adPhotoListItem;
import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.ExceptionHandler.LoadImageExceptionHandler;
import cmsp.fbphotos.common.ExceptionHandler.RequestImageExceptionHandler;
import cmsp.fbphotos.common.ImageTool;
import cmsp.fbphotos.common.exception.CreateDatabaseException;
import cmsp.fbphotos.common.exception.UpgradeDatabaseException;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.fb.library.PostLike;
import cmsp.fbphotos.common.fb.library.RequestUserCommentPhotos;
import cmsp.fbphotos.common.fb.library.fbLibrary;
import cmsp.fbphotos.common.fb.task.Photos.RequestPhotoIdTask;
import cmsp.fbphotos.common.fb.task.UserComments.RequestPhotosUserAfterCommentTask;
import cmsp.fbphotos.common.thread.CustomThread;
import cmsp.fbphotos.common.view.CustomLinearLayout;
import cmsp.fbphotos.common.view.IAdapter;
import cmsp.fbphotos.controller.DrawListImage;
import cmsp.fbphotos.controller.IActivityRefreshCommentInfo;
import cmsp.fbphotos.controller.IActivityRefreshLikeInfo;
import cmsp.fbphotos.controller.IDrawListImageSource;
import cmsp.fbphotos.controller.IPopupComment;
import cmsp.fbphotos.controller.IPopupDescription;
import cmsp.fbphotos.controller.IPopupLike;
import cmsp.fbphotos.controller.IPostLike;
import cmsp.fbphotos.controller.OnGridItemSelectedListener;
import cmsp.fbphotos.controller.OnGridScrollListener;
import cmsp.fbphotos.controller.PopupCommentsCallback;
import cmsp.fbphotos.controller.PopupDescriptionCallback;
import cmsp.fbphotos.controller.PopupLikesCallback;
import cmsp.fbphotos.controller.PostLikeCallback;
import cmsp.fbphotos.controller.RequestListImageHandler;
import cmsp.fbphotos.db.dbUser;
import cmsp.fbphotos.exception.FrmUserCommentPhotosException;
import cmsp.fbphotos.util.UiTool;
import cmsp.fbphotos.util.UnitTool;
import cmsp.fbphotos.view.CustomPopupWindow;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The implemented interfaces let the listener, callback and image-drawing helpers read and change
 * this activity's state without holding its fields directly.
 */
public class FrmUserCommentPhotos extends BaseActivity implements IActivityRefreshCommentInfo, IActivityRefreshLikeInfo,
        IDrawListImageSource, IPopupComment, IPopupDescription, IPopupLike, IPostLike {

    /* -- MEMBER -- */
    GridView gView;
    /**
     * Grid of menu entries shown inside menuLayout, which the MENU key toggles.
     */
    private GridView gvMenu;
    PhotoListItemAdapter photoAdapter;
    /**
     * Must stay parallel to menuTextIds, because the menu adapter is built from both arrays and
     * the click handler reads menuImageIds by the clicked position.
     */
    int[] menuImageIds = new int[]
    {
            R.drawable.icon_menu_order
    };
    private int[] menuTextIds = new int[]
    {
            R.string.order
    };
    CustomLinearLayout mainLayout = null;
    LinearLayout menuLayout = null;
    dbUser dbuser = null;
    /**
     * Facebook tasks started for this screen, cancelled and cleared in releaseResource.
     */
    List<AsyncTask<?, ?, ?>> fbTasks = new ArrayList<AsyncTask<?, ?, ?>>();
    /**
     * Image-loading threads handed out through getImageTasks; releaseResource removes them all and
     * empties the list.
     */
    List<CustomThread> imgTasks = new ArrayList<CustomThread>();
    /**
     * Created lazily in attachEvents and set to null in removeEvents, so getRequesListImageHandler
     * returns null between onStop and the next onStart.
     */
    private RequestListImageHandler requestMessage = null;
    boolean isEOF = false;
    private boolean init = false;
    /**
     * DrawListImage runnable shared by the selection listener, the scroll listener and
     * notifyDataChangedAndDrawImage; it is recreated after each removeEvents.
     */
    Runnable drawImage = null;
    /**
     * Set from the user record in setBackgroundTaskNotify; loadInfos uses it to choose the
     * trailing placeholder's status.
     */
    boolean requestPhotoFinished = false;
    /**
     * Backs the adapter directly and also serves as the lock for loadInfos; when not empty, its
     * last element is a status placeholder rather than a photo.
     */
    List<adPhotoListItem> photoInfos = new ArrayList<adPhotoListItem>();
    /**
     * True only while loadInfos holds the lock on photoInfos.
     */
    Boolean lockWhenloadInfos = false;

    /**
     * Popup windows reached through the getters; this class never creates them.
     */
    CustomPopupWindow popComments = null;
    CustomPopupWindow popLikes = null;
    CustomPopupWindow popText = null;
    PostLike postLike = null;

    /**
     * Callbacks built in attachEvents only when null and dropped in removeEvents.
     */
    PostLikeCallback postLikeCallback = null;
    PopupCommentsCallback popupCommentsCallback = null;
    PopupDescriptionCallback popupDescriptionCallback = null;
    PopupLikesCallback popupLikesCallback = null;

    private OnGridItemSelectedListener onGridItemSelectedListener = null;
    private OnGridScrollListener onGridScrollListener = null;

    /* -- EVENT -- */
    private AdapterView.OnItemClickListener menuItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The menu is hidden before the chosen action runs, so a dialog opened by the action
            // is not covered by it.
            menuLayout.setVisibility(View.GONE);
            // The switch uses the image id at the clicked position, not the position itself, so an
            // entry is recognized wherever it sits in the arrays.
            switch (menuImageIds[position])
            {
            case R.drawable.icon_menu_order:
                try
                {
                    selectOrder();
                }
                catch (Exception e)
                {
                    // Errors are logged and swallowed, so the menu click never crashes the
                    // activity; most handlers in this class follow the same pattern.
                    exceptionTool.ignoreException(App(), new FrmUserCommentPhotosException(e), null, false);
                }
                break;
            }

        }
    };

    /**
     * Grid, adapter and request handlers live in separate classes that receive this activity and
     * work through its package fields and interface methods.
     */
    private AdapterView.OnItemClickListener gridOnItemClickListener = new FrmUserCommentPhotosGridOnItemClickListener(this);

    private AdapterView.OnItemLongClickListener gridOnItemLongClickListener = new FrmUserCommentPhotosGridOnItemLongClickListener(this);

    private PhotoListItemAdapter.IEvents adapterEvents = new FrmUserCommentPhotosAdapterEvents(this);

    private RequestListImageHandler.IEvents requestListImageHandler = new FrmUserCommentPhotosRequestListImageHandler(this);

    private DrawListImage.IEvents requestImage = new FrmUserCommentPhotosRequestImage(this);

    RequestPhotoIdTask.IRequestPhotoId requestPhotoId = new FrmUserCommentPhotosRequestPhotoId(this);

    private RequestUserCommentPhotos.IReceiveNotify receiveUserCommentPhotosNotify = new FrmUserCommentPhotosReceiveUserCommentPhotosNotify(this);

    RequestPhotosUserAfterCommentTask.IRequestPhotosUserAfterComments requestAfterComments = new FrmUserCommentPhotosRequestAfterComments(this);

    /**
     * The value -1 means not yet measured; setTitleInfo recomputes it while it is -1 or 0.
     */
    int pageItemCount = -1;
    /**
     * Total number of photos, read from the database together with pageItemCount and cached until
     * pageItemCount is nonzero.
     */
    int photoCount = -1;
    Runnable setTitleInfo = new Runnable() {
        @Override
        public void run() {
            try {
                // Measuring only works after the grid has laid out its children; if nothing is
                // visible yet the result is 0, and the next run measures again.
                if (pageItemCount == -1 || pageItemCount == 0) {
                    // This is the span between the first and last visible positions; for example,
                    // positions 0 to 14 give 14.
                    pageItemCount = gView.getLastVisiblePosition() - gView.getFirstVisiblePosition();
                    // The span is rounded down to whole rows: 14 with 4 columns gives floor(3.5) =
                    // 3 rows, which makes 12 items per page.
                    pageItemCount = (int) Math.floor((double) pageItemCount / photoAdapter.getGridCols()) * photoAdapter.getGridCols();
                    // The size of this query result becomes the photo total shown in the title.
                    photoCount = Common.getDBHelper().opPhotoUserComment()
                            .getPhotoUserComment(dbuser.getId(), null, 0, -1).size();
                }

                String name = null;
                // When the selected user is the logged-in user, the title uses the generic friend
                // string instead of a name.
                if (dbuser.getId().equals(Common.getFacebook().getLoginUser().getId())){
                    name = String.format(getResources().getString(R.string.user_after_comments_title),
                            getResources().getString(R.string.friend));
                }
                else
                {
                    // The first name is used unless it is null or empty, in which case the full
                    // name is used; onCreate and selectOrder apply the same rule.
                    name = (dbuser.getFirstName() != null &&
                            !dbuser.getFirstName().equals("")) ?
                            dbuser.getFirstName() : dbuser.getName();
                    name = String.format(getResources().getString(R.string.user_after_comments_title),
                            name);
                }

                // The last visible position decides which page is reported.
                int sIndex = gView.getLastVisiblePosition();

                // Page count is floor(photoCount / pageItemCount); for 50 photos and 12 per page
                // this is 4. A zero divisor gives Infinity or NaN here, and the check below then
                // suppresses the paged format.
                int page = (int) Math.floor((double) photoCount / pageItemCount);
                // When the last visible item is the last photo, the final page is reported;
                // otherwise the page is floor((sIndex + 1) / pageItemCount), so sIndex 23 with 12
                // per page gives 2.
                int curPage = (sIndex + 1 == photoCount) ? page :
                        (int) Math.floor((double) (sIndex + 1) / pageItemCount);

                // The page suffix appears only when there are at least 2 pages, giving a title
                // such as "Name(50):2/4"; otherwise only the total is appended.
                name = (page >= 2 && pageItemCount != 0) ?
                        String.format("%s(%d):%d/%d", name, photoCount, curPage, page) :
                        String.format("%s(%d)", name, photoCount);
                FrmUserCommentPhotos.this.getWindow().setTitle(name);
            }
            catch (Exception e)
            {
                exceptionTool.ignoreException(App(), new FrmUserCommentPhotosException(e), null, false);
            }
        }
    };

    Runnable notifyDataChanged = new Runnable()
    {
        @Override
        public void run()
        {
            photoAdapter.notifyDataSetChanged();
        }
    };

    /**
     * The adapter is refreshed before drawImage is posted, so images are drawn into the rebuilt
     * item views; releaseResource removes any pending run of this runnable.
     */
    Runnable notifyDataChangedAndDrawImage = new Runnable()
    {
        @Override
        public void run()
        {
            photoAdapter.notifyDataSetChanged();
            gView.post(drawImage);
        }
    };

    /* -- PROPERTY -- */
    @Override
    public BaseActivity getActivity()
    {
        return this;
    }

    @Override
    public AdapterView<?> getAdapterView()
    {
        return gView;
    }

    @Override
    public List<CustomThread> getImageTasks()
    {
        return imgTasks;
    }

    @Override
    public RequestListImageHandler getRequesListImageHandler()
    {
        return requestMessage;
    }

    @Override
    public List<adPhotoListItem> getDataInfos()
    {
        return photoInfos;
    }

    @Override
    public IAdapter getAdapter()
    {
        return photoAdapter;
    }

    @Override
    public CustomPopupWindow getLikeView()
    {
        return popLikes;
    }

    @Override
    public CustomPopupWindow getCommentWindow()
    {
        return popComments;
    }

    @Override
    public CustomPopupWindow getDescriptionView()
    {
        return popText;
    }

    @Override
    public PostLike getPostLike()
    {
        return postLike;
    }

    @Override
    public void setPostLike(PostLike like)
    {
        postLike = like;
    }

    /* -- FUNCTION -- */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.album_photos);
        try
        {
            initViews();
            initDatas();

            // 需要向facebook取留言資訊時，顯示進度訊息.
            if (dbuser.getMustRequestMyComments())
            {
                // The spinner and progress message appear only when the user record says this
                // user's comments must still be fetched from Facebook.
                setProgressBarIndeterminateVisibility(true);
                String userName = (dbuser.getFirstName() != null &&
                        !dbuser.getFirstName().equals("")) ?
                        dbuser.getFirstName() : dbuser.getName();
                showMessageProgress(String.format(getString(R.string.request_user_comments_with_me),
                        userName), null);
            }
        }
        catch (Exception e)
        {
            exceptionTool.ignoreException(App(), new FrmUserCommentPhotosException(e), null, false);
        }
    }

    /**
     * onStop cleared the photo list and dropped the helpers, so a restart rebuilds the layout and
     * reloads the user before onStart reattaches the listeners and reloads the data.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        try
        {
            setContentView(R.layout.album_photos);
            initViews();
            initDatas();
        }
        catch (Exception e)
        {
            exceptionTool.ignoreException(App(), new FrmUserCommentPhotosException(e), null, false);
        }
    }

    @Override
    protected void initViews()
    {
        // Must run before initDatas, which uses gvMenu and gView.
        mainLayout = (CustomLinearLayout) findViewById(R.id.having_photos_main_layout);
        gView = (GridView) findViewById(R.id.gvList);
        menuLayout = (LinearLayout) findViewById(R.id.menuLayout);
        menuLayout.setVisibility(View.GONE);
        gvMenu = (GridView) findViewById(R.id.gridview_menu);
        // Blocking descendant focus lets the grid items themselves receive clicks and selection,
        // instead of focusable children inside the cells.
        gView.setDescendantFocusability(GridView.FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * Resets the paging flags and loads the user record whose id userSetting currently holds as
     * the selected comment user.
     */
    @Override
    protected void initDatas() throws CreateDatabaseException, UpgradeDatabaseException
    {
        isEOF = false;
        init = false;
        requestPhotoFinished = false;
        dbuser = Common.getDBHelper().opUser().getRow(userSetting.getSelectCommentUserId());

        // menu
        gvMenu.setAdapter(UiTool.getMenuAdapter(App(), menuImageIds, menuTextIds));
        // gridview
        photoAdapter = new PhotoListItemAdapter(photoInfos, gView, App()).setEvents(adapterEvents).setLastViewPhotoId(
                dbuser.getLastViewCommentPhotoId());
        // The adapter wraps photoInfos itself, so list changes show only after
        // notifyDataSetChanged; the column count comes from the adapter, and changeOrientation
        // applies it again.
        gView.setAdapter(photoAdapter);
        gView.setNumColumns(photoAdapter.getGridCols());
    }

    /**
     * Each helper is created only when null, so repeated calls reuse existing objects. drawImage
     * must exist before the selection and scroll listeners that are built from it.
     */
    private void attachEvents()
    {
        if (requestMessage == null)
        {
            requestMessage = new RequestListImageHandler(this, requestListImageHandler);
        }

        if (drawImage == null)
        {
            drawImage = new DrawListImage(this, requestImage,
                    UnitTool.getPhotoIconSize(App(), getDisplayMetrics()));
        }

        if (onGridItemSelectedListener == null)
        {
            onGridItemSelectedListener = new OnGridItemSelectedListener(drawImage);
        }

        if (onGridScrollListener == null)
        {
            onGridScrollListener = new OnGridScrollListener(App(), this, drawImage, setTitleInfo, null);
        }

        if (popupLikesCallback == null)
            popupLikesCallback = new PopupLikesCallback(this);

        if (popupDescriptionCallback == null)
            popupDescriptionCallback = new PopupDescriptionCallback(this);

        if (popupCommentsCallback == null)
            popupCommentsCallback = new PopupCommentsCallback(this);

        if (postLikeCallback == null)
            postLikeCallback = new PostLikeCallback(this);

        gView.setOnItemClickListener(gridOnItemClickListener);
        gView.setOnScrollListener(onGridScrollListener);
        gView.setOnItemLongClickListener(gridOnItemLongClickListener);
        gView.setOnItemSelectedListener(onGridItemSelectedListener);
        gvMenu.setOnItemClickListener(menuItemClickListener);

        // Layout size changes are reported to onLayoutSizeChanged, which the base activity
        // supplies.
        mainLayout.setOnSizeChangedNotify(onLayoutSizeChanged);
    }

    /**
     * Clears the grid and menu listeners and drops the helper objects, so the next attachEvents
     * builds fresh ones bound to the current state.
     */
    private void removeEvents()
    {
        // thread notify;
        requestMessage = null;

        // listener
        gView.setOnItemClickListener(null);
        gView.setOnScrollListener(null);
        gView.setOnItemLongClickListener(null);
        gvMenu.setOnItemClickListener(null);

        // listener
        postLikeCallback = null;
        popupCommentsCallback = null;
        popupLikesCallback = null;
        popupDescriptionCallback = null;
        onGridItemSelectedListener = null;
        onGridScrollListener = null;
        requestMessage = null;
        drawImage = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            attachEvents();
            // The first 25 records are loaded from index 0; later pages are requested by the
            // scroll helpers through loadInfos.
            loadInfos(0, 25);
            // Scrolling to the last viewed photo must follow loading, because it searches
            // photoInfos for that id.
            cmsp.fbphotos.adapter.PackageUtil.moveToSelectedId(photoInfos, dbuser.getLastViewCommentPhotoId(), gView);
            // The title update is posted rather than called, so it runs after layout, when the
            // visible positions are known.
            mainLayout.post(setTitleInfo);

            // The background request starts last, after the list and the listeners it notifies are
            // in place.
            setBackgroundTaskNotify();
        } catch (Exception e) {
            exceptionTool.ignoreException(App(), new FrmUserCommentPhotosException(e), null, false);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        try
        {
            // The selected user id is cleared only when the activity is really finishing, not when
            // it is merely paused.
            if (this.isFinishing())
            {
                userSetting.setSelectCommentUserId(null);
            }
        }
        catch (Exception e)
        {
            exceptionTool.ignoreException(App(), new FrmUserCommentPhotosException(e), null, false);
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        try
        {
            // Listeners are dropped before resources are released, so no callback reaches the
            // emptied list or stopped tasks.
            removeEvents();
            releaseResource();
            setProgressBarIndeterminateVisibility(false);
        }
        catch (Exception e)
        {
            exceptionTool.ignoreException(App(), new FrmUserCommentPhotosException(e), null, false);
        }
    }

    @Override
    protected void changeOrientation()
    {
        try
        {
            // Cell size and column count are recalculated for the new width, then the grid scrolls
            // back to the last viewed photo.
            photoAdapter.setCellSize();
            gView.setNumColumns(photoAdapter.getGridCols());
            mainLayout.requestLayout();
            cmsp.fbphotos.adapter.PackageUtil.moveToSelectedId(photoInfos, dbuser.getLastViewCommentPhotoId(), gView);
        }
        catch (Exception e)
        {
            exceptionTool.ignoreException(App(), new FrmUserCommentPhotosException(e), null, false);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        try
        {
            // Tells the application object to stop delivering task callbacks once this activity is
            // destroyed.
            App().stopTaskCallback();
        }
        catch (Exception e)
        {
            exceptionTool.ignoreException(App(), new FrmUserCommentPhotosException(e), null, false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result = true;
        // Back first closes an open menu and consumes the key; only when the menu is hidden does
        // it fall through to the default behaviour.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
        {
            try
            {
                if (menuLayout.getVisibility() == View.VISIBLE)
                {
                    menuLayout.setVisibility(View.GONE);
                    return true;
                }
            }
            catch (Exception e)
            {
                exceptionTool.ignoreException(App(), new FrmUserCommentPhotosException(e), null, false);
            }

            return super.onKeyDown(keyCode, event);
        }
        else if ((keyCode == KeyEvent.KEYCODE_MENU) && (event.getRepeatCount() == 0))
        {
            if (menuLayout.getVisibility() == View.VISIBLE)
            {
                menuLayout.setVisibility(View.GONE);
            }
            else
            {
                menuLayout.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    /**
     * Shows a single-choice dialog of the three sort orders, with the first one naming the
     * selected user.
     */
    final void selectOrder()
    {
        String name = (dbuser.getFirstName() != null &&
                !dbuser.getFirstName().equals("")) ?
                dbuser.getFirstName() : dbuser.getName();
        CharSequence[] items = new CharSequence[]
        {
                String.format(getResources().getString(R.string.order_by_other_comment), name),
                getResources().getString(R.string.order_by_comment_id),
                getResources().getString(R.string.order_by_created_date)
        };

        int checked = 0;
        // Maps the stored order setting to a dialog index: setting 1 selects item 2, setting 2
        // selects item 1, and any other value selects item 0.
        switch (userSetting.getUserCommentPhotoOrderBy())
        {
        case 1:
            checked = 2;
            break;
        case 2:
            checked = 1;
            break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The listener receives the initially checked index, so it can compare it with the user's
        // pick.
        builder.setSingleChoiceItems(items, checked, new FrmUserCommentPhotosOrderSelected(this, checked));

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The id is not used; the whole grid is redrawn.
     */
    @Override
    public void drawCommentInfo(String id)
    {
        photoAdapter.notifyDataSetChanged();
    }

    @Override
    public void drawLikeInfo(String id)
    {
        photoAdapter.notifyDataSetChanged();
    }

    /**
     * Registers this activity for notifications from the application's comment-photo request, then
     * gathers user ids on a worker thread and hands them to that request.
     */
    private void setBackgroundTaskNotify() throws CreateDatabaseException, UpgradeDatabaseException
    {
        App().getRequestUserCommentPhotos().setCallback(receiveUserCommentPhotosNotify);

        // Chooses the id source: friends known locally for the logged-in user, or mutual friends
        // fetched from Facebook for anyone else.
        final boolean isMe = dbuser.getId().equals(Common.getFacebook().getLoginUser().getId());
        // 共同朋友要連網取得, 不可在UI thread執行
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Runs off the UI thread because requestMutualFriends blocks on a network
                    // call.
                    final List<String> userIds = isMe ? getRequestMyFriendIds() : getRequestUserFriendIds();
                    mainLayout.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The ids are handed over on the UI thread by posting to mainLayout.
                            App().getRequestUserCommentPhotos().addCheckUsers(dbuser.getId(), userIds);
                        }
                    });
                }
                catch (Exception e)
                {
                    exceptionTool.ignoreException(App(), new FrmUserCommentPhotosException(e), null, false);
                }
            }
        }).start();
        // Set at once from the user record, without waiting for the worker thread.
        requestPhotoFinished = !dbuser.getMustRequestMyComments();
    }

    /**
     * Under the photoInfos lock, removes the trailing placeholder unless its status is 1,
     * refreshes the list from the database, and then appends a new placeholder.
     */
    @Override
    public boolean loadInfos(int beginIndex, int getDataNumber) throws CreateDatabaseException, UpgradeDatabaseException
    {
        synchronized (photoInfos)
        {
            lockWhenloadInfos = true;

            // A list that is still empty has no placeholder to remove.
            if (photoInfos.size() != 0)
            {
                if (photoInfos.get(photoInfos.size() - 1).getStatus() != 1)
                {
                    photoInfos.remove(photoInfos.size() - 1);
                }
            }

            boolean result = UiTool.refreshUserCommentsPhotoInfos(App(), photoInfos, dbuser, beginIndex, getDataNumber,
                    userSetting.getUserCommentPhotoOrderBy());

            // The placeholder has status 3 when the refresh returned true and the Facebook request
            // is finished, and status 2 otherwise; for example, 25 loaded photos become 26 items.
            // An empty result gets no placeholder.
            if (photoInfos.size() != 0)
            {
                adPhotoListItem info = (result && requestPhotoFinished) ?
                        new adPhotoListItem(3) :
                        new adPhotoListItem(2);
                photoInfos.add(info);
            }

            lockWhenloadInfos = false;
            return result;
        }
    }

    /**
     * Builds the id list: the logged-in user first, then the ids stored for that user's commented
     * photos, then every stored user id not already present. Only the last source is checked
     * against the list.
     */
    private List<String> getRequestMyFriendIds() throws CreateDatabaseException, UpgradeDatabaseException
    {
        List<String> ret = new ArrayList<String>();

        ret.add(Common.getFacebook().getLoginUser().getId());
        ret.addAll(Common.getDBHelper().opPhotoUserComment().getPhotoUserIds(
                Common.getFacebook().getLoginUser().getId()));
        List<String> ids = Common.getDBHelper().opUser().getAllUserIds(null);
        for (String id : ids)
        {
            if (!ret.contains(id))
                ret.add(id);
        }

        return ret;
    }

    /**
     * Same order as getRequestMyFriendIds, but for the selected user, with mutual friends fetched
     * from Facebook in place of all stored users.
     */
    private List<String> getRequestUserFriendIds() throws CreateDatabaseException, UpgradeDatabaseException
    {
        List<String> ret = new ArrayList<String>();
        String userId = dbuser.getId();

        ret.add(Common.getFacebook().getLoginUser().getId());
        ret.addAll(Common.getDBHelper().opPhotoUserComment().getPhotoUserIds(userId));
        List<String> ids = requestMutualFriends(userId);
        for (String id : ids)
        {
            if (!ret.contains(id))
                ret.add(id);
        }

        return ret;
    }

    /**
     * Runs a blocking Graph API GET on /me/mutualfriends/{userId} asking only for ids, with limit
     * 9999 and offset 0, so it must not run on the UI thread.
     */
    private List<String> requestMutualFriends(String userId)
    {
        List<String> ids = null;
        Response response = null;

        Session session = Session.getActiveSession();
        Bundle tmp = new Bundle();
        tmp.putString("fields", "id");
        tmp.putString("limit", Integer.toString(9999));
        tmp.putString("offset", Integer.toString(0));
        Request request = new Request(session, "/me/mutualfriends/" + userId,
                tmp, HttpMethod.GET);

        // ids is given a new list before the request runs, so the loop ends after one pass. A null
        // graph object yields an empty list.
        while (ids == null)
        {
            try
            {
                ids = new ArrayList<String>();
                response = request.executeAndWait();

                GraphObject go = response.getGraphObject();
                if (go != null)
                {
                    JSONArray data = (JSONArray) go.getProperty("data");
                    for (int i = 0; i < data.length(); i++)
                    {
                        ids.add(data.getJSONObject(i).getString("id"));
                    }
                }
            }
            catch (JSONException e)
            {
                // A JSON parse error is logged and the ids read so far are returned.
                exceptionTool.ignoreException(App(), new FrmUserCommentPhotosException(e),
                        fbLibrary.getMessage(request, response), false);
            }
            catch (Exception e)
            {
                // Any other error is logged with the request details and rethrown, which ends the
                // worker thread's attempt.
                exceptionTool.ignoreException(App(), new FrmUserCommentPhotosException(e),
                        fbLibrary.getMessage(request, response), false);

                throw e;
            }
        }

        return ids;
    }

    /**
     * Cancels pending posts first, then stops the threads and tasks, frees the image data, clears
     * the list and notifies the adapter, so the grid never shows items that no longer exist.
     */
    final void releaseResource()
    {
        gView.removeCallbacks(drawImage);
        gView.removeCallbacks(notifyDataChangedAndDrawImage);
        mainLayout.removeCallbacks(setTitleInfo);

        Common.System.removeAllThreads(imgTasks);
        imgTasks.clear();
        Common.System.removeAllTasks(fbTasks);
        fbTasks.clear();

        ImageTool.releaseImage(photoInfos);
        photoInfos.clear();
        photoAdapter.notifyDataSetChanged();
    }

    /**
     * Saves the viewed photo id to the database and to the in-memory record, which onStart and
     * changeOrientation use to scroll to it; it also clears the selected album and sets the
     * selected photo.
     */
    final void updateSelectInfo(String photoId) throws CreateDatabaseException, UpgradeDatabaseException
    {
        Common.getDBHelper().opUser().UpdateViewCommentPhotoId(dbuser.getId(), photoId);
        dbuser.setLastViewCommentPhotoId(photoId);
        userSetting.setSelectAlbumId(null);
        userSetting.setSelectPhotoId(photoId);
    }

    @Override
    public RequestImageExceptionHandler getRequestImageExceptionHandler()
    {
        return App().getRequestImageExceptionHandler();
    }

    @Override
    public LoadImageExceptionHandler getLoadImageExceptionHandler()
    {
        return App().getLoadImageExceptionHandler();
    }

    /**
     * Both calls pass straight to the application object, which pauses and resumes Facebook
     * requests.
     */
    @Override
    public void pauseRequestFacebook()
    {
        App().pauseRequestFacebook();
    }

    @Override
    public void resumeRequestFacebook()
    {
        App().resumeRequestFacebook();
    }

    /**
     * init is reset in initDatas and otherwise changed only through setInit by the helper classes.
     */
    @Override
    public boolean getInit()
    {
        return init;
    }

    @Override
    public void setInit(boolean value)
    {
        init = value;
    }

    @Override
    public boolean getIsEOF()
    {
        return isEOF;
    }

    @Override
    public void setIsEOF(boolean value)
    {
        isEOF = value;
    }

    /**
     * Reports the flag set in setBackgroundTaskNotify that loadInfos also uses for the placeholder
     * status.
     */
    @Override
    public boolean requestFacebookFinished()
    {
        return requestPhotoFinished;
    }
}
