/*
 * On click, shares the current photo's link, and does nothing when the link is empty. With exactly
 * one logged-in user and a device that can present the Facebook share dialog, it shows a progress
 * indicator and presents that dialog, handing the pending call to the viewer's UiLifecycleHelper.
 * Otherwise it posts a feed entry through RequestFeed with the picture URL and attachment texts;
 * that result returns through outer.requestFeedCallback. Exceptions are logged and swallowed.
 */
package cmsp.fbphotos;

import android.util.Log;
import android.view.View;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.appSetting;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.fb.library.RequestFeed;
import cmsp.fbphotos.common.fb.library.fbLibrary;
import cmsp.fbphotos.db.dbShare;
import cmsp.fbphotos.exception.FrmViewPhotoException;

import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;

class FrmViewPhotoOnShareClick implements View.OnClickListener{

	final FrmViewPhoto outer;
	FrmViewPhotoOnShareClick(FrmViewPhoto outer){
		this.outer = outer;
	}
	
	@Override
	public void onClick(View view) {
		try{
			if (Common.isDesignMode()) Log.d("cmsp.fbphotos.main", String.format("%s:onShareClick link=%s", 
	        		outer.className, outer.currentPhoto.getLink()));
			if (!outer.currentPhoto.getLink().equals("")){				
				String fbLink = fbLibrary.changeHttps2Http(outer.currentPhoto.getLink());
				
				// Both conditions must hold; with zero or several logged-in users, or when the
				// dialog cannot be presented, the feed request is used instead.
				if ((appSetting.getFacebookLoginUsers().size() == 1) && FacebookDialog.canPresentShareDialog(outer.getApplicationContext(), 
					    FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
					
					outer.showCircularProgress(outer.mainLayout);
					
					String appName = PackageUtil.getPackageName();
					FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(outer)
		            .setLink(fbLink).setApplicationName(appName)
		            .setRequestCode(6)
		            .build();
		             UiLifecycleHelper helper = outer.getFacebookHelper();
		             // present() returns the pending call, which the lifecycle helper tracks so
		             // the dialog's result can be delivered back to the viewer.
		             helper.trackPendingDialogCall(shareDialog.present());
				}
				else{
					String pictrueUrl = outer.currentPhoto.getPictureUrl();
					
					// Texts left null are passed as null to execute; for photos that are not
					// shared posts only the name is set.
					String attachmentName = null;
		            String attachmentCaption = null;
		            String attachmentDescription = null;
		            // 3 = shared post; its attachment texts come from the dbShare source
		            if (outer.currentPhoto.getPhotoSource() != 3){
						attachmentName = outer.currentPhoto.getName();
		            }
					else{
						// This branch needs getSource() to hold a dbShare whenever the photo
						// source is 3, or the casts throw into the catch below.
						attachmentName = ((dbShare)outer.currentPhoto.getSource()).getAttachmentName();
						attachmentCaption = ((dbShare)outer.currentPhoto.getSource()).getAttachmentCaption();
			            attachmentDescription = ((dbShare)outer.currentPhoto.getSource()).getAttachmentDescription();
					}			
					
					outer.requestFeed = new RequestFeed(outer.App(), outer.requestFeedCallback);
					outer.requestFeed.execute(attachmentName, attachmentCaption, attachmentDescription, fbLink, pictrueUrl, null);
				}
						
			}
			
		}catch(Exception e){
			exceptionTool.ignoreException(outer.App(), new FrmViewPhotoException(e), null, false);
		}
	}
}
