/*
 * Shows the photos of the album selected in user settings as a grid. The grid is backed by one
 * shared list of photo items, filled from the local database in pages and refreshed as background
 * requests deliver album photos, comments and likes. onCreate builds views and data, shows a
 * loading message when the database holds no photo count for the album, and starts a task that
 * requests comments and likes. onStart wires the listeners, loads the first 25 items, scrolls to
 * the last viewed photo and registers the album for background checking; onStop tears that state
 * down again. Taps inside a cell open popups for comments, likes or the photo name.
 */
package cmsp.fbphotos;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import cmsp.fbphotos.adapter.PackageUtil;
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
import cmsp.fbphotos.common.fb.library.RequestAlbumPhotos;
import cmsp.fbphotos.common.fb.task.Photos.RequestAlbumPhotosCommentsAndLikesTask;
import cmsp.fbphotos.common.fb.task.Photos.RequestPhotoIdTask;
import cmsp.fbphotos.common.thread.CustomThread;
import cmsp.fbphotos.common.view.AlertMessageDialog;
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
import cmsp.fbphotos.controller.PostLikeSource;
import cmsp.fbphotos.controller.RequestListImageHandler;
import cmsp.fbphotos.db.dbAlbum;
import cmsp.fbphotos.db.dbCountTimeInfo;
import cmsp.fbphotos.db.dbHelper;
import cmsp.fbphotos.db.dbUser;
import cmsp.fbphotos.exception.FrmAlbumPhotosException;
import cmsp.fbphotos.util.UiTool;
import cmsp.fbphotos.util.UnitTool;
import cmsp.fbphotos.view.CustomPopupWindow;
import cmsp.fbphotos.view.PhotoListItemView;
import cmsp.fbphotos.view.PopupCommentsView;
import cmsp.fbphotos.view.PopupDescriptionView;
import cmsp.fbphotos.view.PopupLikesView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the callback interfaces used by the image drawer, popups and like poster; the getters
 * near the end expose the grid, adapter, item list, task lists and popups to those collaborators.
 */
public class FrmAlbumPhotos extends BaseActivity implements IActivityRefreshCommentInfo, IActivityRefreshLikeInfo, IDrawListImageSource, IPopupComment, IPopupDescription, IPopupLike, IPostLike
{
  /**
   * Album row loaded by initDatas from the selected album id. When it is null, onCreate shows an
   * invalid-album alert, and onStart and onStop skip their work.
   */
  dbAlbum dbalbum;
  dbUser dbuser;
  GridView gView;
  private GridView gvMenu;

  int[] menuImageIds = new int[] { R.drawable.ic_order };
  private int[] menuTextIds = new int[] { R.string.str_album_photo_order };

  CustomLinearLayout mainLayout = null;
  PhotoListItemAdapter photoAdapter;
  LinearLayout menuLayout = null;

  /**
   * Background tasks started for this screen; onCreate adds to it while holding its lock, and
   * releaseResource passes it to Common.System.removeAllTasks on stop.
   */
  List<AsyncTask<?, ?, ?>> fbTasks = new ArrayList();
  List<CustomThread> imgTasks = new ArrayList();

  Runnable drawImage = null;

  private RequestListImageHandler requestMessage = null;

  /**
   * Flags read and written by collaborators through getIsEOF/setIsEOF and getInit/setInit;
   * initDatas resets both to false.
   */
  boolean isEOF = false;
  /**
   * Reset to false by initDatas and setBackgroundTaskNotify; loadInfos reads it to pick the
   * trailing marker item, and requestFacebookFinished exposes it.
   */
  boolean requestPhotoFinished = false;
  /**
   * Item list shared with the adapter; loadInfos locks on it while rebuilding, and releaseResource
   * frees its images and then empties it.
   */
  List<adPhotoListItem> photoInfos = new ArrayList();

  /**
   * Set true for the duration of the loadInfos body and back to false just before it returns.
   */
  Boolean lockWhenloadInfos = Boolean.valueOf(false);

  /**
   * Photo count and time for the album read in onCreate; a null result or a zero count makes
   * onCreate show the loading message.
   */
  private dbCountTimeInfo pCountInfo = null;

  /**
   * Most recently opened popups, kept so the getters can hand them to the popup callbacks.
   */
  CustomPopupWindow popLikes = null;
  CustomPopupWindow popComments = null;
  CustomPopupWindow popText = null;

  /**
   * Created when a like is posted directly from a cell; setPostLike lets other code replace it.
   */
  PostLike postLike = null;

  boolean init = false;

  PostLikeCallback postLikeCallback = null;
  PopupCommentsCallback popupCommentsCallback = null;
  PopupDescriptionCallback popupDescriptionCallback = null;
  PopupLikesCallback popupLikesCallback = null;

  private OnGridItemSelectedListener onGridItemSelectedListener = null;
  private OnGridScrollListener onGridScrollListener = null;

  /**
   * Handlers for taps inside a grid cell. Each path that opens a popup first records the photo as
   * last viewed, and all three report exceptions through exceptionTool.ignoreException instead of
   * letting them propagate.
   */
  private PhotoListItemAdapter.IEvents adapterEvents = new PhotoListItemAdapter.IEvents()
  {
    public void onViewComment(PhotoListItemView sender) {
      try {
        adPhotoListItem photo = sender.getPhoto();

        FrmAlbumPhotos.this.updateSelectInfo(photo.getId());

        // The returned window replaces popComments, so getCommentWindow always gives the latest
        // one.
        FrmAlbumPhotos.this.popComments = new PopupCommentsView(FrmAlbumPhotos.this.App(), FrmAlbumPhotos.this.mainLayout, FrmAlbumPhotos.this.getDisplayMetrics(), FrmAlbumPhotos.this.popupCommentsCallback)
          .showWindow(photo.getId(), 1, 
          Common.getDBHelper().opPhoto(), 
          photo, FrmAlbumPhotos.this);
      } catch (Exception e) {
        exceptionTool.ignoreException(FrmAlbumPhotos.this.App(), new FrmAlbumPhotosException(e), null, false);
      }
    }

    public void onViewLike(PhotoListItemView sender)
    {
      try {
        adPhotoListItem photo = sender.getPhoto();

        // With a nonzero like count there is something to list, so the likes popup opens with a
        // PostLikeSource for liking from there; with zero likes a like is posted at once and the
        // photo is not recorded as last viewed.
        if (photo.getLikeCount() != 0) {
          FrmAlbumPhotos.this.updateSelectInfo(photo.getId());

          PostLikeSource source = new PostLikeSource(Common.getDBHelper().opPhoto(), sender.getPhoto(), FrmAlbumPhotos.this);
          FrmAlbumPhotos.this.popLikes = new PopupLikesView(FrmAlbumPhotos.this.App(), FrmAlbumPhotos.this.mainLayout, FrmAlbumPhotos.this.getDisplayMetrics(), FrmAlbumPhotos.this.popupLikesCallback)
            .showWindow(photo.getId(), 1, FrmAlbumPhotos.this, FrmAlbumPhotos.this.postLikeCallback, source);
        } else {
          PostLikeSource source = new PostLikeSource(Common.getDBHelper().opPhoto(), photo, FrmAlbumPhotos.this);
          // A new PostLike replaces the previous one on every direct post.
          FrmAlbumPhotos.this.postLike = new PostLike(FrmAlbumPhotos.this.App(), FrmAlbumPhotos.this.postLikeCallback);
          FrmAlbumPhotos.this.postLike.post(photo.getId(), 1, source);
        }
      } catch (Exception e) {
        exceptionTool.ignoreException(FrmAlbumPhotos.this.App(), new FrmAlbumPhotosException(e), null, false);
      }
    }

    public void onViewPhotoName(PhotoListItemView sender)
    {
      try {
        // Logged only when the app's printLog setting is on.
        if (FrmAlbumPhotos.this.App().printLog()) {
          Log.d("cmsp.fbphotos.main", String.format("%s:onViewPhotoName:%s", new Object[] { FrmAlbumPhotos.this.className, sender.getPhoto().getId() }));
        }

        adPhotoListItem photo = sender.getPhoto();

        FrmAlbumPhotos.this.updateSelectInfo(photo.getId());

        String name = photo.getName();

        // The popup shows just the photo's name as its text.
        FrmAlbumPhotos.this.popText = new PopupDescriptionView(FrmAlbumPhotos.this.App(), FrmAlbumPhotos.this.mainLayout, FrmAlbumPhotos.this.popupDescriptionCallback)
          .showWindow(null, null, name);
      } catch (Exception e) {
        exceptionTool.ignoreException(FrmAlbumPhotos.this.App(), new FrmAlbumPhotosException(e), null, false);
      }
    }
  };

  /**
   * Each listener object receives this activity so it can reach the fields and methods above.
   */
  private AdapterView.OnItemClickListener menuItemClickListener = new FrmAlbumPhotosMenuItemClickListener(this);

  private AdapterView.OnItemClickListener gridOnItemClickListener = new FrmAlbumPhotosGridOnItemClickListener(this);

  private AdapterView.OnItemLongClickListener gridOnItemLongClickListener = new FrmAlbumPhotosGridOnItemLongClickListener(this);

  private RequestListImageHandler.IEvents requestListImageHandler = new FrmAlbumPhotosRequestListImageHandler(this);

  RequestPhotoIdTask.IRequestPhotoId requestPhotoId = new FrmAlbumPhotosRequestPhotoId(this);

  private RequestAlbumPhotosCommentsAndLikesTask.IRequestAlbumPhotosCommentsAndLikes requestCommentsAndLikes = new FrmAlbumPhotosRequestCommentsAndLikes(this);

  private RequestAlbumPhotos.IReceiveNotify requestAlbumPhotosNotify = new FrmAlbumPhotosRequestAlbumPhotosNotify(this);

  DialogInterface.OnClickListener onExit = new FrmAlbumPhotosOnExit(this);

  /**
   * Refreshes the grid from photoInfos without redrawing images.
   */
  Runnable notifyDataChanged = new Runnable()
  {
    public void run() {
      FrmAlbumPhotos.this.photoAdapter.notifyDataSetChanged();
    }

  };

  /**
   * Refreshes the grid, then posts drawImage so image drawing runs after the grid has processed
   * the new data; releaseResource removes this runnable from the grid queue.
   */
  Runnable notifyDataChangedAndDrawImage = new Runnable()
  {
    public void run() {
      FrmAlbumPhotos.this.photoAdapter.notifyDataSetChanged();
      FrmAlbumPhotos.this.gView.post(FrmAlbumPhotos.this.drawImage);
    }

  };

  /**
   * Both start at -1.
   */
  int pageItemCount = -1;
  int photoCount = -1;

  /**
   * Posted on mainLayout by onStart and also passed to the scroll listener; releaseResource
   * removes it from mainLayout.
   */
  Runnable setTitleInfo = new FrmAlbumPhotosSetTitleInfo(this);

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.photos_activity);

    // Reused for the design-mode debug text and then for the loading message.
    String menu = null;
    try {
      initViews();
      initDatas();
      if (this.dbalbum != null)
      {
        // Count and time stored for this album's photos, used to decide whether anything is cached
        // yet.
        this.pCountInfo = Common.getDBHelper().opPhoto().getAlbumPhotoInfo(this.dbalbum.getId());

        if ((this.pCountInfo == null) || (this.pCountInfo.getCount() == 0))
        {
          // In design mode, logs why the loading message is about to show.
          if (Common.isDesignMode()) {
            if (this.pCountInfo == null) {
              menu = "pCountInfo is null";
            } else {
              menu = "pCountInfo.getCount=" + this.pCountInfo.getCount();
              menu = menu + ",pCountInfo.getLastTime=" + this.pCountInfo.getLastTime();
              menu = menu + ",dbalbum.getUpdatedTime=" + this.dbalbum.getUpdatedTime();
            }
            Log.d("cmsp.fbphotos.main", String.format("%s:onCreate pCountInfo=%s", new Object[] { this.className, menu }));
          }

          menu = getString(R.string.str_album_loading);
          // With an album row holding 120 photos, the message is the loading string followed by
          // "(120)".
          showMessageProgress(menu + String.format("(%d)", new Object[] { Integer.valueOf(this.dbalbum.getPhotoCount()) }), null);
        }

        // Registered in fbTasks so releaseResource can remove the task when the screen stops.
        synchronized (this.fbTasks) {
          this.fbTasks.add(new RequestAlbumPhotosCommentsAndLikesTask(this.requestCommentsAndLikes, this.dbalbum.getId(), App()).execute(new Void[0]));
        }
      }
      else {
        // No album matches the selected id, so an alert is shown and onExit handles its button.
        AlertMessageDialog.newInstance(getResources().getString(R.string.str_invalid_selectalbum), this.onExit).show(getSupportFragmentManager(), AlertMessageDialog.TAG);
      }
    }
    catch (Exception e) {
      exceptionTool.ignoreException(App(), new FrmAlbumPhotosException(e), null, false);
    }
  }

  /**
   * onStop released the items and listeners, so the layout and data are rebuilt here; onStart runs
   * next and reattaches the events.
   */
  protected void onRestart() {
    super.onRestart();
    try {
      setContentView(R.layout.photos_activity);
      initViews();
      initDatas();
    } catch (Exception e) {
      exceptionTool.ignoreException(App(), new FrmAlbumPhotosException(e), null, false);
    }
  }

  /**
   * Looks up the views; the bottom menu starts hidden and is toggled by the menu key.
   */
  protected void initViews()
  {
    this.mainLayout = ((CustomLinearLayout)findViewById(R.id.photos_main));
    this.gView = ((GridView)findViewById(R.id.photos_gallery));
    this.menuLayout = ((LinearLayout)findViewById(R.id.photos_menu_layout));
    this.menuLayout.setVisibility(View.GONE);
    this.gvMenu = ((GridView)findViewById(R.id.photos_menu));

    this.gView.setDescendantFocusability(393216);
  }

  /**
   * Resets the flags and rebuilds the album, user and adapter from the database; throws if the
   * database helper cannot be created or upgraded.
   */
  protected void initDatas() throws CreateDatabaseException, UpgradeDatabaseException
  {
    this.isEOF = false;
    this.init = false;
    this.requestPhotoFinished = false;
    dbHelper helper = Common.getDBHelper();
    this.dbalbum = helper.opAlbum().getRow(userSetting.getSelectAlbumId());
    if (this.dbalbum != null)
    {
      this.dbuser = helper.opUser().getRow(this.dbalbum.getUserId());

      // The new adapter wraps the same photoInfos list and starts from the album's last viewed
      // photo id.
      this.photoAdapter = new PhotoListItemAdapter(this.photoInfos, this.gView, App()).setEvents(this.adapterEvents).setLastViewPhotoId(this.dbalbum.getLastViewPhotoId());
      this.gView.setAdapter(this.photoAdapter);
      // The column count comes from the adapter, which also sets it again in changeOrientation.
      this.gView.setNumColumns(this.photoAdapter.getGridCols());
    }
    // The menu adapter is set even when no album was found.
    this.gvMenu.setAdapter(UiTool.getMenuAdapter(App(), this.menuImageIds, this.menuTextIds));
  }

  /**
   * Creates each helper only when it is null, because removeEvents nulls them on stop. drawImage
   * must be created before the selection and scroll listeners, which take it as an argument.
   */
  private void attachEvents()
  {
    if (this.requestMessage == null) {
      this.requestMessage = new RequestListImageHandler(this, this.requestListImageHandler);
    }
    if (this.drawImage == null) {
      this.drawImage = new DrawListImage(this, null, UnitTool.getPhotoIconSize(App(), getDisplayMetrics()));
    }
    if (this.onGridItemSelectedListener == null) {
      this.onGridItemSelectedListener = new OnGridItemSelectedListener(this.drawImage);
    }
    if (this.onGridScrollListener == null) {
      this.onGridScrollListener = new OnGridScrollListener(App(), this, this.drawImage, this.setTitleInfo, null);
    }
    if (this.popupLikesCallback == null) {
      this.popupLikesCallback = new PopupLikesCallback(this);
    }
    if (this.popupDescriptionCallback == null) {
      this.popupDescriptionCallback = new PopupDescriptionCallback(this);
    }
    if (this.popupCommentsCallback == null) {
      this.popupCommentsCallback = new PopupCommentsCallback(this);
    }
    if (this.postLikeCallback == null) {
      this.postLikeCallback = new PostLikeCallback(this);
    }
    this.gView.setOnItemClickListener(this.gridOnItemClickListener);
    this.gView.setOnItemLongClickListener(this.gridOnItemLongClickListener);
    this.gView.setOnScrollListener(this.onGridScrollListener);
    this.gView.setOnItemSelectedListener(this.onGridItemSelectedListener);
    this.gvMenu.setOnItemClickListener(this.menuItemClickListener);
    this.mainLayout.setOnSizeChangedNotify(this.onLayoutSizeChanged);
  }

  /**
   * Detaches the listeners and drops the helpers, so the next attachEvents builds fresh ones.
   */
  private void removeEvents()
  {
    this.gView.setOnItemClickListener(null);
    this.gView.setOnItemLongClickListener(null);
    this.gView.setOnScrollListener(null);
    this.gvMenu.setOnItemClickListener(null);
    this.postLikeCallback = null;
    this.popupCommentsCallback = null;
    this.popupLikesCallback = null;
    this.popupDescriptionCallback = null;
    this.onGridItemSelectedListener = null;
    this.onGridScrollListener = null;
    this.requestMessage = null;
    this.drawImage = null;
  }

  public void onStart()
  {
    try {
      if (this.dbalbum != null)
      {
        attachEvents();
        // The first page of 25 items is loaded before moveToSelectedId, so it works on a filled
        // list.
        loadInfos(0, 25);

        PackageUtil.moveToSelectedId(this.photoInfos, this.dbalbum.getLastViewPhotoId(), this.gView);

        this.mainLayout.post(this.setTitleInfo);

        // Registers this album for background photo checks after the first page is shown.
        setBackgroundTaskNotify();
      }
    }
    catch (Exception e)
    {
      exceptionTool.ignoreException(App(), new FrmAlbumPhotosException(e), null, false);
    }
    super.onStart();
  }

  public void onPause() {
    super.onPause();
    try {
      // The selected photo id is cleared only when the activity is finishing, not on a plain
      // pause.
      if (isFinishing())
        userSetting.setSelectPhotoId(null);
    }
    catch (Exception e) {
      exceptionTool.ignoreException(App(), new FrmAlbumPhotosException(e), null, false);
    }
  }

  public void onStop() {
    super.onStop();
    try {
      // Undoes onStart: the listeners are removed, then images, queued runnables and running tasks
      // are released.
      if (this.dbalbum != null) {
        removeEvents();
        releaseResource();

        setProgressBarIndeterminateVisibility(false);
      }
    } catch (Exception e) {
      exceptionTool.ignoreException(App(), new FrmAlbumPhotosException(e), null, false);
    }
  }

  public void onDestroy() {
    super.onDestroy();
    try {
      // Stops background album callbacks so they no longer reach this activity.
      App().stopTaskCallback();
    }
    catch (Exception e) {
      exceptionTool.ignoreException(App(), new FrmAlbumPhotosException(e), null, false);
    }
  }

  /**
   * Recomputes cell size and column count for the new orientation, forces a relayout and scrolls
   * back to the last viewed photo.
   */
  protected void changeOrientation()
  {
    try {
      this.photoAdapter.setCellSize();
      this.gView.setNumColumns(this.photoAdapter.getGridCols());
      this.mainLayout.requestLayout();
      PackageUtil.moveToSelectedId(this.photoInfos, this.dbalbum.getLastViewPhotoId(), this.gView);
    } catch (Exception e) {
      exceptionTool.ignoreException(App(), new FrmAlbumPhotosException(e), null, false);
    }
  }

  /**
   * Back first closes the menu if it is showing (0 is View.VISIBLE) and consumes the key;
   * otherwise it goes to the base class. Menu toggles the menu and always returns true; repeated
   * key events are passed on to the base class.
   */
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    boolean result = true;
    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
      try {
        if (this.menuLayout.getVisibility() == 0) {
          this.menuLayout.setVisibility(View.GONE);
          return result;
        }
      } catch (Exception e) {
        exceptionTool.ignoreException(App(), new FrmAlbumPhotosException(e), null, false);
      }
      result = super.onKeyDown(keyCode, event);
    }
    else if ((keyCode == KeyEvent.KEYCODE_MENU) && (event.getRepeatCount() == 0)) {
      if (this.menuLayout.getVisibility() == 0)
        this.menuLayout.setVisibility(View.GONE);
      else
        this.menuLayout.setVisibility(View.VISIBLE);
    }
    else {
      result = super.onKeyDown(keyCode, event);
    }
    return result;
  }

  /**
   * Comment and like updates both redraw the cell for the given photo id in the same way.
   */
  public void drawCommentInfo(String photoId) {
    this.photoAdapter.updateView(photoId, 1);
  }

  public void drawLikeInfo(String photoId)
  {
    this.photoAdapter.updateView(photoId, 1);
  }

  /**
   * Shows the order choices with the current one checked. Stored value 3 checks the like-count
   * entry (index 1), 4 checks the comment-count entry (index 2), and 2 or any other value checks
   * the by-date entry (index 0).
   */
  final void selectOrder()
  {
    int selectedIndex = 1;
    String[] items = { getResources().getString(R.string.str_album_photo_order_by_date), getResources().getString(R.string.str_album_photo_order_by_likecount), getResources().getString(R.string.str_album_photo_order_by_commentcount) };

    switch (userSetting.getAlbumPhotoOrderBy())
    {
    case 3:
      selectedIndex = 1;
      break;
    case 4:
      selectedIndex = 2;
      break;
    case 2:
    default:
      selectedIndex = 0;
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    // The listener receives the starting index so it can compare it with the new choice.
    builder.setSingleChoiceItems(items, selectedIndex, new FrmAlbumPhotosOrderSelected(this, selectedIndex));
    AlertDialog alert = builder.create();
    alert.show();
  }

  /**
   * Points the shared RequestAlbumPhotos at this screen's callback and queues this album for
   * checking, passing a known photo total.
   */
  private void setBackgroundTaskNotify() throws  CreateDatabaseException, UpgradeDatabaseException
  {
    App().stopTaskCallback();	//停止其它相簿的背景抓取圖集

    if (Common.isDesignMode()) {
      Log.d("cmsp.fbphotos.main", String.format("%s:check userId=%s,albumId=%s by AsyncUserLoopTask is Initialized", new Object[] { this.className, this.dbuser.getId(), this.dbalbum.getId() }));
    }

    this.requestPhotoFinished = false;

    App().getRequestAlbumPhotos().setCallback(this.requestAlbumPhotosNotify);

    int totalCount = 0;
    dbCountTimeInfo info = Common.getDBHelper().opPhoto().getAlbumPhotoInfo(this.dbalbum.getId());
    // The cached count is reused only if its time equals the album's updated time. For example, a
    // count of 80 with matching times passes 80; a mismatch or missing info passes 0.
    if ((info != null) && (info.getLastTime() == this.dbalbum.getUpdatedTime()))
    {
      totalCount = info.getCount();
    }
    App().getRequestAlbumPhotos().addCheckAlbum(this.dbuser.getId(), this.dbalbum.getId(), totalCount);
  }

  /**
   * Rebuilds photoInfos for the given position and count under the list lock and returns the
   * result of UiTool.refreshPhotoInfos.
   */
  public boolean loadInfos(int position, int count)
    throws CreateDatabaseException, UpgradeDatabaseException
  {
    synchronized (this.photoInfos) {
      this.lockWhenloadInfos = Boolean.valueOf(true);
      // Drops a trailing item whose status is not 1, such as the marker appended by the previous
      // call, so markers do not pile up.
      if ((this.photoInfos.size() != 0) && 
        (this.photoInfos.get(this.photoInfos.size() - 1).getStatus() != 1))
      {
        this.photoInfos.remove(this.photoInfos.size() - 1);
      }

      boolean result = UiTool.refreshPhotoInfos(this.photoInfos, this.dbalbum, position, count, userSetting.getAlbumPhotoOrderBy());
      // A marker is appended only when the list has items. For example, an empty list refreshed to
      // 25 items while the background request is still running ends with a status-2 marker, giving
      // 26 entries; the next call removes that marker first.
      if (this.photoInfos.size() != 0) {
        adPhotoListItem info = null;
        // Status 2 is used when the refresh returned false or the background request has not
        // finished; status 3 only when both succeeded.
        if ((!result) || (!this.requestPhotoFinished))
        {
          info = new adPhotoListItem(2);
        }
        else {
          info = new adPhotoListItem(3);
        }

        this.photoInfos.add(info);
      }

      this.lockWhenloadInfos = Boolean.valueOf(false);
      return result;
    }
  }

  /**
   * Removes queued runnables first so none runs against the cleared list, then removes image
   * threads and tasks, frees item images, empties the list and tells the adapter.
   */
  final void releaseResource() {
    this.gView.removeCallbacks(this.drawImage);
    this.gView.removeCallbacks(this.notifyDataChangedAndDrawImage);
    this.mainLayout.removeCallbacks(this.setTitleInfo);

    Common.System.removeAllThreads(this.imgTasks);
    Common.System.removeAllTasks(this.fbTasks);

    ImageTool.releaseImage(this.photoInfos);
    this.photoInfos.clear();
    this.photoAdapter.notifyDataSetChanged();
  }

  /**
   * Saves the selected photo in the database first, so a database failure leaves the in-memory
   * album and the user settings unchanged.
   */
  final void updateSelectInfo(String selectedPhotoId) throws CreateDatabaseException, UpgradeDatabaseException
  {
    Common.getDBHelper().opAlbum().UpdateViewPhotoId(this.dbalbum.getId(), selectedPhotoId);

    // Keeps the in-memory row in step so moveToSelectedId and changeOrientation use the new id.
    this.dbalbum.setLastViewPhotoId(selectedPhotoId);

    userSetting.setSelectAlbumId(this.dbalbum.getId());
    userSetting.setSelectPhotoId(selectedPhotoId);
  }

  /**
   * The image exception handlers come from the application object and are shared with other
   * screens.
   */
  public RequestImageExceptionHandler getRequestImageExceptionHandler()
  {
    return App().getRequestImageExceptionHandler();
  }

  public boolean getInit()
  {
    return this.init;
  }

  public void setInit(boolean value) {
    this.init = value;
  }

  public boolean getIsEOF()
  {
    return this.isEOF;
  }

  public void setIsEOF(boolean value) {
    this.isEOF = value;
  }

  /**
   * True only after the background album request reports completion through its callback.
   */
  public boolean requestFacebookFinished()
  {
    return this.requestPhotoFinished;
  }

  public BaseActivity getActivity() {
    return this;
  }

  public AdapterView<?> getAdapterView() {
    return this.gView;
  }

  public List<CustomThread> getImageTasks() {
    return this.imgTasks;
  }

  /**
   * Null between onStop and the next onStart, since removeEvents clears it.
   */
  public RequestListImageHandler getRequesListImageHandler() {
    return this.requestMessage;
  }

  public LoadImageExceptionHandler getLoadImageExceptionHandler()
  {
    return App().getLoadImageExceptionHandler();
  }

  /**
   * Pause and resume act on the application-wide request queue, not just this album.
   */
  public void pauseRequestFacebook() {
    App().pauseRequestFacebook();
  }

  public void resumeRequestFacebook() {
    App().resumeRequestFacebook();
  }

  /**
   * Returns the live list, not a copy, so callers see and change the adapter's data.
   */
  public List<adPhotoListItem> getDataInfos() {
    return this.photoInfos;
  }

  public IAdapter getAdapter() {
    return this.photoAdapter;
  }

  /**
   * Each popup getter returns the window opened last, or null if none has been opened yet.
   */
  public CustomPopupWindow getDescriptionView() {
    return this.popText;
  }

  public CustomPopupWindow getLikeView() {
    return this.popLikes;
  }

  public CustomPopupWindow getCommentWindow() {
    return this.popComments;
  }

  public PostLike getPostLike()
  {
    return this.postLike;
  }

  public void setPostLike(PostLike value)
  {
    this.postLike = value;
  }
}
