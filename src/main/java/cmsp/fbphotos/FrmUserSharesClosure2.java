package cmsp.fbphotos;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import cmsp.fbphotos.adapter.UserSharesAdapter;
import cmsp.fbphotos.adapter.adShareInfo;
import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.appSetting;
import cmsp.fbphotos.common.exception.CreateDatabaseException;
import cmsp.fbphotos.common.exception.UpgradeDatabaseException;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.fb.library.PostLike;
import cmsp.fbphotos.common.fb.library.RequestFeed;
import cmsp.fbphotos.common.fb.library.fbLibrary;
import cmsp.fbphotos.controller.PostLikeSource;
import cmsp.fbphotos.exception.FrmUserSharesException;
import cmsp.fbphotos.view.PopupCommentsView;
import cmsp.fbphotos.view.PopupLikesView;
import cmsp.fbphotos.view.ShareItemLayoutView;

import com.facebook.widget.FacebookDialog;

class FrmUserSharesClosure2 implements UserSharesAdapter.IEvents {

	final FrmUserShares activity;

	FrmUserSharesClosure2(FrmUserShares frmusershares) {
		this.activity = frmusershares;
	}

	@Override
	public void onMoreChanged(ShareItemLayoutView itemLayoutView) {

		try {
			if (Common.isDesignMode()) {
				Log.d("cmsp.fbphotos.main", String.format("%s:onMoreChanged postId=%s", activity.className, itemLayoutView
						.getShare().getShare().getPostId()));
			}

			setLastViewPostId(itemLayoutView.getShare().getShare().getPostId());

		} catch (Exception e) {
			exceptionTool.ignoreException(activity.App(), new FrmUserSharesException(e), null, false);
		}
	}

	@Override
	public void onPhotoClick(ShareItemLayoutView itemLayoutView) {
		try {
			if (Common.isDesignMode()) {
				String format = "%s:onPhotoClick postId=%s";
				Object aobj[] = new Object[2];
				aobj[0] = activity.className;
				aobj[1] = itemLayoutView.getShare().getShare().getPostId();
				Log.d("cmsp.fbphotos.main", String.format(format, aobj));
			}

			activity.App().stopTaskCallback();
			activity.gView.setFocusableInTouchMode(false);
			activity.gView.removeCallbacks(activity.drawImage);
			Common.System.removeAllThreads(activity.imgTasks);

			adShareInfo shareInfo = itemLayoutView.getShare();
			setLastViewPostId(shareInfo.getShare().getPostId());
			
			if (shareInfo.getShare().getMediaType() == 1) {				
				Intent intent = new Intent(activity.getBaseContext(), FrmViewPhoto.class);
				activity.startActivity(intent);
			} else {
				String videoUrl = shareInfo.getShare().getVideoSource();
				Log.d("cmsp.fbphotos.main", "videoUrl=" + videoUrl);
				
				if (shareInfo.getShare().getSourceType() == 0) {
					Intent intent = new Intent(activity.getBaseContext(), FrmViewVideo.class);
					activity.startActivity(intent);
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(videoUrl));
					activity.startActivity(intent);
				}	
				
			}
			
			activity.gView.setFocusableInTouchMode(true);

		} catch (Exception e) {
			exceptionTool.ignoreException(activity.App(), new FrmUserSharesException(e), null, false);
		}
	}

	private void setLastViewPostId(String postId) throws CreateDatabaseException, UpgradeDatabaseException {
		Common.getDBHelper().opUser().UpdateViewSharePostId(activity.dbuser.getId(), postId);

		activity.dbuser.setLastViewSharePostId(postId);
		userSetting.setSelectAlbumId(null);
		userSetting.setSelectPhotoId(null);
		userSetting.setSelectSharePostId(postId);
	}

	@Override
	public void onViewComment(ShareItemLayoutView itemLayoutView) {

		try {
			if (Common.isDesignMode()) {
				String format = "%s:onViewLike postId=%s";
				Object aobj[] = new Object[2];
				aobj[0] = activity.className;
				aobj[1] = itemLayoutView.getShare().getShare().getPostId();
				Log.d("cmsp.fbphotos.main", String.format(format, aobj));
			}

			String postId = itemLayoutView.getShare().getShare().getPostId();
			setLastViewPostId(postId);

			activity.popComments = new PopupCommentsView(activity.App(), activity.mainLayout, activity.getDisplayMetrics(),
					activity.popupCommentsCallback).showWindow(postId, 2, Common.getDBHelper().opShare(),
					itemLayoutView.getShare(), activity);

		} catch (Exception e) {
			exceptionTool.ignoreException(activity.App(), new FrmUserSharesException(e), null, false);
		}
	}

	@Override
	public void onViewLike(ShareItemLayoutView itemLayoutView) {

		try {
			if (Common.isDesignMode()) {
				String format = "%s:onViewLike postId=%s";
				Object aobj[] = new Object[2];
				aobj[0] = activity.className;
				aobj[1] = itemLayoutView.getShare().getShare().getPostId();
				Log.d("cmsp.fbphotos.main", String.format(format, aobj));
			}

			if (itemLayoutView.getShare().getShare().getLikeCount() == 0) {
				return;
			}

			String postId = itemLayoutView.getShare().getShare().getPostId();
			setLastViewPostId(postId);

			PostLikeSource postLikeSource = new PostLikeSource(Common.getDBHelper().opShare(),
					itemLayoutView.getShare(), activity);
			activity.popLikes = new PopupLikesView(activity.App(), activity.mainLayout, activity.getDisplayMetrics(),
					activity.popupLikesCallback).showWindow(postId, 2, activity, activity.postLikeCallback,
					postLikeSource);

		} catch (Exception e) {
			exceptionTool.ignoreException(activity.App(), new FrmUserSharesException(e), null, false);
		}
	}

	@Override
	public void onSendLike(ShareItemLayoutView itemLayoutView) {
		try {

			adShareInfo shareInfo = itemLayoutView.getShare();
			String postId = shareInfo.getShare().getPostId();
			setLastViewPostId(postId);

			PostLikeSource postLikeSource = new PostLikeSource(Common.getDBHelper().opShare(), shareInfo, activity);

			int type = 1;
			if (itemLayoutView.getShare().getShare().getUserLikes()) {
				type = 2;
			}

			activity.postLike = new PostLike(activity.App(), activity.postLikeCallback);
			activity.postLike.post(postId, type, postLikeSource);

		} catch (Exception e) {
			exceptionTool.ignoreException(activity.App(), new FrmUserSharesException(e), null, false);
		}
	}

	@Override
	public void onShareClick(ShareItemLayoutView itemLayoutView) {

		try {

			adShareInfo shareInfo = itemLayoutView.getShare();
			if (shareInfo.getShare().getHref().equals("")) {
				return;
			}

			setLastViewPostId(shareInfo.getShare().getPostId());

			String feedDialogUrl = shareInfo.getShare().getHref();
			feedDialogUrl = fbLibrary.changeHttps2Http(feedDialogUrl);

			if ((appSetting.getFacebookLoginUsers().size() == 1)
					&& FacebookDialog.canPresentShareDialog(activity.getApplicationContext(),
							FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
				activity.showCircularProgress(activity.mainLayout);
				String appName = PackageUtil.getPackageName();
				FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(activity).setLink(feedDialogUrl)
						.setApplicationName(appName).setRequestCode(6).build();
				activity.getFacebookHelper().trackPendingDialogCall(shareDialog.present());
			} else {
				String name = shareInfo.getShare().getAttachmentName();
				String caption = shareInfo.getShare().getAttachmentCaption();
				String description = shareInfo.getShare().getAttachmentDescription();
				String pictureUrl = shareInfo.getShare().getImageSource();
				String extraFields = null;

				activity.requestFeed = new RequestFeed(activity.App(), activity.requestFeedCallback);
				activity.requestFeed.execute(name, caption, description, feedDialogUrl, pictureUrl, extraFields);
			}

		} catch (Exception e) {
			exceptionTool.ignoreException(activity.App(), new FrmUserSharesException(e), null, false);
		}
	}
}
