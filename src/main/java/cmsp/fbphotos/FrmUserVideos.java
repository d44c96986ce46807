/*
 * Shows the selected user's videos in a grid, filled in pages from the local database, with
 * thumbnails drawn by DrawListImage and comment and like counts refreshed by a shared background
 * request object. onCreate and onRestart build the views and adapter (initViews, then initDatas).
 * onStart attaches listeners and loads the first page, and onStop detaches them and empties the
 * list, so each visible period starts from a fresh load. videoInfos is shared by the adapter,
 * loadInfos and the video request callback, which lock on the list while changing it. The static
 * nested classes handle clicks and callbacks through a back reference to this activity.
 */
package cmsp.fbphotos;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import cmsp.fbphotos.common.fb.library.fbLibrary;
import cmsp.fbphotos.common.fb.model.RequestCommentAndLikeItem;
import cmsp.fbphotos.common.fb.task.Videos.RequestVideoTask;
import cmsp.fbphotos.common.thread.CustomThread;
import cmsp.fbphotos.common.view.CustomLinearLayout;
import cmsp.fbphotos.common.view.IAdapter;
import cmsp.fbphotos.common.view.IListImageInfo;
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
import cmsp.fbphotos.controller.RequestCommentAndLikeSource;
import cmsp.fbphotos.controller.RequestCommentsAndLikesNotify;
import cmsp.fbphotos.controller.RequestListImageHandler;
import cmsp.fbphotos.db.UpdateInfo;
import cmsp.fbphotos.db.dbCountTimeInfo;
import cmsp.fbphotos.db.dbUser;
import cmsp.fbphotos.db.dbVideo;
import cmsp.fbphotos.exception.FrmMainException;
import cmsp.fbphotos.exception.FrmUserVideosException;
import cmsp.fbphotos.util.UiTool;
import cmsp.fbphotos.util.UnitTool;
import cmsp.fbphotos.view.CustomPopupWindow;
import cmsp.fbphotos.view.PhotoListItemView;
import cmsp.fbphotos.view.PopupCommentsView;
import cmsp.fbphotos.view.PopupDescriptionView;
import cmsp.fbphotos.view.PopupLikesView;

import java.util.ArrayList;
import java.util.List;

public class FrmUserVideos extends BaseActivity implements IActivityRefreshCommentInfo,
		IActivityRefreshLikeInfo, IDrawListImageSource, IPopupComment,
		IPopupDescription, IPopupLike, IPostLike {
	/**
	 * Parallel to menuTextIds: menuItemClickListener switches on menuImageIds[position], so a new
	 * menu entry must be added to both arrays at the same index.
	 */
	int[] menuImageIds = { R.drawable.menu_order_white };
	private int[] menuTextIds = { R.string.menu_order };
	dbUser dbuser;
	GridView gView;
	CustomLinearLayout mainLayout = null;
	LinearLayout menuLayout = null;
	private GridView gvMenu;
	String userName;

	/**
	 * Tasks started by RequestListImageHandlerEvents; each removes itself in
	 * RequestVideo.onCallBack, and releaseResource cancels any left through
	 * Common.System.removeAllTasks. The nested classes lock on this list before changing it.
	 */
	List<AsyncTask<?, ?, ?>> fbTasks = new ArrayList<AsyncTask<?, ?, ?>>();
	/**
	 * Image-loading threads handed out through getImageTasks; releaseResource and a grid item
	 * click remove them all.
	 */
	List<CustomThread> imgTasks = new ArrayList<CustomThread>();
	Runnable drawImage = null;
	private RequestListImageHandler requestMessage = null;
	private boolean isEOF = false;
	/**
	 * Backing list of the adapter: real video rows have status 1, and loadInfos may append one
	 * trailing marker row of status 2 or 3.
	 */
	List<adPhotoListItem> videoInfos = new ArrayList<adPhotoListItem>();
	PhotoListItemAdapter videoAdapter;

	/**
	 * Set to true only while videoInfos is being rewritten inside a block synchronized on the
	 * list.
	 */
	Boolean lockWhenloadInfos = false;
	CustomPopupWindow popText = null, popLikes = null, popComments = null;
	PostLike postLike = null;
	private boolean init = false;
	PostLikeCallback postLikeCallback = null;
	PopupCommentsCallback popupCommentsCallback = null;
	PopupDescriptionCallback popupDescriptionCallback = null;
	PopupLikesCallback popupLikesCallback = null;
	private OnGridItemSelectedListener onGridItemSelectedListener = null;
	private OnGridScrollListener onGridScrollListener = null;
	private RequestCommentsAndLikesNotify requestCommentsAndLikes = null;

	/**
	 * Taps on parts of a cell. Each handler records the video as last viewed before opening a
	 * popup, and keeps the popup in a field so the getters below return it to the controllers.
	 */
	private PhotoListItemAdapter.IEvents adapterEvents = new PhotoListItemAdapter.IEvents() {
		@Override
		public void onViewComment(PhotoListItemView cell) {
			try {
				adPhotoListItem photo = cell.getPhoto();
				updateSelectInfo(photo.getId());
				popComments = new PopupCommentsView(App(), mainLayout,
						getDisplayMetrics(), popupCommentsCallback)
						.showWindow(photo.getId(), 1, Common
								.getDBHelper().opVideo(), photo,
								FrmUserVideos.this);
			} catch (Exception ex) {
				exceptionTool.ignoreException(App(), new FrmUserVideosException(
						ex), null, false);
			}
		}

		@Override
		public void onViewLike(PhotoListItemView cell) {
			try {
				adPhotoListItem photo = cell.getPhoto();
				// With at least one like, the likes popup opens; with none, a like is posted at
				// once, with no popup and no update of the last viewed video.
				if (photo.getLikeCount() != 0) {
					updateSelectInfo(photo.getId());
					PostLikeSource postLikeSource = new PostLikeSource(Common
							.getDBHelper().opVideo(), photo,
							FrmUserVideos.this);
					popLikes = new PopupLikesView(App(), mainLayout,
							getDisplayMetrics(), popupLikesCallback).showWindow(
							photo.getId(), 1,
							FrmUserVideos.this, postLikeCallback,
							postLikeSource);
				} else {
					PostLikeSource postLikeSource = new PostLikeSource(Common
							.getDBHelper().opVideo(), photo,
							FrmUserVideos.this);
					postLike = new PostLike(App(), postLikeCallback);
					postLike.post(photo.getId(), 1,
							postLikeSource);
				}
			} catch (Exception ex) {
				exceptionTool.ignoreException(App(), new FrmUserVideosException(
						ex), null, false);
			}
		}

		@Override
		public void onViewPhotoName(PhotoListItemView cell) {
			try {
				// Assumes every cell's source is a dbVideo, as built by UiTool.refreshVideoInfos
				// for this list.
				dbVideo dbvideo = (dbVideo) cell.getPhoto().getSource();
				updateSelectInfo(dbvideo.getId());

				popText = new PopupDescriptionView(App(), mainLayout,
						popupDescriptionCallback).showWindow(null, dbvideo
						.getTitle(), dbvideo.getDescription());

			} catch (Exception ex) {
				exceptionTool.ignoreException(App(), new FrmUserVideosException(
						ex), null, false);
			}
		}
	};

	/**
	 * These accessors give the shared controller classes the activity's own fields; the lists are
	 * returned as the live objects, so callers change this activity's state directly.
	 */
	@Override
	public BaseActivity getActivity() {
		return this;
	}

	@Override
	public AdapterView<?> getAdapterView() {
		return gView;
	}

	@Override
	public List<CustomThread> getImageTasks() {
		return imgTasks;
	}

	@Override
	public RequestListImageHandler getRequesListImageHandler() {
		return requestMessage;
	}

	@Override
	public List<adPhotoListItem> getDataInfos() {
		return videoInfos;
	}

	@Override
	public IAdapter getAdapter() {
		return videoAdapter;
	}

	@Override
	public CustomPopupWindow getDescriptionView() {
		return popText;
	}

	@Override
	public CustomPopupWindow getLikeView() {
		return popLikes;
	}

	@Override
	public CustomPopupWindow getCommentWindow() {
		return popComments;
	}

	@Override
	public PostLike getPostLike() {
		return postLike;
	}

	@Override
	public void setPostLike(PostLike value) {
		postLike = value;
	}

	/**
	 * The layout is set before the try block so initViews can find its views; any failure while
	 * building is reported through exceptionTool and swallowed, leaving the activity open.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frm_user_videos);
		try {
			initViews();
			initDatas();
		} catch (Exception ex) {
			exceptionTool.ignoreException(App(), new FrmUserVideosException(ex),
					null, false);
		}
	}

	/**
	 * Android calls onRestart before onStart, so the views and adapter are rebuilt here, after
	 * onStop emptied the list, and onStart then attaches listeners to the new views.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		try {
			setContentView(R.layout.frm_user_videos);
			initViews();
			initDatas();
		} catch (Exception ex) {
			exceptionTool.ignoreException(App(), new FrmUserVideosException(ex),
					null, false);
		}
	}

	@Override
	protected void initViews() {
		mainLayout = (CustomLinearLayout) findViewById(R.id.mainLayout);
		gView = (GridView) findViewById(R.id.gvAlbum);
		menuLayout = (LinearLayout) findViewById(R.id.layoutMenu);
		menuLayout.setVisibility(View.GONE);
		gvMenu = (GridView) findViewById(R.id.gvMenu);
		// Blocks focus on the cells' child views, so the grid itself keeps focus and receives item
		// selection.
		gView.setDescendantFocusability(GridView.FOCUS_BLOCK_DESCENDANTS);
	}

	/**
	 * Reads the row of the selected user into dbuser, which loadInfos, updateSelectInfo and the
	 * title code depend on. The adapter is told the user's last viewed video, and its enter and
	 * selected indexes are set to -1; a grid click later sets both to the clicked position.
	 */
	@Override
	protected void initDatas() throws CreateDatabaseException,
			UpgradeDatabaseException {
		isEOF = false;
		init = false;
		dbuser = Common.getDBHelper().opUser().getRow(
				userSetting.getSelectUserId());
		gvMenu.setAdapter(UiTool.getMenuAdapter(App(), menuImageIds,
				menuTextIds));
		videoAdapter = new PhotoListItemAdapter(videoInfos, gView, App())
				.setEvents(adapterEvents).setLastViewPhotoId(dbuser.getLastViewVideoId());
		videoAdapter.setEnterIndex(-1);
		videoAdapter.setSelectedIndex(-1);
		gView.setAdapter(videoAdapter);
		gView.setNumColumns(videoAdapter.getGridCols());
	}

	/**
	 * Each helper is created only when null, so a repeated call reuses the existing ones;
	 * removeEvents nulls them so the next call builds new ones. drawImage must exist before the
	 * selection and scroll listeners that receive it, and requestCommentsAndLikes before onStart
	 * calls setBackgroundTaskNotify.
	 */
	private void attachEvents() {
		if (requestMessage == null)
			requestMessage = new RequestListImageHandler(this,
					requestListImageHandler);
		if (drawImage == null)
			drawImage = new DrawListImage(this, requestImage, UnitTool
					.getPhotoIconSize(App(), getDisplayMetrics()));

		if (onGridItemSelectedListener == null)
			onGridItemSelectedListener = new OnGridItemSelectedListener(
					drawImage);
		if (onGridScrollListener == null)
			onGridScrollListener = new OnGridScrollListener(App(), this,
					drawImage, setTitleInfo, null);
		if (requestCommentsAndLikes == null)
			requestCommentsAndLikes = new RequestCommentsAndLikesNotify(App(),
					requestCommentsAndLikesCallback);

		if (popupLikesCallback == null)
			popupLikesCallback = new PopupLikesCallback(FrmUserVideos.this);
		if (popupDescriptionCallback == null)
			popupDescriptionCallback = new PopupDescriptionCallback(
					FrmUserVideos.this);
		if (popupCommentsCallback == null)
			popupCommentsCallback = new PopupCommentsCallback(FrmUserVideos.this);
		if (postLikeCallback == null)
			postLikeCallback = new PostLikeCallback(FrmUserVideos.this);

		// Wired to the views found by the latest initViews, which is why this runs after onCreate
		// or onRestart has rebuilt them.
		gView.setOnItemClickListener(gridOnItemClickListener);
		gView.setOnItemLongClickListener(gridOnItemLongClickListener);
		gView.setOnScrollListener(onGridScrollListener);
		gView.setOnItemSelectedListener(onGridItemSelectedListener);
		gvMenu.setOnItemClickListener(menuItemClickListener);
		mainLayout.setOnSizeChangedNotify(onLayoutSizeChanged);
	}

	/**
	 * Detaches the click, long-click and scroll listeners and drops the helper references, so
	 * posted work and callbacks created for this visible period are not reused.
	 */
	private void removeEvents() {
		gView.setOnItemClickListener(null);
		gView.setOnItemLongClickListener(null);
		gView.setOnScrollListener(null);
		gvMenu.setOnItemClickListener(null);

		postLikeCallback = null;
		popupCommentsCallback = null;
		popupLikesCallback = null;
		popupDescriptionCallback = null;
		requestCommentsAndLikes = null;
		onGridItemSelectedListener = null;
		onGridScrollListener = null;

		requestMessage = null;
		drawImage = null;
	}

	/**
	 * attachEvents runs first because loadInfos and the drawing code use requestMessage and
	 * drawImage. The title is posted instead of run directly so it runs after layout, when the
	 * visible positions it reads are known. setBackgroundTaskNotify then routes background comment
	 * and like results here.
	 */
	@Override
	public void onStart() {
		super.onStart();
		try {
			attachEvents();
			loadInfos(0, 25);
			PackageUtil.moveToSelectedId(videoInfos, dbuser.getLastViewVideoId(), gView);

			mainLayout.post(setTitleInfo);
			setBackgroundTaskNotify();
		} catch (Exception ex) {
			exceptionTool.ignoreException(App(), new FrmUserVideosException(ex),
					null, false);
		}
	}

	/**
	 * The selected video id is cleared only when the activity is finishing, so opening
	 * FrmViewVideo and coming back keeps it.
	 */
	@Override
	public void onPause() {
		super.onPause();
		try {
			if (isFinishing())
				userSetting.setSelectVideoId(null);
		} catch (Exception ex) {
			exceptionTool.ignoreException(App(), new FrmUserVideosException(ex),
					null, false);
		}
	}

	/**
	 * Runs after the activity leaves the screen: removes listeners, cancels pending work and
	 * empties the list, which onRestart and onStart rebuild.
	 */
	@Override
	public void onStop() {
		super.onStop();
		try {
			removeEvents();
			releaseResource();
			setProgressBarIndeterminateVisibility(false);
		} catch (Exception ex) {
			exceptionTool.ignoreException(App(), new FrmUserVideosException(ex),
					null, false);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			App().stopTaskCallback();
		} catch (Exception ex) {
			exceptionTool.ignoreException(App(), new FrmUserVideosException(ex),
					null, false);
		}
	}

	/**
	 * Recomputes cell size and column count for the new screen shape, then scrolls back to the
	 * last viewed video.
	 */
	@Override
	protected void changeOrientation() {
		try {
			videoAdapter.setCellSize();
			gView.setNumColumns(videoAdapter.getGridCols());
			mainLayout.requestLayout();
			PackageUtil.moveToSelectedId(videoInfos, dbuser.getLastViewVideoId(), gView);
		} catch (Exception ex) {
			exceptionTool.ignoreException(App(), new FrmUserVideosException(ex),
					null, false);
		}
	}

	/**
	 * The repeat-count check makes a held key act once. Back while the menu is shown only hides
	 * the menu and consumes the key; the menu key toggles the menu and is always consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retvalue = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			try {
				if (menuLayout.getVisibility() == View.VISIBLE) {
					menuLayout.setVisibility(View.GONE);
					return retvalue;
				}
			} catch (Exception ex) {
				exceptionTool.ignoreException(App(), new FrmUserVideosException(
						ex), null, false);
			}
			retvalue = super.onKeyDown(keyCode, event);
		} else if (keyCode == KeyEvent.KEYCODE_MENU
				&& event.getRepeatCount() == 0) {
			if (menuLayout.getVisibility() == View.VISIBLE) {
				menuLayout.setVisibility(View.GONE);
			} else {
				menuLayout.setVisibility(View.VISIBLE);
			}
		} else {
			retvalue = super.onKeyDown(keyCode, event);
		}
		return retvalue;
	}

	/**
	 * The menu closes before the action runs, whichever item was chosen.
	 */
	private AdapterView.OnItemClickListener menuItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			menuLayout.setVisibility(View.GONE);
			switch (menuImageIds[position]) {
			case R.drawable.menu_order_white:
				try {
					selectOrder();
				} catch (Exception ex) {
					exceptionTool.ignoreException(App(),
							new FrmUserVideosException(ex), null, false);
				}
				break;
			}
		}
	};

	/**
	 * Maps the stored order code to a dialog index: 3 to 1, 4 to 2, anything else to 0. A
	 * different choice stores the reverse mapping (1 to 3, 2 to 4, else 0) and reloads the grid.
	 * Example: stored 4 preselects index 2, and picking index 0 stores 0. Picking the current
	 * index only closes the dialog.
	 */
	final void selectOrder() {
		String[] ob = { getResources().getString(R.string.order_userName),
				getResources().getString(R.string.order_updateDate),
				getResources().getString(R.string.order_userNameUpdateDate) };
		int selectIdx = 0;
		switch (userSetting.getAlbumPhotoOrderBy()) {
		case 3:
			selectIdx = 1;
			break;
		case 4:
			selectIdx = 2;
			break;
		}
		final int finalSelectIdx = selectIdx;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(ob, selectIdx,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							if (finalSelectIdx != which) {
								switch (which) {
								case 1:
									userSetting
											.setAlbumPhotoOrderBy(3);
									break;
								case 2:
									userSetting
											.setAlbumPhotoOrderBy(4);
									break;
								default:
									userSetting.setAlbumPhotoOrderBy(0);
									break;
								}
								// The list is emptied and image threads and tasks stopped before
								// reloading, so the reload starts from an empty list in the new
								// order.
								releaseResource();
								loadInfos(0, 25);
								videoAdapter.notifyDataSetChanged();
								gView.post(drawImage);
							}
							dialog.dismiss();
						} catch (Exception ex) {
							dialog.dismiss();
							exceptionTool.ignoreException(App(),
									new FrmUserVideosException(ex), null, false);
						}
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Static nested listeners hold a reference to this activity instead of being anonymous inner
	 * classes.
	 */
	private AdapterView.OnItemClickListener gridOnItemClickListener = new GridOnItemClickListener(this);

	private AdapterView.OnItemLongClickListener gridOnItemLongClickListener = new GridOnItemLongClickListener(this);

	/**
	 * Stops any earlier task callback, then hands this activity's notifier to the shared request
	 * object, so finished comment and like checks refresh cells here.
	 */
	private void setBackgroundTaskNotify() {
		App().stopTaskCallback();
		App().getRequestObjectCommentAndLike().setCallback(
				requestCommentsAndLikes);
	}

	private DrawListImage.IEvents requestImage = new RequestImage(this);

	private RequestListImageHandler.IEvents requestListImageHandler = new RequestListImageHandlerEvents(this);

	RequestVideoTask.IRequestVideo requestVideo = new RequestVideo(this);
	private RequestCommentsAndLikesNotify.IEvents requestCommentsAndLikesCallback = new RequestCommentsAndLikesCallback(this);

	/**
	 * Refreshes the cell with this id, passing the constant 1 that this class pairs with every
	 * video id; drawLikeInfo below does the same.
	 */
	@Override
	public void drawCommentInfo(String messageId) {
		try {
			videoAdapter.updateView(messageId, 1);
		} catch (Exception ex) {
			exceptionTool.ignoreException(App(), new FrmUserVideosException(ex),
					null, false);
		}
	}

	@Override
	public void drawLikeInfo(String messageId) {
		try {
			videoAdapter.updateView(messageId, 1);
		} catch (Exception ex) {
			exceptionTool.ignoreException(App(), new FrmUserVideosException(ex),
					null, false);
		}
	}

	/**
	 * Under the list lock, a trailing marker row (status other than 1) is removed so it never
	 * stays mid-list, the rows are refreshed, and a new marker is appended: status 3 when the
	 * refresh returned true, else 2. Example: [v1, v2, marker] becomes [v1, v2, v3, marker]. An
	 * empty result gets no marker. Rows still marked as refreshing are then queued for a comment
	 * and like check.
	 */
	@Override
	public boolean loadInfos(int start, int end)
			throws CreateDatabaseException, UpgradeDatabaseException {
		boolean ret;
		synchronized (videoInfos) {
			lockWhenloadInfos = true;
			if (videoInfos.size() != 0
					&& videoInfos.get(videoInfos.size() - 1).getStatus() != 1)
				videoInfos.remove(videoInfos.size() - 1);
			ret = UiTool.refreshVideoInfos(App(), videoInfos, dbuser, start,
					end, userSetting.getAlbumPhotoOrderBy());
			if (videoInfos.size() != 0) {
				adPhotoListItem adphoto = null;
				if (ret)
					adphoto = new adPhotoListItem(3);
				else
					adphoto = new adPhotoListItem(2);
				videoInfos.add(adphoto); // display eof message
			}
			lockWhenloadInfos = false;
		}
		if (App().getRequestObjectCommentAndLike() != null) {
			RequestCommentAndLikeItem item;
			for (adPhotoListItem adphoto : videoInfos) {
				if (adphoto.getRefreshing()) {
					// A comment count of -1 is sent as 0, and the like count is always sent as 0.
					int commentCount = adphoto.getCommentCount() == -1 ? 0
							: adphoto.getCommentCount();
					int likeCount = 0;
					RequestCommentAndLikeSource source = new RequestCommentAndLikeSource(
							Common.getDBHelper().opVideo(), Common
									.getDBHelper().opVideo(), Common
									.getDBHelper().opVideo(), adphoto, adphoto,
							adphoto, this, this);
					item = new RequestCommentAndLikeItem(dbuser.getId(),
							adphoto.getId(), 1,
							commentCount, likeCount, source);
					App().getRequestObjectCommentAndLike().addCheckObject(item);
				}
			}
		}
		return ret;
	}

	/**
	 * Both stay at -1 until SetTitleInfo first computes the page size and total count; later runs
	 * reuse them.
	 */
	int pageItemCount = -1, photoCount = -1;
	private Runnable setTitleInfo = new SetTitleInfo(this);

	/**
	 * Pending draw, data-change and title runnables are removed before the list is cleared, so
	 * none runs against the emptied list. Bitmaps are released while the items are still reachable
	 * through videoInfos, and the adapter is notified so the grid shows the empty list.
	 */
	final void releaseResource() {
		gView.removeCallbacks(drawImage);
		gView.removeCallbacks(notifyDataChangedAndDrawImage);
		mainLayout.removeCallbacks(setTitleInfo);
		Common.System.removeAllThreads(imgTasks);
		Common.System.removeAllTasks(fbTasks);

		ImageTool.releaseImage(videoInfos);

		videoInfos.clear();
		videoAdapter.notifyDataSetChanged();
	}

	/**
	 * drawImage is posted instead of run directly, so it runs on a later pass of the UI thread
	 * after this data-change notice has been handled.
	 */
	private Runnable notifyDataChangedAndDrawImage = new Runnable() {
		@Override
		public void run() {
			videoAdapter.notifyDataSetChanged();
			gView.post(drawImage);
		}
	};

	/**
	 * Writes the id to the database, then to dbuser, then to userSetting; if the database write
	 * throws, the other two keep their old values. moveToSelectedId and the adapter later read the
	 * id from dbuser.
	 */
	final void updateSelectInfo(String photoId)
			throws CreateDatabaseException, UpgradeDatabaseException {
		Common.getDBHelper()
				.opUser()
				.UpdateViewVideoId(dbuser.getId(), photoId);
		dbuser.setLastViewVideoId(photoId);
		userSetting.setSelectVideoId(photoId);
	}

	@Override
	public boolean getInit() {
		return init;
	}

	/**
	 * Always reports the request as finished.
	 */
	@Override
	public boolean requestFacebookFinished() {
		return true;
	}

	@Override
	public RequestImageExceptionHandler getRequestImageExceptionHandler() {
		return App().getRequestImageExceptionHandler();
	}

	@Override
	public LoadImageExceptionHandler getLoadImageExceptionHandler() {
		return App().getLoadImageExceptionHandler();
	}

	@Override
	public void pauseRequestFacebook() {
		App().pauseRequestFacebook();
	}

	@Override
	public void resumeRequestFacebook() {
		App().resumeRequestFacebook();
	}

	@Override
	public void setInit(boolean value) {
		init = value;
	}

	@Override
	public boolean getIsEOF() {
		return isEOF;
	}

	@Override
	public void setIsEOF(boolean value) {
		isEOF = value;
	}

/**
 * Handles a choice in the long-press dialog. The index is compared with the message, comment and
 * like positions; -1 never matches because dialog indexes start at 0. Any other index, including 0
 * for the first entry, opens FrmViewVideo. The dialog closes and the video is recorded as last
 * viewed before any action.
 */
static class VideoOptionClick implements DialogInterface.OnClickListener {
    final GridOnItemLongClickListener longClickListener;
    private final adPhotoListItem item;
    private final int messageIdx;
    private final dbVideo dbvideo;
    private final int commentIdx;
    private final int likeIdx;

    VideoOptionClick(GridOnItemLongClickListener longClickListener, adPhotoListItem item, int messageIdx, dbVideo dbvideo, int commentIdx, int likeIdx) {
        this.longClickListener = longClickListener;
        this.item = item;
        this.messageIdx = messageIdx;
        this.dbvideo = dbvideo;
        this.commentIdx = commentIdx;
        this.likeIdx = likeIdx;
    }

    public void onClick(DialogInterface dialogInterface, int idx) {
        try {
            dialogInterface.dismiss();
            this.longClickListener.videos.updateSelectInfo(this.item.getId());
            if (idx == this.messageIdx) {
                this.longClickListener.videos.popText = (new PopupDescriptionView(this.longClickListener.videos.App(), this.longClickListener.videos.mainLayout, this.longClickListener.videos.popupDescriptionCallback)).showWindow(null, this.dbvideo.getTitle(),
                        this.dbvideo.getDescription());
            } else if (idx == this.commentIdx) {
                userSetting.setSelectVideoId(this.item.getId());
                this.longClickListener.videos.popComments = (new PopupCommentsView(this.longClickListener.videos.App(), this.longClickListener.videos.mainLayout, this.longClickListener.videos.getDisplayMetrics(), this.longClickListener.videos.popupCommentsCallback))
                        .showWindow(this.item.getId(), 1,
                                Common.getDBHelper().opVideo(),
                                this.item, this.longClickListener.videos);
            } else if (idx == this.likeIdx) {
                userSetting.setSelectVideoId(this.item.getId());
                PostLikeSource likeSource = new PostLikeSource(
                        Common.getDBHelper().opVideo(),
                        this.item, this.longClickListener.videos);
                this.longClickListener.videos.popLikes = (new PopupLikesView(this.longClickListener.videos.App(), this.longClickListener.videos.mainLayout, this.longClickListener.videos.getDisplayMetrics(), this.longClickListener.videos.popupLikesCallback))
                        .showWindow(this.item.getId(), 1,
                                this.longClickListener.videos, this.longClickListener.videos.postLikeCallback,
                                likeSource);
            } else {
                userSetting.setSelectVideoId(this.item.getId());
                this.longClickListener.videos.startActivity(new Intent(this.longClickListener.videos.getBaseContext(), FrmViewVideo.class));
            }
        } catch (Exception ex) {
            dialogInterface.dismiss();
            exceptionTool.ignoreException(this.longClickListener.videos.App(), new FrmUserVideosException(ex), null, false);
        }

    }
}

/**
 * Only a real row opens the player: status 1, a non-empty id and a loaded thumbnail; marker rows
 * and rows without an image are ignored.
 */
static class GridOnItemClickListener implements AdapterView.OnItemClickListener {
    final FrmUserVideos videos;

    GridOnItemClickListener(FrmUserVideos videos) {
        this.videos = videos;
    }

    public void onItemClick(AdapterView<?> arg0, View arg1, int idx, long id) {
        try {
            adPhotoListItem item = this.videos.videoInfos.get(idx);
            if (Common.isDesignMode()) {
                Log.d("cmsp.fbphotos.main", String.format("%s:gridOnItemClickListener", new Object[]{this.videos.className}));
            }

            if (item.getStatus() == 1 && !item.getId().equals("") && item.getImage() != null) {
                // Before the player starts, the clicked index is marked, the background callback
                // stopped, the video recorded as last viewed, and pending draws and image threads
                // cancelled so they do not keep running behind the player.
                this.videos.videoAdapter.setEnterIndex(idx);
                this.videos.videoAdapter.setSelectedIndex(idx);
                this.videos.App().stopTaskCallback();
                this.videos.gView.setFocusableInTouchMode(false);
                this.videos.updateSelectInfo(item.getId());
                this.videos.gView.removeCallbacks(this.videos.drawImage);
                Common.System.removeAllThreads(this.videos.imgTasks);
                this.videos.startActivity(new Intent(this.videos.getBaseContext(), FrmViewVideo.class));
                this.videos.gView.setFocusableInTouchMode(true);
            }
        } catch (Exception ex) {
            exceptionTool.ignoreException(this.videos.App(), new FrmUserVideosException(ex), null, false);
        }

    }
}

/**
 * Returns true only when the options dialog is shown, which tells the grid the long press was
 * consumed; otherwise returns false.
 */
static class GridOnItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final FrmUserVideos videos;

    GridOnItemLongClickListener(FrmUserVideos videos) {
        this.videos = videos;
    }

    public boolean onItemLongClick(AdapterView<?> adapterView, View v, int idx, long arg3) {
        try {
            adPhotoListItem item = this.videos.videoInfos.get(idx);
            if (item.getStatus() == 1 && item.getImage() != null)
            {
                // Each optional menu entry gets the next dialog index; missing entries get -1
                int messageId = 1;
                // Entries are joined with commas and split later, so these strings must not
                // contain commas. Example: a non-empty name, 3 comments and no likes give three
                // entries with message 1, comment 2 and like -1.
                String items = this.videos.getResources().getString(R.string.videoview_title);
                dbVideo source = (dbVideo) item.getSource();
                int commentId;
                if (!item.getName().equals("")) {
                    items = items + "," + this.videos.getResources().getString(R.string.comment);
                    commentId = 2;
                } else {
                    commentId = 1;
                    messageId = -1;
                }

                int likeId;
                if (item.getCommentCount() > 0) {
                    items = items + "," + this.videos.getResources().getString(R.string.commentcount);
                    likeId = commentId + 1;
                } else {
                    likeId = commentId;
                    commentId = -1;
                }

                if (item.getLikeCount() > 0) {
                    items = items + "," + this.videos.getResources().getString(R.string.likecount);
                } else {
                    likeId = -1;
                }

                String[] choiceItems = items.split(",");
                AlertDialog.Builder b = new AlertDialog.Builder(this.videos);
                b.setSingleChoiceItems(choiceItems, 0, new VideoOptionClick(this, item, messageId, source, commentId, likeId));
                b.create().show();
                return true;
            }
        } catch (Exception ex) {
            exceptionTool.ignoreException(this.videos.App(), new FrmUserVideosException(ex), null, false);
        }

        return false;
    }
}

/**
 * Before a thumbnail is requested, a video whose refresh time differs from the app's startup time
 * gets an immediate comment and like request, provided the shared request object exists.
 */
static class RequestImage implements DrawListImage.IEvents {
    final FrmUserVideos videos;

	RequestImage(FrmUserVideos videos) {
		this.videos = videos;
	}

	public void onRequestFinished() {
	}

	public void onRequestBefore(IListImageInfo info) {
		try {
			adPhotoListItem item = (adPhotoListItem) info;
			if (((dbVideo) item.getSource()).getRefreshTime() != videos.App()
					.getStartupTime() && videos.App().getRequestObjectCommentAndLike() != null) {
				videos.App().getRequestObjectCommentAndLike()
						.atonceRequest(videos.dbuser.getId(), item.getId());
			}
		} catch (Exception ex) {
			exceptionTool.ignoreException(videos.App(), new FrmMainException(ex),
					null, false);
		}

	}
}

/**
 * When a thumbnail request fails, a RequestVideoTask fetches the video's information again.
 * AsyncTask.execute returns the task itself, so it is tracked in fbTasks, where releaseResource
 * can cancel it.
 */
static class RequestListImageHandlerEvents implements RequestListImageHandler.IEvents {
    final FrmUserVideos videos;

	RequestListImageHandlerEvents(FrmUserVideos videos) {
		this.videos = videos;
	}

	public void onRequestError(IListImageInfo info, Exception e) {
		synchronized (videos.fbTasks) {
			videos.fbTasks.add((new RequestVideoTask(videos.requestVideo,
					videos.dbuser.getId(), info.getId(), info,
					videos.App())).execute(new Void[0]));
		}

	}
}

/**
 * Removes the finished task from fbTasks first. An exception is only reported. A null info with no
 * exception removes the item from the grid, frees its bitmap and deletes the video row from the
 * database; a non-null info changes nothing here.
 */
static class RequestVideo implements RequestVideoTask.IRequestVideo {
    final FrmUserVideos videos;

	RequestVideo(FrmUserVideos videos) {
		this.videos = videos;
	}

	public void onCallBack(AsyncTask<?, ?, ?> caller, String title,
			String id, UpdateInfo info, Object source, Exception e) {
		try {
			synchronized (videos.fbTasks) {
				videos.fbTasks.remove(caller);
			}

			if (e != null) {
				exceptionTool.ignoreException(videos.App(),
						new FrmUserVideosException(e), null, false);
			} else if (info == null) {
				if (Common.isDesignMode()) {
					Log.d("cmsp.fbphotos.main", String.format("%s:remove VideoId=%s", videos.className, id));
				}

				synchronized (videos.videoInfos) {
					videos.lockWhenloadInfos = true;
					adPhotoListItem item = (adPhotoListItem) source;
					videos.videoInfos.remove(item);
					item.releaseBitmap();
					videos.videoAdapter.notifyDataSetChanged();
					videos.lockWhenloadInfos = false;
				}

				Common.getDBHelper().opVideo().removeVideo(id);
			}
		} catch (Exception ex) {
			exceptionTool.ignoreException(videos.App(), new FrmUserVideosException(ex),
					null, false);
		}

	}
}

/**
 * Refreshes the one cell whose id matches the finished request.
 */
static class RequestCommentsAndLikesCallback implements RequestCommentsAndLikesNotify.IEvents {
    final FrmUserVideos videos;

	RequestCommentsAndLikesCallback(FrmUserVideos videos) {
		this.videos = videos;
	}

	public void onRequestFinished(RequestCommentAndLikeItem item) {
		videos.videoAdapter.updateView(item.getRequestId(), 1);
	}
}

/**
 * Page size is the visible span rounded down to whole rows, at least one row; the total count
 * comes from the database. Example: positions 0 to 13 with 4 columns give 13, then floor(13/4)*4 =
 * 12. With 50 videos, totalPage is floor(50/12) = 4; last visible 23 gives index 24 and page 2, so
 * the title reads name(50):2/4. Reaching the count shows totalPage, and one page or less drops the
 * page part.
 */
static class SetTitleInfo implements Runnable {
    final FrmUserVideos videos;

	SetTitleInfo(FrmUserVideos videos) {
		this.videos = videos;
	}

	public void run() {
		try {
			if (videos.pageItemCount == -1 || videos.pageItemCount == 0) {
				videos.pageItemCount = videos.gView.getLastVisiblePosition()
						- videos.gView.getFirstVisiblePosition();
				videos.pageItemCount = Math.max((int) Math
						.floor((double) videos.pageItemCount / (double) videos.videoAdapter.getGridCols())
						* videos.videoAdapter.getGridCols(), videos.videoAdapter.getGridCols());
				dbCountTimeInfo countInfo = Common.getDBHelper()
						.opVideo().getVideoCount(userSetting.getSelectUserId());
				// Without a count row the title is left unchanged.
				if (countInfo == null) {
					return;
				}

				videos.photoCount = countInfo.getCount();
			}

			String name = fbLibrary.getVideoAlbumName(videos.App(), videos.dbuser);
			int photoIndex = videos.gView.getLastVisiblePosition() + 1;
			int totalPage = (int) Math.floor((double) videos.photoCount
					/ (double) videos.pageItemCount);
			int currentPage;
			if (photoIndex >= videos.photoCount) {
				currentPage = totalPage;
			} else {
				currentPage = (int) Math.floor((double) photoIndex
						/ (double) videos.pageItemCount);
			}

			String title;
			if (totalPage > 1) {
				title = String.format("%s(%d):%d/%d", new Object[] { name,
						videos.photoCount, currentPage, totalPage });
			} else {
				title = String.format("%s(%d)", new Object[] { name,
						videos.photoCount });
			}

			videos.getWindow().setTitle(title);
		} catch (Exception ex) {
			exceptionTool.ignoreException(videos.App(), new FrmUserVideosException(ex),
					null, false);
		}

	}
}
}
