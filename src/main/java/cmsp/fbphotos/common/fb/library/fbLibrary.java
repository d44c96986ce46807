/*
 * Holds static helpers around the Facebook SDK: permission checks on a granted-permission list,
 * linear lookups by id in album, photo and friend-list collections, localized album names, and
 * plain-text formatting of requests, responses and errors for logging. getSimpleUser and
 * removePermissions send Graph requests through the active Session with executeAndWait, so they
 * block the caller until the network round trip ends and belong off the UI thread. The name
 * helpers read string resources from the CommonApplication and compare a user id against the
 * logged-in user from Common.getFacebook().
 */
package cmsp.fbphotos.common.fb.library;

import android.os.Bundle;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.CommonApplication;
import cmsp.fbphotos.common.R;
import cmsp.fbphotos.common.exception.GraphObjectNullPointerException;
import cmsp.fbphotos.common.fb.model.FqlAlbumInfo;
import cmsp.fbphotos.common.fb.model.FqlPhotoCommentAndLikeInfo;
import cmsp.fbphotos.common.fb.model.fbFriendListInfo;
import cmsp.fbphotos.common.fb.model.fbSimpleUserInfo;
import cmsp.fbphotos.db.dbUser;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.facebook.widget.WebDialog;

import java.util.List;

@SuppressWarnings("deprecation")
public class fbLibrary {

	public static String changeHttps2Http(String url) {
		return url.replace("https://", "http://");
	}

	/**
	 * True only when both read_friendlists and user_relationships are present; for example
	 * ["read_friendlists"] alone gives false because the second indexOf returns -1.
	 */
	public static boolean canFriendList(List<String> permissions) {
		return permissions.indexOf("read_friendlists") == -1 ? false
				: permissions.indexOf("user_relationships") != -1;
	}

	public static boolean canPost(List<String> permissions) {
		return permissions.indexOf("publish_stream") != -1;
	}

	public static boolean haveVideo(List<String> permissions) {
		return permissions.indexOf("friends_videos") != -1;
	}

	/**
	 * Returns the index of the first element whose id equals friendListId, or -1 when none does;
	 * equals is called on each element's id, so a null id in the list throws, while a null
	 * friendListId just yields -1.
	 */
	public static int findFriendListIndexById(List<fbFriendListInfo> friendLists,
			String friendListId) {
		for (int tmpIndex = 0; tmpIndex < friendLists.size(); tmpIndex++) {
			if (friendLists.get(tmpIndex).id.equals(friendListId)) {
				return tmpIndex;
			}
		}
		return -1;
	}

	/**
	 * Same first-match scan as above, keyed on the album's object_id.
	 */
	public static int findAlbumIndexById(List<FqlAlbumInfo> albums, String albumObjectId) {
		for (int tmpIndex = 0; tmpIndex < albums.size(); tmpIndex++) {
			if (albums.get(tmpIndex).object_id.equals(albumObjectId)) {
				return tmpIndex;
			}
		}
		return -1;
	}

	/**
	 * Same first-match scan, keyed on the photo's object_id.
	 */
	public static int findFqlPhotoInfoIndexById(List<FqlPhotoCommentAndLikeInfo> photoInfos,
			String photoObjectId) {
		for (int tmpIndex = 0; tmpIndex < photoInfos.size(); tmpIndex++) {
			if (photoInfos.get(tmpIndex).object_id.equals(photoObjectId)) {
				return tmpIndex;
			}
		}

		return -1;
	}

	/**
	 * Asks the Graph API for only id, name and gender of the given user and wraps the result in
	 * fbSimpleUserInfo.
	 */
	public static fbSimpleUserInfo getSimpleUser(String userId)
			throws GraphObjectNullPointerException {
		final Session session = Session.getActiveSession();
		Bundle params = new Bundle();
		params.putString("fields", "id,name,gender");
		Request request = new Request(session, "/" + userId, params, HttpMethod.GET);
		Response response = request.executeAndWait();
		// An error response becomes an unchecked FacebookException carrying only the message; it
		// is checked first, so error responses never reach the null graph-object check.
		if (response.getError() != null) {
			throw new FacebookException(response.getError().getErrorMessage());
		}
		GraphObject graphObject = response.getGraphObject();
		if (graphObject == null) {
			throw new GraphObjectNullPointerException(request, response);
		}
		return new fbSimpleUserInfo(graphObject);
	}

	/**
	 * Only exact, case-sensitive matches of the six English default album names are translated;
	 * any other name is returned unchanged, and a null albumName throws.
	 */
	public static String getConvertAlbumName(CommonApplication app, String albumName) {
		String result = albumName;
		if (albumName.equals("Profile Pictures")) {
			result = app.getString(R.string.AlbumName_Profile_Picture);
		} else if (albumName.equals("Wall")) {
			result = app.getString(R.string.AlbumName_Wall);
		} else if (albumName.equals("Mobile Uploads")) {
			result = app.getString(R.string.AlbumName_MobileUploads);
		} else if (albumName.equals("Cover Photos")) {
			result = app.getString(R.string.AlbumName_Cover_Photo);
		} else if (albumName.equals("Timeline Photos")) {
			result = app.getString(R.string.AlbumName_TimelinePhotos);
		} else if (albumName.equals("Untitled Album")) {
			result = app.getString(R.string.AlbumName_UntitledAlbum);
		}
		return result;
	}

	/**
	 * The videoName resource is a format pattern with one placeholder, filled with the "my"
	 * resource when Friend is the logged-in user and with Friend's first name otherwise.
	 */
	public static String getVideoAlbumName(CommonApplication app, dbUser Friend) {
		String result = app.getResources().getString(R.string.videoName);
		if (Friend.getId().equals(Common.getFacebook().getLoginUser().getId())) {
			result = String.format(result,
					app.getResources().getString(R.string.my));
		} else {
			result = String.format(result, Friend.getFirstName());
		}
		return result;
	}

	/**
	 * Same choice as getVideoAlbumName, filled into the shareName pattern.
	 */
	public static String getShareAlbumName(CommonApplication app, dbUser Friend) {
		String result = app.getResources().getString(R.string.shareName);
		if (Friend.getId().equals(Common.getFacebook().getLoginUser().getId())) {
			result = String.format(result,
					app.getResources().getString(R.string.my));
		} else {
			result = String.format(result, Friend.getFirstName());
		}
		return result;
	}

	/**
	 * Opens the "pagetab" web dialog on the application's current activity with the active session
	 * and an empty parameter bundle.
	 */
	@Deprecated
	public void addFansPage(CommonApplication app) {
		Bundle param = new Bundle();
		WebDialog addPageDialog = new WebDialog.Builder(app.getCurrentActivity(),
				Session.getActiveSession(), "pagetab", param).build();
		addPageDialog.setOnCompleteListener(new WebDialog.OnCompleteListener() {
			@Override
			public void onComplete(Bundle values, FacebookException error) {
				if (error != null) {
					boolean appError = error instanceof FacebookOperationCanceledException;
				}
			}
		});
		addPageDialog.show();
	}

	/**
	 * Builds one comma-separated line of "label=value" pairs from the error's code, message, type,
	 * HTTP status, sub-code and user-action id, then category and exception details when present;
	 * a null error gives the fixed "Facebook Error is null" text.
	 */
	public static String getFacebookError(FacebookRequestError error) {
		try {
			String result = "Facebook Error is null";
			if (error != null) {
				result = "Facebook Error.Code=" + error.getErrorCode();
				result += ",Facebook Error.Message=" + error.getErrorMessage();
				result += ",Facebook Error.Type=" + error.getErrorType();
				result += ",Facebook Error.RequestStatusCode=" + error.getRequestStatusCode();
				result += ",Facebook Error.SubErrorCode=" + error.getSubErrorCode();
				result += ",Facebook Error.UserActionMessageId=" + error.getUserActionMessageId();
				if (error.getCategory() != null) {
					result += ",getCategory()=" + error.getCategory().name();
				}
				if (error.getException() != null) {
					result += ",Facebook Error.Exception="
							+ error.getException().getClass().getSimpleName();
					result += ",Facebook Error.Exception.Message=" + error.getException().getMessage();
				} else {
					result += ",Facebook Error.Exception=null" + error.getException();
				}
			}
			return result;
		} catch (Exception e) {
			if (Common.isDesignMode()) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * Joins the request and response toString output plus the formatted response error; either
	 * argument may be null and is reported as such instead of throwing.
	 */
	public static String getMessage(Request request, Response response) {
		try {
			String result = request == null ? "request is null" : "request="
					+ request.toString();
			if (response == null) {
				result += ",response is null";
			} else {
				result += ",response=" + response.toString();
				result += ",error=" + fbLibrary.getFacebookError(response.getError());
			}
			return result;
		} catch (Exception e) {
			if (Common.isDesignMode()) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * Unlike the single-request overload this has no catch, so an exception from toString reaches
	 * the caller.
	 */
	public static String getMessage(RequestBatch requests, List<Response> responses) {
		String result = requests == null ? "requests is null" : "requests="
				+ requests.toString();
		if (responses == null) {
			result += ",responses is null";
		} else {
			result += ",responses=" + responses.toString();
		}
		return result;
	}

	/**
	 * Sends DELETE to /me/permissions with no parameters and ignores the returned response.
	 */
	public static void removePermissions() {
		final Session session = Session.getActiveSession();
		Bundle params = new Bundle();
		Request request = new Request(session, "/me/permissions", params, HttpMethod.DELETE);
		request.executeAndWait();
	}
}
