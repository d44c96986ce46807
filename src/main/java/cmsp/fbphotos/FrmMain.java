/*
 * Main screen activity that lists the signed-in user and then friends from the local database in a
 * paged grid of profile pictures. It also offers a slide-in menu, name search with a saved
 * history, friend-list filtering, sort order and a help panel. onCreate or onRestart build the
 * views and adapters. onStart then attaches the listeners and either requests the Facebook friend
 * list or fills the grid, and onStop detaches the listeners and frees images and queued work. The
 * shared userInfos list is filled under its own monitor by loadInfos through refreshUserInfo.
 * Image drawing, paging and most event handling go to helper and FrmMain* listener objects built
 * with this activity, which read its state through the interface getters.
 */
package cmsp.fbphotos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cmsp.fbphotos.adapter.UserProfilePictureAdapter;
import cmsp.fbphotos.adapter.adUserInfo;
import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.ExceptionHandler.LoadImageExceptionHandler;
import cmsp.fbphotos.common.ExceptionHandler.RequestImageExceptionHandler;
import cmsp.fbphotos.common.ImageTool;
import cmsp.fbphotos.common.PhotoFileTool;
import cmsp.fbphotos.common.exception.CreateDatabaseException;
import cmsp.fbphotos.common.exception.UpgradeDatabaseException;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.fb.library.AsyncUsers;
import cmsp.fbphotos.common.fb.library.AsyncUsersVideos;
import cmsp.fbphotos.common.fb.library.RequestFriendList;
import cmsp.fbphotos.common.fb.library.RequestUsersLastShare;
import cmsp.fbphotos.common.fb.library.fbLibrary;
import cmsp.fbphotos.common.fb.model.fbFriendListInfo;
import cmsp.fbphotos.common.fileTool;
import cmsp.fbphotos.common.thread.CustomThread;
import cmsp.fbphotos.common.view.ConfirmDialog;
import cmsp.fbphotos.common.view.CustomWebView;
import cmsp.fbphotos.common.view.IAdapter;
import cmsp.fbphotos.controller.DrawListImage;
import cmsp.fbphotos.controller.IDrawListImageSource;
import cmsp.fbphotos.controller.IRequestFriendList;
import cmsp.fbphotos.controller.OnGridItemSelectedListener;
import cmsp.fbphotos.controller.OnGridScrollListener;
import cmsp.fbphotos.controller.RequestListImageHandler;
import cmsp.fbphotos.db.dbUser;
import cmsp.fbphotos.db.opUser;
import cmsp.fbphotos.exception.FrmMainException;
import cmsp.fbphotos.util.UiTool;
import cmsp.fbphotos.util.UnitTool;

import com.facebook.Session;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class FrmMain extends BaseActivity implements IDrawListImageSource, IRequestFriendList {

	/**
	 * Interface accessors below hand the grid, the list, the adapter, the image thread list, the
	 * handler and the friend-list request to the controllers that were built with this activity.
	 */
	@Override
	public BaseActivity getActivity() {
		return this;
	}

	@Override
	public boolean requestFacebookFinished() {
		return true;
	}

	/**
	 * 画像を表示するコンポーネント
	 */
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
	public List<adUserInfo> getDataInfos() {
		return userInfos;
	}

	@Override
	public IAdapter getAdapter() {
		return userAdapter;
	}

	@Override
	public RequestFriendList getRequestFriendList() {
		return requestFriendList;
	}

	/**
	 * メニュー項目ID定義
	 */
	int[] menuImageIds = new int[] { R.drawable.menu_friend_list, R.drawable.menu_beloved_on, R.drawable.ic_order, R.drawable.menu_comment, R.drawable.menu_refresh,
			R.drawable.menu_setup, R.drawable.menu_logout, R.drawable.menu_help };
	/**
	 * Parallel to menuImageIds: entry i of both arrays makes menu item i, so both arrays must keep
	 * the same length and order.
	 */
	private int[] menuTextIds = new int[] { R.string.menu_friend_list, R.string.menu_beloved, R.string.menu_order, R.string.comment,
			R.string.menu_refresh, R.string.menu_setup, R.string.menu_logout, R.string.menu_help };
	/**
	 * Position of the favorite entry in the menu adapter; setFavoriteMenuIcon swaps the icon at
	 * this index, so it must match where menu_beloved_on sits in menuImageIds.
	 */
	private final int FAVORITE_INDEX = 1;
	/**
	 * 友達情報保存リスト
	 */
	List<adUserInfo> userInfos = new ArrayList<adUserInfo>();
	/**
	 * 現在のフレンドリスト
	 */
	fbFriendListInfo currentFriendList = null;
	/**
	 * 全てフレンドリスト
	 */
	List<fbFriendListInfo> fbFriendList = null;
	/**
	 * メインフォーム現在布局
	 */
	LinearLayout mainLayout = null;
	/**
	 * メニュー布局
	 */
	LinearLayout menuLayout = null;
	/**
	 * フレンドアナウンスEOFフラグ
	 */
	private boolean isEOF = false;
	/**
	 * フレンド情報を初期化済みフラグ
	 */
	private boolean init = false;
	/**
	 * photoImage画像表示タスク
	 */
	List<CustomThread> imgTasks = new ArrayList<CustomThread>();
	/**
	 * userInfos列の挿入と更新の際にロック
	 */
	private Boolean lockWhenloadInfos = false;

	/**
	 * 詳細画面
	 */
	PopupWindow popUser = null;
	/**
	 * true: 次画面をスキップする
	 */
	private boolean skipNextActivity = false;
	/**
	 * フレンドリストを要求時にNullで無い
	 */
	RequestFriendList requestFriendList = null;
	/**
	 * 画像表示task
	 */
	Runnable drawImage = null;
	/**
	 * 画像読み込みcontroller
	 */
	private RequestListImageHandler requestMessage = null;
	/**
	 * スクロール中画像表示処理
	 */
	private OnGridItemSelectedListener onGridItemSelectedListener = null;
	/**
	 * スクロール停止後画像表示処理
	 */
	private OnGridScrollListener onGridScrollListener = null;
	/**
	 * 終了ボタンOKクリックイベント
	 */
	private DialogInterface.OnClickListener exitButtonOKClick = new FrmMainExitButtonOKClick(this);
	/**
	 * MainFormからバージョンチェックを実行
	 */
	private Runnable runCheckNewVersion = new FrmMainRunCheckNewVersion(this);
	/**
	 * userListの更新と画像表示task
	 */
	private Runnable notifyDataChangedAndDrawImage = new FrmMainNotifyDataChangedAndDrawImage(this);

	/**
	 * 検索ボックスクリックイベント
	 */
	private View.OnClickListener onTextSearchClick = new FrmMainOnTextSearchClick(this);
	/**
	 * 初回フレンドリストを要求
	 */
	private RequestFriendList.IEvents requestFriendListFromStartup = new FrmMainRequestFriendListFromStartup(this);
	/**
	 * フレンド操作
	 */
	RequestFriendList.IEvents requestFriendListFromUser = new FrmMainRequestFriendListFromUser(this);

	/**
	 * UserAdapterイベント処理
	 */
	private UserProfilePictureAdapter.IEvents adapterEvents = new FrmMainAdapterEvents(this);
	/**
	 * メニューItemクリックイベント
	 */
	private AdapterView.OnItemClickListener menuItemClickListener = new FrmMainMenuItemClickListener(this);
	/**
	 * UserGridItemクリックイベント
	 */
	private AdapterView.OnItemClickListener gridOnItemClickListener = new FrmMainGridOnItemClickListener(this);
	/**
	 * UserGridItem長押しイベント
	 */
	private AdapterView.OnItemLongClickListener gridOnItemLongClickListener = new FrmMainGridOnItemLongClickListener(this);
	/**
	 * 検索アイコンクリックイベント
	 */
	private View.OnClickListener onSearchClickListener = new FrmMainOnSearchClickListener(this);
	/**
	 * キーボード「検索」ボタンクリックイベント
	 */
	private TextView.OnEditorActionListener keyboardSearch = new FrmMainKeyboardSearch(this);
	/**
	 * 検索文字変更イベント
	 */
	private TextWatcher searchTextWatcher = new FrmMainSearchTextWatcher(this);

	/**
	 * 画像表示前処理
	 */
	private DrawListImage.IEvents requestImageBefore = new FrmMainRequestImageBefore(this);
	/**
	 * 次の画像表示を要求する
	 */
	private RequestListImageHandler.IEvents requestListImageHandler = new FrmMainRequestListImageHandler(this);

	/**
	 * UserInfoTask通知（フレンドイベント）
	 */
	private AsyncUsers.IReceiveFriendsNotify receiveFriendsNotify = new FrmMainReceiveFriendsNotify(this);
	/**
	 * UserAlbumTask通知
	 */
	private AsyncUsers.IReceiveUserNotify receiveUserAlbumNotify = new FrmMainReceiveUserAlbumNotify(this);
	/**
	 * UserVideoTask通知
	 */
	private AsyncUsersVideos.IReceiveUserNotify receiveUserVideoNotify = new FrmMainReceiveUserVideoNotify(this);
	/**
	 * リクエストLastSharenotify
	 */
	private RequestUsersLastShare.IReceiveNotify receiveUserLastShareNotify = new FrmMainReceiveUserLastShareNotify(this);
	/**
	 * ページ項目数
	 */
	int pageItemCount = -1;

	/**
	 * 総数
	 */
	Runnable setTitleInfo = new FrmMainSetTitleInfo(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.frm_main);

		try {
			// Reset before the restore checks below, which may set it again for this start.
			skipNextActivity = false;
			initViews();
			initDatas();
			// アプリ１回目起動の場合
			if (!App().getCheckVersioned()) {
				if (Common.isDesignMode()) {
					Log.d("cmsp.fbphotos.main", String.format("%s:check Version at Main", className));
				}
				// Posted rather than run at once, so the check runs from the view queue;
				// releaseResource removes it if the screen stops first.
				mainLayout.post(runCheckNewVersion);
			}
			// Help opens at start unless the user opted out; on GINGERBREAD itself, initViews has
			// already removed webHelp, so showHelp shows nothing.
			if (!userSetting.isDontShowHelp() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				showHelp();
			}
			if (Common.isDesignMode()) {
				Log.d("cmsp.fbphotos.main", String.format("%s:selectUserId=%s selectAlbumId=%s", className,
						userSetting.getSelectUserId(), userSetting.getSelectAlbumId()));
			}
			// A saved user plus album takes precedence over a saved comment user. Either way the
			// matching screen opens on top of this one, and skipNextActivity keeps onStart from
			// requesting the friend list on this pass.
			if (userSetting.getSelectUserId() != null && userSetting.getSelectAlbumId() != null) {
				Intent friendInfo = new Intent(FrmMain.this.getBaseContext(), FrmAlbums.class);
				FrmMain.this.startActivity(friendInfo);
				skipNextActivity = true;
			} else if (userSetting.getSelectCommentUserId() != null) {
				skipNextActivity = true;
				Intent friendInfo = new Intent(FrmMain.this.getBaseContext(),
						FrmUserCommentPhotos.class);
				FrmMain.this.startActivity(friendInfo);
			}
		} catch (Exception e) {
			// Errors are wrapped in FrmMainException and passed to exceptionTool.ignoreException
			// rather than rethrown.
			exceptionTool.ignoreException(App(), new FrmMainException(e), null, false);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// After a stop the layout is inflated again and initViews and initDatas rerun, so the
		// onStart that follows attaches listeners to the fresh views; onStop has already emptied
		// userInfos through releaseResource.
		try {
			skipNextActivity = false;
			setContentView(R.layout.frm_main);
			initViews();
			initDatas();
		} catch (Exception e) {
			exceptionTool.ignoreException(App(), new FrmMainException(e), null, false);
		}
	}

	/**
	 * 構成初期化
	 */
	@Override
	protected void initViews() {
		mainLayout = (LinearLayout) findViewById(R.id.MainLayout);
		infoLayout = (LinearLayout) findViewById(R.id.InfoLayout);
		gView = (GridView) findViewById(R.id.UserProfileImage);
		webHelp = (CustomWebView) findViewById(R.id.WebHelp);
		webHelp.setAppMain(App());
		// On GINGERBREAD and older the help web view is taken out of the layout and nulled;
		// showHelp checks for null.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD) {
			// 古いOSではWebViewを使わない
			infoLayout.removeView(webHelp);
			webHelp = null;
		}
		chkDontShow = (CheckBox) findViewById(R.id.chkDontShow);
		btnClose = (Button) findViewById(R.id.btnCloseHelp);

		imgSearch = (ImageView) findViewById(R.id.search_profile);
		txtMatchCount = (TextView) findViewById(R.id.friend_match_count);
		txtSearch = (AutoCompleteTextView) findViewById(R.id.search_text);

		menuLayout = (LinearLayout) findViewById(R.id.menuLayout);
		menuLayout.setVisibility(View.GONE);

		gvMenu = (GridView) findViewById(R.id.gridView1);
		// Blocking focus on descendants keeps focusable cell children from taking focus, so item
		// click and selection events reach gView's listeners.
		gView.setDescendantFocusability(GridView.FOCUS_BLOCK_DESCENDANTS);

	}

	/**
	 * メインフォーム初期データ作成(自身情報)
	 * 
	 * @throws IOException
	 */
	@Override
	protected void initDatas() throws IOException {
		// Both flags start over for a fresh load; other code reads and sets them through
		// getIsEOF/setIsEOF and getInit/setInit.
		isEOF = false;
		init = false;
		gvMenu.setAdapter(UiTool.getMenuAdapter(App(), menuImageIds, menuTextIds));
		// ユーザーアダッピング
		userAdapter = new UserProfilePictureAdapter(userInfos, gView, App()).setEvents(
				adapterEvents).setLastViewUserId(userSetting.getSelectUserId());
		// The adapter wraps the same userInfos list that loadInfos fills, so list changes reach
		// the grid after notifyDataSetChanged; the column count comes from the adapter's computed
		// cell size.
		gView.setAdapter(userAdapter);
		gView.setNumColumns(userAdapter.getGridCols());

		searchAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,
				getSearchHistory());
		txtSearch.setAdapter(searchAdapter);
		// Restores the last search text. onStart attaches searchTextWatcher only after initDatas,
		// so setting the text here does not fire the watcher.
		txtSearch.setText(userSetting.getSearchLikeName());
		// お気に入り状態を設定する
		setFavoriteMenuIcon();
	}

	/**
	 * Creates the image handler, the draw runnable and the scroll and selection listeners only
	 * where removeEvents nulled them, then wires all listeners to the views. onStart calls this
	 * before fillLayout, so drawImage exists before anything posts it.
	 */
	final void attachEvents() {
		if (requestMessage == null) {
			requestMessage = new RequestListImageHandler(this, requestListImageHandler);
		}
		if (drawImage == null) {
			// drawImage is passed to both grid listeners below, so it must exist before they are
			// built.
			drawImage = new DrawListImage(this, requestImageBefore, UnitTool
					.getProfileSize(this.getDisplayMetrics()));
		}
		if (onGridItemSelectedListener == null) {
			onGridItemSelectedListener = new OnGridItemSelectedListener(drawImage);
		}
		if (onGridScrollListener == null) {
			onGridScrollListener = new OnGridScrollListener(App(), this, drawImage,
					setTitleInfo, null);
		}
		gView.setOnItemClickListener(gridOnItemClickListener);
		gView.setOnItemLongClickListener(gridOnItemLongClickListener);
		gView.setOnScrollListener(onGridScrollListener);
		gView.setOnItemSelectedListener(onGridItemSelectedListener);
		gvMenu.setOnItemClickListener(menuItemClickListener);
		/* helpクローズボタン */
		btnClose.setOnClickListener(btnCloseHelp);
		/* 検索ボタン */
		imgSearch.setOnClickListener(onSearchClickListener);
		txtSearch.setOnEditorActionListener(keyboardSearch);
		txtSearch.addTextChangedListener(searchTextWatcher);
		txtSearch.setOnClickListener(onTextSearchClick);
	}

	/**
	 * Detaches the listeners set by attachEvents and nulls the controllers, so the next
	 * attachEvents rebuilds them against the current views.
	 */
	final void removeEvents() {
		gView.setOnItemClickListener(null);
		gView.setOnScrollListener(null);
		gView.setOnItemLongClickListener(null);
		gvMenu.setOnItemClickListener(null);
		btnClose.setOnClickListener(null);
		imgSearch.setOnClickListener(null);
		txtSearch.setOnEditorActionListener(null);
		txtSearch.setOnClickListener(null);
		txtSearch.removeTextChangedListener(searchTextWatcher);
		requestMessage = null;
		drawImage = null;
		onGridItemSelectedListener = null;
		onGridScrollListener = null;
	}

	/**
	 * ４．onStart
	 */
	@Override
	public void onStart() {
		super.onStart();
		try {
			if (App().printLog()) {
				Log.d("cmsp.fbphotos.main", String.format("%s:onStart CompleteAsyncUsers=%s",
						className, Boolean.toString(App().getCompleteAsyncUsers())));
			}

			attachEvents();

			// The friend list is requested first only when all of these hold: a normal start, a
			// saved friend-list id, no list loaded yet, and session permissions that allow friend
			// lists. Short-circuit order means the active session is consulted only when the
			// earlier checks pass; otherwise the grid is filled from the database at once.
			if (!skipNextActivity && userSetting.getSelectFriendListId() != null
					&& currentFriendList == null
					&& fbLibrary.canFriendList(Session.getActiveSession().getPermissions())) {
				requestFriendList = new RequestFriendList(App(), requestFriendListFromStartup);
				requestFriendList.request();
			} else {
				fillLayout();
				// バックグランド再開する
				if (!App().getCompleteAsyncUsers()) {
					// Callbacks are registered before startAsync, so the background loader reports
					// to this activity from its first notification.
					setBackgroundTaskNotify();
					App().getAsyncUsers().startAsync();
				}
			}
		} catch (Exception e) {
			exceptionTool.ignoreException(App(), new FrmMainException(e), null, false);
		}

	}

	/**
	 * ５．onStop
	 */
	@Override
	public void onStop() {
		super.onStop();

		try {
			// Listeners go first, so no scroll or click handler runs against the list that
			// releaseResource then empties.
			removeEvents();
			releaseResource();

			// Hides the indeterminate progress indicator in the title bar.
			setProgressBarIndeterminateVisibility(false);

		} catch (Exception e) {
			exceptionTool.ignoreException(App(), new FrmMainException(e), null, false);
		}

	}

	/**
	 * ６． onDestroy
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the running task callbacks held by the application object; failures go to
		// ignoreException as elsewhere.
		try {
			// 実行しているタスクを終了する
			App().stopTaskCallback();
		} catch (Exception e) {
			exceptionTool.ignoreException(App(), new FrmMainException(e), null, false);
		}
	}

	@Override
	protected void changeOrientation() {
		try {
			// After rotation the cell size and the column count are recomputed, the layout is
			// redone, and the grid scrolls back to the saved selected user.
			userAdapter.setCellSize();
			gView.setNumColumns(userAdapter.getGridCols());
			mainLayout.requestLayout();
			String selectUserId = userSetting.getSelectUserId();
			cmsp.fbphotos.adapter.PackageUtil.moveToSelectedId(userInfos, selectUserId, gView);
		} catch (Exception e) {
			exceptionTool.ignoreException(App(), new FrmMainException(e), null, false);
		}
	}

	/**
	 * メニューを開く 。情報パネルを閉じる。
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (App().printLog()) {
			Log.d("cmsp.fbphotos.main", String.format("%s:onKeyDown keyCode=%d, popUser=%s", className,
					keyCode, (popUser == null) ? "is null" : "isnot null"));
		}
		boolean ret = false;
		// Back closes one layer per press: the menu, then the help panel, then an open user popup.
		// Only with none of these open does it ask whether to leave the app. Repeat count 0
		// ignores auto-repeat from a held key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			try {
				if (menuLayout.getVisibility() == View.VISIBLE) {
					menuLayout.setVisibility(View.GONE);
				} else {
					if (infoLayout.getVisibility() == View.VISIBLE) {
						onCloseHelpClick();
					} else {
						if (popUser == null || !popUser.isShowing()) {
							String meg = getResources().getString(R.string.hint_isLeaveAppQuestion);
							// 終了画面を開く
							ConfirmDialog.newInstance(meg, exitButtonOKClick, null)
									.show(getSupportFragmentManager(), ConfirmDialog.TAG);
						} else {
							// Dismissing and nulling popUser sends the next back press on to the
							// exit dialog.
							popUser.dismiss();
							popUser = null;
						}
					}
				}
			} catch (Exception e) {
				exceptionTool.ignoreException(App(), new FrmMainException(e), null, false);
			}
			// The key is consumed even when handling threw, so the framework's default back action
			// does not run.
			ret = true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0) {

			// The menu key toggles the menu panel; returning true consumes it.
			if (menuLayout.getVisibility() == View.VISIBLE) {
				menuLayout.setVisibility(View.GONE);
			} else {
				menuLayout.setVisibility(View.VISIBLE);
			}
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Favorite,テキスト「検索」状態回復
	 * 
	 * @throws CreateDatabaseException
	 * @throws UpgradeDatabaseException
	 */
	final void fillLayout() throws CreateDatabaseException, UpgradeDatabaseException {
		// Loads the first page of 25, scrolls to the saved user and posts the title update. With a
		// stored search term, the match label is filled from a database count, for example 12
		// matches shows "(12)".
		loadInfos(0, 25);
		// 選択されたIDの位置へ移動する
		cmsp.fbphotos.adapter.PackageUtil.moveToSelectedId(userInfos, userSetting.getSelectUserId(),
				gView);
		mainLayout.post(setTitleInfo);

		// 一致する総数
		String searchLikeName = userSetting.getSearchLikeName();
		if (searchLikeName != null && !searchLikeName.equals("")) {
			String matchResult = "("
					+ Common.getDBHelper().opUser().getFriendCount(currentFriendList, searchLikeName)
					+ ")";
			txtMatchCount.setText(matchResult);

		}
	}

	/**
	 * 使い方閉じる クリック
	 */
	final void onCloseHelpClick() {
		// Saves the checkbox so onCreate later skips the help, swaps the help panel for the main
		// layout and posts drawImage to draw the grid's images.
		userSetting.setDontShowHelp(chkDontShow.isChecked());

		infoLayout.setVisibility(View.GONE);
		mainLayout.setVisibility(View.VISIBLE);
		// 画像を表示させる
		gView.post(drawImage);
	}

	/**
	 * 配置選択ダイアログ
	 */
	final void selectOrder() {
		int selectedIndex = 0;
		String[] order = new String[] { this.getResources().getString(R.string.user_order_by_date),
				this.getResources().getString(R.string.user_order_by_name),
				this.getResources().getString(R.string.user_order_by_name_desc) };

		// Maps the stored order code to a dialog row: 5 to by name, 6 to by name descending, any
		// other value to by date; refreshUserInfo uses the same codes.
		switch (userSetting.getUserOrderBy()) {
		case 5:
			selectedIndex = 1;
			break;
		case 6:
			selectedIndex = 2;
			break;
		default:
			selectedIndex = 0;
			break;
		}
		// Pending draws and image threads are stopped before the dialog opens, so no image work
		// continues behind it.
		gView.removeCallbacks(drawImage);
		Common.System.removeAllThreads(imgTasks);

		AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
		alertDlg.setSingleChoiceItems(order, selectedIndex, new FrmMainOrderSelected(this, selectedIndex));
		AlertDialog order_menu = alertDlg.create();
		order_menu.show();

	}

	final void searchFriends() throws CreateDatabaseException, UpgradeDatabaseException,
			IOException {
		// Hides the keyboard, stores the term, empties the list and reloads page one of 25 under
		// the new filter, then posts the image draw and the title update.
		String searchText = txtSearch.getText().toString();
		/* キーボード非表示 */
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(txtSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		userSetting.setSearchLikeName(searchText);
		releaseResource();
		loadInfos(0, 25);
		userAdapter.notifyDataSetChanged();
		gView.post(drawImage);
		mainLayout.post(setTitleInfo);

		// The term is added to the history only when it is non-empty and the match label does not
		// currently read "(0)". The dropdown adapter is rebuilt only when the file actually gained
		// a line.
		if (!searchText.equals("") && !txtMatchCount.getText().equals("(0)")) {
			boolean isAdded = addSearchHistory(searchText);
			if (isAdded) {
				ArrayAdapter<String> serachAdapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_dropdown_item_1line, getSearchHistory());
				txtSearch.setAdapter(serachAdapter);
			}
		}
	}

	/**
	 * 非同期受信開始
	 */
	final void setBackgroundTaskNotify() {
		// ユーザー受信通知登録
		App().getAsyncUsers().setNotifyCallback(receiveFriendsNotify, receiveUserAlbumNotify);
		// ユーザービデオ受信通知登録
		App().getAsyncUsersVideos().setNotifyCallback(receiveUserVideoNotify);
		// 最後に共有の状態更新
		App().getRequestUsersLastShare().setCallback(receiveUserLastShareNotify);
	}

	/**
	 * userInfosメンバ追加
	 * 
	 * @param start
	 * @param limit
	 * @throws CreateDatabaseException
	 * @throws UpgradeDatabaseException
	 */
	@Override
	public boolean loadInfos(final int start, final int limit) throws CreateDatabaseException,
			UpgradeDatabaseException {
		// Runs under the userInfos monitor with lockWhenloadInfos raised. A trailing item whose
		// status is not 1 is removed before the reload, so refreshUserInfo's offset counts only
		// real rows. A fresh item is appended afterwards: status 3 at end of data, 2 otherwise.
		// Returns refreshUserInfo's result; the isEOF field is not changed here.
		boolean isEOF = false;
		synchronized (userInfos) {
			lockWhenloadInfos = true;
			// userInfo列メンバ設定
			if (userInfos.size() != 0 && userInfos.get(userInfos.size() - 1).getStatus() != 1) {
				// 末尾の状態項目を削除
				userInfos.remove(userInfos.size() - 1);
			}
			isEOF = refreshUserInfo(start, limit);
			// 最後に状態項目を追加
			if (userInfos.size() != 0) {
				adUserInfo readUserInfo = isEOF ? new adUserInfo(3) : new adUserInfo(2);
				userInfos.add(readUserInfo);
			}
			// 最後データ読み込むと画像表示開始
			mainLayout.post(notifyDataChangedAndDrawImage);
			lockWhenloadInfos = false;
		}
		return isEOF;
	}

	/**
	 * auserInfoClass material read
	 * 
	 * @param start
	 *            : read data startrecord
	 * @param limit
	 *            : get data record count
	 * @throws CreateDatabaseException
	 * @throws UpgradeDatabaseException
	 */
	public boolean refreshUserInfo(final int start, int limit) throws CreateDatabaseException,
			UpgradeDatabaseException {
		// Starts at true and is cleared only when the query fills the limit; a null result leaves
		// it true.
		boolean isEOF = true;
		opUser opUser = Common.getDBHelper().opUser();

		// 自身情報Read
		dbUser meUser = opUser.getMe();
		// Index 0 holds the signed-in user: added when the list is empty, otherwise updated in
		// place.
		if (userInfos.size() == 0) {
			String profilepath = PhotoFileTool.getProfileIconFullName(meUser.getId());
			adUserInfo meUserInfo = new adUserInfo(meUser, profilepath);
			userInfos.add(meUserInfo);
		} else {
			userInfos.get(0).update(meUser);
		}

		// userOrder,userFavoriteOnly
		String userOrder = "";
		// This local shadows the field, so the favorites-only branch can pass null without
		// clearing the selected friend list.
		fbFriendListInfo currentFriendList = null;
		// With favorites-only on, there is no friend-list filter and rows sort by favorite, then
		// latest photo date. Otherwise the current list filters, and userOrderBy picks the sort
		// text: 6 is name descending, 5 is name ascending, else latest date then friend count,
		// with favorites first each time.
		if (userSetting.getShowBeloved()) {
			currentFriendList = null;
			userOrder = "Beloved desc,LastPhotoDate desc";
		} else {
			currentFriendList = this.currentFriendList;
			switch (userSetting.getUserOrderBy()) {
			case 6:
				userOrder = "Beloved desc,Name desc";
				break;
			case 5:
				userOrder = "Beloved desc,Name";
				break;
			default:
				userOrder = "Beloved desc,MaxLastDate desc,FriendCount desc";
				break;
			}
		}
		// 選択されたユーザーまで読取る総数を算出する
		if (limit != -1 && userInfos.size() == 1 && userSetting.getSelectUserId() != null) {
			// Runs only when limit is not -1, only the own entry is held and a selected user is
			// saved. The limit grows to the next multiple of 25 that covers that user's position:
			// position 37 gives ceil(37/25)*25 = 50, position 25 gives 25. A position of -1 keeps
			// the given limit.
			String selectUserId = userSetting.getSelectUserId();
			int idPosition = opUser.getIdPosition(currentFriendList,
					userSetting.getSearchLikeName(), userOrder, selectUserId);
			if (idPosition != -1) {
				limit = (int) Math.ceil(((float) idPosition) / 25) * 25;
			}
		}
		// フレンドの情報を指定数読込む
		List<dbUser> friendList = opUser.getFriends(start == 0 ? 0 : userInfos.size() - 1, limit, currentFriendList,
				userSetting.getSearchLikeName(), userSetting.getShowBeloved(), userOrder);
		if (Common.isDesignMode()) {
			Log.d("cmsp.fbphotos.main", String.format(
					"%s:refreshUserInfo userOrderBy=%d,searchLikeName=%s,users=%d,limit=%d",
										className, userSetting.getUserOrderBy(),
										userSetting.getSearchLikeName(), friendList.size(), limit));
		}
		// The query above reads from offset 0 when start is 0, otherwise from userInfos.size() -
		// 1, which leaves out the own entry. With the own entry plus 25 friends held, the next
		// page starts at 25.
		if (friendList != null) {
			// A start of 0 rebuilds the order from the top. Each returned friend goes to idx,
			// counting from 1 after the own entry: a new adUserInfo is inserted, or the existing
			// one is updated and moved there. Rows already held keep their objects while following
			// the query order.
			if (start == 0) {
				int idx = 1;
				for (dbUser user : friendList) {
					int position = cmsp.fbphotos.adapter.PackageUtil.getIndexById(userInfos,
							user.getId());
					if (position == -1) {
						String profilepath = PhotoFileTool.getProfileIconFullName(user.getId());
						adUserInfo item = new adUserInfo(user, profilepath);
						userInfos.add(idx, item);
					}
					// 友達情報更新
					else {
						adUserInfo item = userInfos.get(position);
						item.update(user);
						// 位置変更
						if (idx != position) {
							userInfos.remove(position);
							userInfos.add(idx, item);
						}
					}
					idx++;
				}
			}
			// 友達情報０以外から読込む
			else {
				// Later pages append friends not yet held and update present ones where they
				// already sit.
				for (dbUser user : friendList) {
					int position = cmsp.fbphotos.adapter.PackageUtil.getIndexById(userInfos,
							user.getId());
					if (position == -1) {
						String profilepath = PhotoFileTool.getProfileIconFullName(user.getId());
						adUserInfo item = new adUserInfo(user, profilepath);
						userInfos.add(item);
					} else {
						adUserInfo item = userInfos.get(position);
						item.update(user);
					}
				}
			}
			// 読込む総数がリミット以上の場合、まだつづけよう
			if (friendList.size() >= limit) {
				// A full page means more rows may follow: 25 returned for a limit of 25 clears
				// EOF, while 10 returned leaves it true.
				isEOF = false;
			}
		}
		return isEOF;
	}

	/**
	 * リストフレンドを選択させるダイアログ
	 */
	final void selectFriendList() {
		// Row 0 is the unfiltered all-friends entry, so the array has one more slot than
		// fbFriendList and list i sits at row i + 1.
		String[] friendLists = new String[(fbFriendList.size() + 1)];
		friendLists[0] = getResources().getString(R.string.list_name_friends);
		int selectIndex = 0;
		for (int i = 0; i < fbFriendList.size(); i++) {
			fbFriendListInfo info = fbFriendList.get(i);
			// フレンドリストの中関係者の特殊処理
			if (info.list_type.equals("acquaintances")) {
				friendLists[i + 1] = getResources().getString(R.string.friend_list_acquaintances);
			} else if (info.list_type.equals("close_friends")) {
				friendLists[i + 1] = getResources().getString(R.string.friend_list_close_friends);
			} else if (info.list_type.equals("family")) {
				friendLists[i + 1] = getResources().getString(R.string.friend_list_family);
			} else {
				friendLists[i + 1] = info.name;
			}
			// Three built-in list types get localized names and the others keep their own name;
			// each label ends with its member count in brackets, such as "(12)".
			friendLists[i + 1] += "(" + info.memberIds.size() + ")";
			// Preselects the row of the currently chosen list, keeping the first match; with no
			// list chosen, row 0 stays selected.
			if (selectIndex == 0 && currentFriendList != null && currentFriendList.id.equals(info.id)) {
				selectIndex = i + 1;
			}
		}
		// Image work is stopped before the dialog, as in selectOrder.
		gView.removeCallbacks(drawImage);
		Common.System.removeAllThreads(imgTasks);
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
		alertDlg.setTitle(R.string.friend_list_title);
		alertDlg.setSingleChoiceItems(friendLists, selectIndex,
				new FrmMainFriendListSelected(this, selectIndex));
		AlertDialog order_menu = alertDlg.create();
		order_menu.show();

	}

	/**
	 * 使い方を表示する
	 */
	final void showHelp() {
		try {
			// Shows nothing when initViews removed webHelp. On failure the help panel is hidden,
			// the main layout is made invisible, and the error goes to ignoreException.
			if (webHelp != null) {
				infoLayout.setVisibility(View.VISIBLE);
				mainLayout.setVisibility(View.GONE);
				webHelp.loadUrl("file://" + fileTool.getHelpFullName());
				chkDontShow.setChecked(userSetting.isDontShowHelp());
			}
		} catch (Exception e) {
			infoLayout.setVisibility(View.GONE);
			mainLayout.setVisibility(View.INVISIBLE);
			exceptionTool.ignoreException(App(), new FrmMainException(e), null, false);
		}
	}

	final void showHelpByBrowser() {
		try {
			Uri uriHelp = Uri.fromFile(new File(fileTool.getHelpFullName()));
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Targets the stock browser activity by class name; if it is absent, startActivity
			// throws and the catch below receives it.
			intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
			intent.setData(uriHelp);
			startActivity(intent);
		} catch (Exception e) {
			exceptionTool.ignoreException(App(), new FrmMainException(e), null, false);
		}
	}

	/**
	 * Favoriteのアイコン名前更新
	 */
	@SuppressWarnings("unchecked")
	final void setFavoriteMenuIcon() {
		// Edits the item map at FAVORITE_INDEX in the SimpleAdapter's own data, then notifies the
		// adapter so the menu redraws. The "itemImage" key must be the one the menu adapter binds
		// to its image view.
		SimpleAdapter adapter = (SimpleAdapter) gvMenu.getAdapter();
		HashMap<String, Object> item = (HashMap<String, Object>) adapter.getItem(FAVORITE_INDEX);
		item.remove("itemImage");
		if (userSetting.getShowBeloved()) {
			item.put("itemImage", R.drawable.menu_beloved_on);
		} else {
			item.put("itemImage", R.drawable.menu_beloved_off);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * イベントキューリソース解放
	 */
	final void releaseResource() {
		// Removes the queued runnables and stops the image threads before freeing bitmaps and
		// emptying userInfos, so queued work does not draw into a cleared list. The adapter is
		// notified last so the grid shows the emptied list.
		mainLayout.removeCallbacks(runCheckNewVersion);
		mainLayout.removeCallbacks(setTitleInfo);
		gView.removeCallbacks(notifyDataChangedAndDrawImage);
		gView.removeCallbacks(drawImage);
		Common.System.removeAllThreads(imgTasks);
		imgTasks.clear();
		ImageTool.releaseImage(userInfos);
		userInfos.clear();
		userAdapter.notifyDataSetChanged();
	}

	private ArrayAdapter<String> searchAdapter;
	/**
	 * photo
	 */
	GridView gView;
	/* 使い方 */
	private Button btnClose;
	/**
	 * 検索ボタン
	 */
	private ImageView imgSearch;
	/**
	 * 「設定」メニュー
	 */
	private GridView gvMenu;
	/**
	 * photo
	 */
	UserProfilePictureAdapter userAdapter;
	/**
	 * Help Info Layout
	 */
	LinearLayout infoLayout;
	/**
	 * 使い方表示
	 */
	private CustomWebView webHelp;
	/**
	 * 最初ヘルプ表示チェック
	 */
	private CheckBox chkDontShow;
	/**
	 * 静た算出したフレンド間一致数
	 */
	TextView txtMatchCount;
	/**
	 * 名前で友達検索
	 */
	AutoCompleteTextView txtSearch;

	/**
	 * 使い方閉じる
	 */
	private View.OnClickListener btnCloseHelp = new FrmMainBtnCloseHelp(this);

	/**
	 * 検索履歴読込む(設定されたフォルダから)
	 * 
	 * @throws IOException
	 */
	private String[] getSearchHistory() throws IOException {
		// Reads the whole history file and splits it on the platform line separator, one term per
		// line. String.split drops trailing empty strings, so the final separator adds no entry,
		// but an empty file gives one empty string.
		String filePath = fileTool.getSearchHistoryFullName();
		String fileContent = fileTool.ReadFile(new File(filePath));
		return fileContent.split(System.getProperty("line.separator"));
	}

	/**
	 * 検索履歴保存(設定されたフォルダへ)
	 * 
	 * @param text
	 * @throws IOException
	 */
	private boolean addSearchHistory(String text) throws IOException {
		// Returns false without writing when the exact term is already stored. Otherwise it adds
		// the term, sorts in natural String order and rewrites the whole file with a separator
		// after each term: history b, d plus c writes b, c, d.
		List<String> historys = new ArrayList<String>(Arrays.asList(getSearchHistory()));
		if (historys.contains(text)) {
			return false;
		}
		historys.add(text);
		String[] sortedHistorys = historys.toArray(new String[0]);
		Arrays.sort(sortedHistorys);
		StringBuilder sb = new StringBuilder();
		for (String history : sortedHistorys) {
			sb.append(history).append(System.getProperty("line.separator"));
		}

		fileTool.WriteFile(new File(fileTool.getSearchHistoryFullName()), sb.toString());
		return true;
	}

	@Override
	public RequestImageExceptionHandler getRequestImageExceptionHandler() {
		// These handlers and the Facebook request pause and resume calls below come from the
		// application object returned by App().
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
	public boolean getInit() {
		// Flag accessors for the interface; initDatas resets both flags to false.
		return this.init;
	}

	@Override
	public void setInit(boolean initValue) {
		this.init = initValue;
	}

	@Override
	public boolean getIsEOF() {
		return this.isEOF;
	}

	@Override
	public void setIsEOF(boolean isEOFValue) {
		this.isEOF = isEOFValue;
	}
}
