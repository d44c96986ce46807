package cmsp.fbphotos;

import android.view.View;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.exception.FrmSetupException;
import cmsp.fbphotos.service.CommonService;
import cmsp.fbphotos.service.SrvCheckPhotos;

import java.util.Calendar;

class FrmSetupClosure5 implements View.OnClickListener 
{   
    final FrmSetup frmSetup;
                
                FrmSetupClosure5(FrmSetup setup) {
        frmSetup = setup; }

      @Override
      public void onClick(View v) 
      {
          try{
          
            String[] aryRemoveFriendIds = new String[]{};
            String[] aryRemoveAlbumIds = new String[]{};
            
            if (Common.isDesignMode()){
                aryRemoveFriendIds = new String[]{"100000000000001"};
                aryRemoveAlbumIds = new String[]{"100000000000002"};
            }
                
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_YEAR, -5);
            long createdBefore = calendar.getTimeInMillis();
            calendar.add(Calendar.MONTH,-6);
            long oldVideoCreated = calendar.getTimeInMillis();
            
            userSetting.setAlreadyInitialize(true);              
            userSetting.setViewUserPromptDate("");
            CommonService.setLastMyPhotosCommentTime(1);
            
            frmSetup.removeFriends(aryRemoveFriendIds);
            frmSetup.removeAlbums(aryRemoveAlbumIds);            
            frmSetup.removePhotos(createdBefore);
            frmSetup.removeVideos(oldVideoCreated);
            // interval of five days in milliseconds
            frmSetup.updateAlbums(createdBefore,432000000L);
            frmSetup.updatePhotoCommentAndLike();
            
            //update cache####
            frmSetup.createNotExistAlbum();
            frmSetup.removeUserCommentPhotos();
            frmSetup.createNotExistPhoto();
            frmSetup.refreshAsyncDb();
            CommonService.clearNotification(frmSetup.App());
            SrvCheckPhotos.clearResult();
            
            frmSetup.finish();
          }catch(Exception ex){
              exceptionTool.ignoreException(frmSetup.App(), new FrmSetupException(ex), null, false);
          }           
      }
  }
