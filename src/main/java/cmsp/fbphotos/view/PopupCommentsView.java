/*
 * Shows a full-screen popup that lists the comments on one Facebook object, lets the user post or
 * delete a comment, and fills in each commenter's profile picture. showWindow stores the object id
 * and the callback targets, then starts a comment request whose onProgress callback appends rows
 * to commentInfos, the list the CommentsAdapter renders. After each data change, actionDrawImage
 * is posted to the list; it starts one image thread per visible commenter, and
 * requestMessageHandler applies the finished bitmaps. Posting and deleting first check the active
 * session for publish permission; if it is missing, they request it, and a session callback
 * retries the same action once the token is updated. Dismissing the popup cancels the load, drops
 * the image threads and releases the bitmaps before notifying IEvents.
 */
package cmsp.fbphotos.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import cmsp.fbphotos.R;
import cmsp.fbphotos.adapter.CommentsAdapter;
import cmsp.fbphotos.adapter.PackageUtil;
import cmsp.fbphotos.adapter.adCommentInfo;
import cmsp.fbphotos.appMain;
import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.ImageTool;
import cmsp.fbphotos.common.PhotoFileTool;
import cmsp.fbphotos.common.appSetting;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.facebookTool;
import cmsp.fbphotos.common.fb.library.fbLibrary;
import cmsp.fbphotos.common.fb.model.FqlCommentInfo;
import cmsp.fbphotos.common.fb.model.fbCommentInfo;
import cmsp.fbphotos.common.fb.model.fbConst;
import cmsp.fbphotos.common.fb.task.CommentAndLike.CreateObjectCommentTask;
import cmsp.fbphotos.common.fb.task.CommentAndLike.DeleteCommentsTask;
import cmsp.fbphotos.common.fb.task.CommentAndLike.RequestObjectCommentsTask;
import cmsp.fbphotos.common.thread.CustomThread;
import cmsp.fbphotos.common.thread.ImageResult;
import cmsp.fbphotos.common.thread.LoadLocalImageFile;
import cmsp.fbphotos.common.thread.RequestRemoteImage;
import cmsp.fbphotos.controller.IActivityRefreshCommentInfo;
import cmsp.fbphotos.controller.IViewCommentInfo;
import cmsp.fbphotos.db.IUpdateCommentInfo;
import cmsp.fbphotos.exception.PopupCommentsViewException;
import cmsp.fbphotos.userSetting;
import cmsp.fbphotos.util.UnitTool;
import cmsp.fbphotos.util.adTool;

import com.facebook.FacebookAuthorizationException;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PopupCommentsView {
	appMain app;
	private View popupView;
	private ViewGroup mainLayout;
	private CustomPopupWindow popComments;
	private LinearLayout adRow = null;
	/**
	 * Backing list shared with commentAdapter, so every change to it must be followed by
	 * notifyDataSetChanged. Its indices are the adapter positions that actionDrawImage reads from
	 * the ListView.
	 */
	List<adCommentInfo> commentInfos = new ArrayList<adCommentInfo>();
	ListView gView;
	DisplayMetrics displayMetrics;
	CommentsAdapter commentAdapter;
	/**
	 * Image threads still waiting for a result. Threads are added under a lock on this list in
	 * actionDrawImage and removed under the same lock in the handler.
	 * findRequestProfilePictureTask scans it so one user is not downloaded twice.
	 */
	List<CustomThread> imgTasks = new ArrayList<CustomThread>();
	/**
	 * Handler given to every image thread; onDismiss sets it to null.
	 */
	requestMessageHandler requestMessage = null;

	@SuppressLint("HandlerLeak")
	RequestObjectCommentsTask requestCommentTask = null;
	IEvents events = null;

	Button btnSendComment;
	EditText txtComment;
	/**
	 * Used as the log prefix and passed to each image thread.
	 */
	final String className = getClass().getSimpleName();

	// UI:Layout
	public PopupCommentsView(appMain app, ViewGroup mainLayout,
			DisplayMetrics displayMetrics,
			IEvents events) {
		this.app = app;
		this.mainLayout = mainLayout;
		this.displayMetrics = displayMetrics;

		this.events = events;
		// UI:preview view
		LayoutInflater layoutInflater = (LayoutInflater) app
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is false because the popup window owns the view; mainLayout only supplies
		// the layout params.
		popupView = layoutInflater
				.inflate(R.layout.image_comments, mainLayout, false);
		adRow = (LinearLayout) popupView.findViewById(R.id.adRowCommentsAD);
		// The ad row is optional in the layout, so it is reset only when the lookup finds it.
		if (adRow != null)
			adTool.resetAdView(app.getCurrentActivity(), adRow);
		// gets control
		gView = (ListView) popupView.findViewById(R.id.listViewComments);
		// Background
		popComments = new CustomPopupWindow(popupView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, this,
				app);
		// Gives the popup a non-null background; PopupWindow needs one before outside touches and
		// the back key will dismiss it on older Android versions.
		popComments.setBackgroundDrawable(new BitmapDrawable());

		// gets view
		btnSendComment = (Button) popupView
				.findViewById(R.id.btnCommentsSendMessage);
		btnSendComment.setOnClickListener(onSendCommentClick);

		txtComment = (EditText) popupView.findViewById(R.id.txtCommentMessage);
		// Each edit is copied into userSetting, and the send checks read that copy rather than the
		// EditText.
		txtComment.addTextChangedListener(commentTextWatcher);
		txtComment.setOnEditorActionListener(keyboardSearch);
		// DismissListener
		popComments.setOnDismissListener(onDismiss);

		// message progress
		requestMessage = new requestMessageHandler(this);

		// image adapter
		commentAdapter = new CommentsAdapter(app, commentInfos, adapterEvents);

		// Rows are not clickable; deletion reaches this class through adapterEvents instead.
		gView.setClickable(false);
		gView.setDividerHeight(2);
		gView.setAdapter(commentAdapter);
		// Images are reloaded only when scrolling stops; see onScrollStateChanged.
		gView.setOnScrollListener(onGridScroll);
	}

	/**
	 * These three targets are captured by showWindow and handed back unchanged in onCreateComment
	 * and onDeletedComment.
	 */
	IUpdateCommentInfo opUpdate = null;
	IViewCommentInfo targetView = null;
	IActivityRefreshCommentInfo activityRefreshInfo = null;

	// show comment window
	public CustomPopupWindow showWindow(String objectId, int value,
			IUpdateCommentInfo opUpdate, IViewCommentInfo targetView,
			IActivityRefreshCommentInfo activityRefreshInfo) {
		// request comments
		this.opUpdate = opUpdate;
		// Kept for postComment and for the ids reported in the error and result callbacks.
		this.objectId = objectId;
		this.targetView = targetView;
		this.activityRefreshInfo = activityRefreshInfo;

		// The progress dialog is shown before the request starts, because onProgress only
		// refreshes the list while this progress is still showing.
		app.getCurrentActivity().showMessageProgress(
				app.getString(R.string.str_image_comments_load), null);
		requestCommentTask = new RequestObjectCommentsTask(
				requestComments, this.objectId, value, app);
		requestCommentTask.execute();
		// show popup
		popComments.setFocusable(true);
		popComments.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
		return popComments;
	}
	
	// UI:Normal Method/Function
	public void adapterRefresh() {
		// Resets More_Message to 0 on every row, then redraws all rows.
		for (adCommentInfo comment : commentInfos) {
			comment.More_Message = 0;
		}
		commentAdapter.notifyDataSetChanged();
	}

	// UI:Event

	private PopupWindow.OnDismissListener onDismiss = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			// Order of cleanup: close the progress, remove any pending draw pass so no new image
			// threads start, cancel an unfinished comment request with interrupt, clear the draft,
			// then drop the threads and release the bitmaps before telling the owner.
			try {
				app.getCurrentActivity().closeMessageProgress();
				requestMessage = null;
				gView.removeCallbacks(actionDrawImage);
				if (requestCommentTask != null
						&& requestCommentTask.getStatus() != AsyncTask.Status.FINISHED)
					requestCommentTask.cancel(true);
				// Clears the stored draft, so the next blank-text check starts from empty.
				userSetting.setCommentText("");
				Common.System.removeAllThreads(imgTasks);
				ImageTool.releaseImage(commentInfos);
				if (events != null) {
					events.onDismiss();
				}
			} catch (Exception ex) {
				// Failures are logged and swallowed, so a dismissal never throws to the window.
				exceptionTool.ignoreException(
						app,
						new PopupCommentsViewException(ex),
						null, false);
			}
		}

	};

	String objectId;
	private RequestObjectCommentsTask.IRequestComments requestComments = new RequestObjectCommentsTask.IRequestComments() {

		@Override
		public void onProgress(String objectId,
				List<FqlCommentInfo> comments) {
			try {
				// Each batch is appended; nothing is cleared here, so rows build up across calls.
				for (FqlCommentInfo comment : comments) {
					commentInfos.add(new adCommentInfo(comment));
				}
				if (Common.isDesignMode())
					Log.d("cmsp.fbphotos.view",
							String.format("%s:requestComments objectId=%s,requestComments=%d",
									className,
									objectId,
									commentInfos.size()));
				// This branch closes the progress itself, so only the first batch after showWindow
				// triggers an immediate redraw and image pass. Later batches are shown at the next
				// notify, for example when scrolling stops.
				if (app.getCurrentActivity().ProgressIsShowing()) {
					app.getCurrentActivity().closeMessageProgress();
					commentAdapter.notifyDataSetChanged();
					// request image
					gView.removeCallbacks(actionDrawImage);
					gView.post(actionDrawImage);
					// message
					btnSendComment.requestFocus();
				}
			} catch (Exception ex) {
				// The progress is closed on failure too, so the screen is not left blocked.
				app.getCurrentActivity()
						.closeMessageProgress();
				exceptionTool.ignoreException(
						app,
						new PopupCommentsViewException(ex),
						String.format("objectId=%s",
								objectId),
						false);
			}
		}

		@Override
		public void onCallBack(
				AsyncTask<?, ?, ?> asyncTask,
				String objectId,
				Exception error) {
			// Both branches close the progress; only a non-null error is logged.
			if (error == null) {
				app.getCurrentActivity().closeMessageProgress();
			} else {
				app.getCurrentActivity().closeMessageProgress();
				exceptionTool.ignoreException(
						app,
						new PopupCommentsViewException(
								error),
						String.format("objectId=%s",
								objectId),
						false);
			}
		}

	};

	private OnScrollListener onGridScroll = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView arg0, int scrollState) {
			// Images are loaded only at idle, so no threads start for rows that were only scrolled
			// past.
			if (scrollState == SCROLL_STATE_IDLE) {
				// refresh list
				try {
					gView.removeCallbacks(actionDrawImage);
					commentAdapter.notifyDataSetChanged();
					gView.post(actionDrawImage);
				} catch (Exception ex) {
					exceptionTool.ignoreException(
							app,
							new PopupCommentsViewException(ex),
							null, false);
				}
			}
		}

		@Override
		public void onScroll(AbsListView arg0,
				int arg1, int arg2, int arg3) {
		}

	};

	/**
	 * Runs on the UI thread via post. For every visible row it either joins a pending thread for
	 * the same user or starts a new load, from the network or from the local file.
	 */
	Runnable actionDrawImage = new Runnable() {

		@Override
		public void run() {
			try {
				// The visible range is inclusive; for example, first 3 and last 7 means rows 3, 4,
				// 5, 6 and 7 are checked.
				int start = gView.getFirstVisiblePosition();
				int end = gView.getLastVisiblePosition();
				for (int i = start; i <= end; i++) {
					adCommentInfo comment = commentInfos.get(i);
					String fBUserId = comment.fromId;
					// check tag profile icon
					CustomThread task = findRequestProfilePictureTask(fBUserId);
					if (task != null) {
						List<Object> profileTags = null;
						if (task.getTags() == null) {
							profileTags = new ArrayList<Object>();
						} else {
							profileTags = task.getTags();
						}
						profileTags.add(comment);
						task.setTags(profileTags);
					} else {
						// A row that already has a live bitmap is skipped; a recycled bitmap is
						// loaded again.
						if (comment.getImage() != null && !comment.getImage().isRecycled())
							continue;
						// Cache path for this user's icon: the download target in one branch, and
						// the file read in the other.
						String localFile = PhotoFileTool
								.getProfileIconFullName(fBUserId);
						// The album database decides whether the picture must be fetched or can be
						// read from the local file.
						if (PhotoFileTool.MustRequestProfilePicture(Common
								.getDBHelper().opAlbum(), fBUserId)) {
							String url = "http://graph.facebook.com/"
									+ fBUserId + "/picture?type=normal";
							// Threads are added under the list lock because the handler removes
							// them from the list on another thread.
							synchronized (imgTasks) {
								RequestRemoteImage thread = new RequestRemoteImage(
										url, localFile,
										UnitTool
												.getProfileSize(displayMetrics),
										className,
										comment, app, requestMessage);
								imgTasks.add(thread);
								thread.setUncaughtExceptionHandler(app
										.getRequestImageExceptionHandler());
								// Minimum priority, so image work yields to UI work in the shared
								// pool.
								thread.setPriority(Thread.MIN_PRIORITY);
								app.getThreadPool().execute(thread);
							}
						} else {
							synchronized (imgTasks) {
								LoadLocalImageFile thread = new LoadLocalImageFile(
										localFile, className, comment, app,
										requestMessage);
								imgTasks.add(thread);
								thread.setUncaughtExceptionHandler(app
										.getLoadImageExceptionHandler());
								thread.setPriority(Thread.MIN_PRIORITY);
								app.getThreadPool().execute(thread);
							}
						}
					}
				}
			} catch (Exception ex) {
				exceptionTool.ignoreException(
						app, new PopupCommentsViewException(ex),
						null, false);
			}// end try
		}// end method

	};
	private TextWatcher commentTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Requests a redraw of the field, then stores the current text as the draft.
			txtComment.postInvalidate();
			userSetting.setCommentText(s.toString());

		}
	};

	private OnEditorActionListener keyboardSearch = new OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the IME send action is consumed (returns true); other actions return false so
			// they get their default handling.
			if (actionId == EditorInfo.IME_ACTION_SEND) {
				// The check uses the stored, untrimmed text, so whitespace-only text passes here,
				// while postComment trims it.
				if (userSetting.getCommentText().length() == 0) {
					Common.System.ToastMessage(app.getCurrentActivity(),
							app.getString(R.string.str_comment_blank),
							Toast.LENGTH_SHORT);
				} else {
					((InputMethodManager) app
							.getSystemService(
									Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(
									txtComment.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
					sendMessage();
				}
				return true;
			}
			return false;
		}
	};

	private OnClickListener onSendCommentClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				// Same blank check as the keyboard send action; on failure a toast is shown and
				// nothing is sent.
				if (userSetting.getCommentText().length() == 0) {
					Common.System.ToastMessage(app.getCurrentActivity(),
							app.getString(R.string.str_comment_blank),
							Toast.LENGTH_SHORT);
					return;
				}
				((InputMethodManager) app
						.getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(txtComment.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
				sendMessage();
			} catch (Exception ex) {
				// Failures here are only printed.
				ex.printStackTrace();
			}
		}
	};

	@SuppressLint("HandlerLeak")
	final void sendMessage()

	{
		// Posting is allowed only when an active session exists and fbLibrary.canPost accepts its
		// permissions.
		boolean canSend = (Session.getActiveSession() != null && fbLibrary.canPost(Session
				.getActiveSession().getPermissions()));
		if (Common.isDesignMode())
			Log.d("cmsp.fbphotos.view",
					String.format("%s:sendMessage canPost=%s,session=%s",
							className, Boolean.toString(canSend),
							facebookTool.getSessionInfo()));
		if (canSend)
			postComment();
		else {
			// Open Session
			Session session = Session
					.openActiveSessionFromCache(app
							.getApplicationContext());
			if (session == null || session.isOpened() == false) {
				session = new Session(app.getApplicationContext());
				Session.setActiveSession(session);
			}
			// The callback is registered before the request so it sees the resulting state change;
			// on OPENED_TOKEN_UPDATED it removes itself and calls sendMessage again.
			session.addCallback(requestCreatePermissions);
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
					app.getCurrentActivity(),
					Arrays.asList(fbConst.Permissions.getPost()));
			// Request code 3 here; deleteMessage uses 4 for the same kind of request.
			newPermissionsRequest.setRequestCode(3);
			// Once the app has switched to SUPPRESS_SSO, every later permission request uses it
			// too.
			if (Common.getLoginBehavior() == SessionLoginBehavior.SUPPRESS_SSO)
				newPermissionsRequest
						.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
			session.requestNewPublishPermissions(newPermissionsRequest);
		}
	}

	public Session.StatusCallback requestCreatePermissions = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception error) {
			try {
				if (Common.isDesignMode())
					Log.d("cmsp.fbphotos.view",
							String.format(
									"%s:requestCreatePermissions state=%s,session=%s",
									className, state.name(),
									facebookTool.getSessionInfo()));
				if (error == null) {
					// Only OPENED_TOKEN_UPDATED triggers the retry; any other error-free state
					// leaves the callback registered and does nothing.
					if (state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
						session.removeCallback(this);
						sendMessage();
					}
				} else {
					// A different-user authorization error switches the app-wide login behavior to
					// SUPPRESS_SSO and retries at once. The error is still logged afterwards.
					if (error instanceof FacebookAuthorizationException) {
						if (error.getMessage().contains(
								fbConst.Facebook_Different_User)) {
							Common.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
							sendMessage();
						}
					}
					exceptionTool.ignoreException(
							app,
							new PopupCommentsViewException(error),
							null, false);
				}
			} catch (Exception ex) {
				exceptionTool.ignoreException(
						app, new PopupCommentsViewException(ex),
						null, false);
			}
		}
	};

	private CommentsAdapter.IEvents adapterEvents = new CommentsAdapter.IEvents() {

		@Override
		public void onDeleteCommentClick(CommentLayoutView v) {
			// The id is kept in a field because deleteMessage takes no argument and may run again
			// from requestDeletePermissions.
			deleteCommentId = v.getCommentInfo().commentId;
			deleteMessage();
		}

	};
	String deleteCommentId;
	public Session.StatusCallback requestDeletePermissions = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception error) {
			try {
				if (Common.isDesignMode())
					Log.d("cmsp.fbphotos.view",
							String.format(
									"%s:requestDeletePermissions state=%s,session=%s",
									className, state.name(),
									facebookTool.getSessionInfo()));
				if (error == null) {
					// Same retry rule as requestCreatePermissions, but it repeats deleteMessage
					// with the stored deleteCommentId.
					if (state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
						session.removeCallback(this);
						deleteMessage();
					}
				} else {
					if (error instanceof FacebookAuthorizationException) {
						if (error.getMessage().contains(
								fbConst.Facebook_Different_User)) {
							Common.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
							deleteMessage();
						}
					}
					exceptionTool.ignoreException(
							app,
							new PopupCommentsViewException(error),
							null, false);
				}
			} catch (Exception ex) {
				exceptionTool.ignoreException(
						app, new PopupCommentsViewException(ex),
						null, false);
			}
		}
	};
	private CreateObjectCommentTask.ICreatePhotoComment createCommentCallback = new CreateObjectCommentTask.ICreatePhotoComment() {
		@Override
		public void onCallBack(String objectId,
				fbCommentInfo comment, Exception error) {

			try {
				((InputMethodManager) app
						.getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(txtComment.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
				// The keyboard is hidden and the progress closed on every outcome, before the
				// result is checked.
				app.getCurrentActivity().closeMessageProgress();
				if (error == null) {
					// The new row is built from the created comment plus the logged-in user's sex.
					adCommentInfo commentInfo = new adCommentInfo(
							comment, appSetting.getFacebookLoginUser()
									.getSex());
					commentInfos.add(commentInfo);
					commentAdapter.notifyDataSetChanged();
					// Posts a draw pass so the new row gets its profile picture.
					gView.post(actionDrawImage);
					// Clearing the field also fires commentTextWatcher, which resets the stored
					// draft to empty.
					txtComment.setText("");
					if (events != null) {
						events.onCreateComment(objectId,
								commentInfo, opUpdate, targetView,
								activityRefreshInfo);
					}
				} else {
					if (events != null) {
						events.onRequestError(objectId,
								1, error);
					}
				}
			} catch (Exception ex) {
				if (events != null) {
					events.onRequestError(objectId,
							1, ex);
				}
			}
		}

	};

	private void postComment() {
		// The message is read from the EditText and trimmed, unlike the blank check, which reads
		// the stored draft.
		String strMessage = txtComment.getText().toString()
				.trim();
		app.getCurrentActivity().showMessageProgress(
				app.getString(R.string.str_image_comments_send), null);
		CreateObjectCommentTask createTask = new CreateObjectCommentTask(
				createCommentCallback, objectId, strMessage, app);
		createTask.execute();
	}

	@SuppressLint("HandlerLeak")
	final void deleteMessage()

	{
		boolean canSend = (Session.getActiveSession() != null && fbLibrary.canPost(Session
				.getActiveSession().getPermissions()));
		if (Common.isDesignMode())
			Log.d("cmsp.fbphotos.view",
					String.format("%s:deleteMessage canPost=%s,session=%s",
							className, Boolean.toString(canSend),
							facebookTool.getSessionInfo()));
		if (canSend) {
			// With permission in hand, the comment named by deleteCommentId is deleted and the
			// result arrives in requestDeleteComment.
			app.getCurrentActivity().showMessageProgress(
					app.getString(R.string.str_image_comments_delete), null);
			DeleteCommentsTask deleteTask = new DeleteCommentsTask(
					requestDeleteComment, deleteCommentId, app);
			deleteTask.execute();
		} else {
			// Open Session
			Session session = Session
					.openActiveSessionFromCache(app
							.getApplicationContext());
			if (session == null || session.isOpened() == false) {
				session = new Session(app.getApplicationContext());
				Session.setActiveSession(session);
			}
			session.addCallback(requestDeletePermissions);
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
					app.getCurrentActivity(),
					Arrays.asList(fbConst.Permissions.getPost()));
			newPermissionsRequest.setRequestCode(4);
			if (Common.getLoginBehavior() == SessionLoginBehavior.SUPPRESS_SSO)
				newPermissionsRequest
						.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
			session.requestNewPublishPermissions(newPermissionsRequest);
		}
	}

	private DeleteCommentsTask.IDeleteComments requestDeleteComment = new DeleteCommentsTask.IDeleteComments() {

		@Override
		public void CallBack(String commentId, boolean succeeded,
				Exception error) {

			try {

				app.getCurrentActivity().closeMessageProgress();
				if (error == null) {
					// A delete that reports no error but succeeded=false is still sent to the
					// owner as a type 2 error.
					if (succeeded) {
						// find index comments
						int focusIndex = PackageUtil.findCommentsIndexByCommentId(
								commentInfos, commentId);
						adCommentInfo delComment = commentInfos
								.get(focusIndex);
						commentInfos.remove(focusIndex);
						// find again fromid
						focusIndex = PackageUtil.findCommentsIndexByUserId(
								commentInfos, delComment.fromId, true);
						adCommentInfo updComment = (focusIndex == -1) ? null
								: commentInfos.get(focusIndex);
						if (focusIndex == -1)
							delComment.releaseBitmap();
						// adapter
						commentAdapter.notifyDataSetChanged();
						// request image
						gView.post(actionDrawImage);

						// updComment may be null here when the user has no comments left.
						if (PopupCommentsView.this.events != null) {
							PopupCommentsView.this.events
									.onDeletedComment(
											objectId,
											updComment, opUpdate,
											targetView,
											activityRefreshInfo);
						}
					} else {
						if (PopupCommentsView.this.events != null) {
							PopupCommentsView.this.events.onRequestError(
									objectId,
									2,
									new PopupCommentsViewException(
											"succeeded="
													+ succeeded));
						}
					}
				} else {
					if (PopupCommentsView.this.events != null) {
						PopupCommentsView.this.events.onRequestError(
								objectId, 2, error);
					}
				}
			} catch (Exception ex) {
				if (PopupCommentsView.this.events != null) {
					PopupCommentsView.this.events.onRequestError(
							objectId, 2, ex);
				}

			}
		}
	};

	// finds the running image task for the given user id
	final CustomThread findRequestProfilePictureTask(String fbPerson) {
		// Linear scan in which the first match wins; returns null when no pending thread belongs
		// to the user.
		CustomThread findTask = null;
		for (CustomThread profileTask : imgTasks) {
			String compareId = "";
			// Each entry is either a LoadLocalImageFile or a RequestRemoteImage, and its tag is
			// the adCommentInfo it was started for, whose fromId names the user.
			if (profileTask instanceof LoadLocalImageFile)
				compareId = ((adCommentInfo)((LoadLocalImageFile) profileTask).getTag()).fromId;
			else
				compareId = ((adCommentInfo)((RequestRemoteImage) profileTask).getTag()).fromId;
			if (compareId.equals(fbPerson)) {
				findTask = profileTask;
				break;
			}
		}
		return findTask;
	}

	/**
	 * Callbacks to the popup's owner. The create and delete results pass back the targets given to
	 * showWindow.
	 */
	public interface IEvents {
		public void onCreateComment(String objectId, adCommentInfo comment,
				IUpdateCommentInfo opUpdate, IViewCommentInfo targetView,
				IActivityRefreshCommentInfo activityRefreshInfo);

		public void onDeletedComment(String objectId, adCommentInfo comment,
				IUpdateCommentInfo opUpdate, IViewCommentInfo targetView,
				IActivityRefreshCommentInfo activityRefreshInfo);

		// requestType 1:新增, 2:刪除
		public void onRequestError(String objectId, int requestType,
				Exception error);

		/**
		 * Called last in onDismiss, after the threads and images are released.
		 */
		public void onDismiss();
	}

	/**
	 * requestMessage
	 * 
	 */
	static class requestMessageHandler extends Handler {
		/**
		 * A weak reference, so queued messages do not keep a dismissed popup alive.
		 */
		WeakReference<PopupCommentsView> main = null;

		requestMessageHandler(PopupCommentsView activity) {
			main = new WeakReference<PopupCommentsView>(activity);
		}

		public void handleMessage(Message msg) {
			// If the popup has been collected, the message is logged and dropped.
			if (main == null || main.get() == null) {
				exceptionTool.ignoreException(null, new PopupCommentsViewException(
						"$main is null$"), null, false);
				return;
			}
			try {
				// The finished thread is removed from the pending list first, so a later draw pass
				// can start a new load for that user.
				ImageResult result = (ImageResult) msg.obj;
				synchronized (main.get().imgTasks) {
					main.get().imgTasks.remove(result.getSource());
				}
				// what 0 applies the picture and what 2 logs the thread's exception; any other
				// value only removes the task.
				if (msg.what == 0) {
					// 同一使用者的其他留言列(tags)也一併設定大頭貼
					List<Object> comments = new ArrayList<Object>();
					comments.add(result.getTag());
					if (((CustomThread) result.getSource()).getTags() != null)
						comments.addAll(((CustomThread) result.getSource()).getTags());
					for (Object item : comments) {
						adCommentInfo comment = (adCommentInfo) item;
						// A null bitmap falls back to the default profile picture, chosen by
						// whether fromGender equals "male".
						if (result.getBitmap() != null) {
							comment.setImage(result.getBitmap());
						} else {
							comment.setImage(ImageTool.getProfilePicture(
									main.get().app.getBaseContext(), "male".equals(comment.fromGender)));
						}
					}
					main.get().commentAdapter.notifyDataSetChanged();
				} else if (msg.what == 2) {
					exceptionTool.ignoreException(main.get().app,
							new PopupCommentsViewException(result.getException()),
							null, false);
				}
			} catch (Exception ex) {
				// The popup may have been collected while this message was being handled, so the
				// null-context log is used in that case.
				if (main != null && main.get() != null) {
					exceptionTool.ignoreException(main.get().app,
							new PopupCommentsViewException(ex), null, false);
				} else {
					exceptionTool.ignoreException(null,
							new PopupCommentsViewException("$main is null$", ex),
							null, false);
				}
			}
		}
	}
}
