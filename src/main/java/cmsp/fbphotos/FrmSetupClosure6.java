package cmsp.fbphotos;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.fb.model.FqlCommentInfo;
import cmsp.fbphotos.common.fb.model.FqlLikeInfo;
import cmsp.fbphotos.common.fb.task.CommentAndLike.RequestObjectCommentsTask;
import cmsp.fbphotos.common.fb.task.CommentAndLike.RequestObjectLikesTask;
import cmsp.fbphotos.common.view.AlertMessageDialog;
import cmsp.fbphotos.exception.FrmSetupException;

import java.util.ArrayList;
import java.util.List;

class FrmSetupClosure6 implements View.OnClickListener 
{    
    final FrmSetup frmSetup;
    List<FqlCommentInfo> allComments;
    List<FqlLikeInfo> allLikes;
    
         FrmSetupClosure6(FrmSetup setup) {
                frmSetup = setup;
         allComments = new ArrayList();
         allLikes = new ArrayList();
        }

    @Override
    public void onClick(View view) {
            new RequestObjectCommentsTask(new requestComments(),"100000000000003",1, frmSetup.App()).execute();
            new RequestObjectLikesTask(new requestLikes(),"100000000000003",1, frmSetup.App()).execute();    
    }

    class requestComments implements RequestObjectCommentsTask.IRequestComments {

        requestComments() {
            super();
        }

         @Override
            public void onProgress(String objectId,List<FqlCommentInfo> comments) {    
             allComments.addAll(comments);
                Log.d("cmsp.fbphotos.main",String.format ("%s:onProgress objectId=%s,comments=%d",frmSetup.className,objectId,comments.size()));    
            }    
         @Override
         public void onCallBack(AsyncTask<?, ?, ?> task, String objectId, Exception ex) {    
             try{
             if (ex==null){   
                 AlertMessageDialog.newInstance(String.format ("objectId=%s\ncommtnts=%d",objectId,allComments.size()), null).show(frmSetup.getSupportFragmentManager(),AlertMessageDialog.TAG);
             }else{
                 exceptionTool.ignoreException(frmSetup.App(), new FrmSetupException(ex), null, false);    
             }
             }catch(Exception sysex){    
                 exceptionTool.ignoreException(frmSetup.App(), new FrmSetupException(sysex), null, false);
             }
        }
    }

    class requestLikes implements RequestObjectLikesTask.IRequestLikes {

         requestLikes() {
         super();
        }

         @Override
              public void onProgress(String objectId,List<FqlLikeInfo> likes) {    
          allLikes.addAll(likes);
          Log.d("cmsp.fbphotos.main",String.format ("%s:onProgress objectId=%s,likes=%d",frmSetup.className,objectId,likes.size()));    
         }    
      @Override
       public void onCallBack(AsyncTask<?, ?, ?> task, String objectId, Exception ex) {    
       try{
       if (ex==null){   
           AlertMessageDialog.newInstance(String.format ("objectId=%s\nlikes=%d",objectId,allLikes.size()), null).show(frmSetup.getSupportFragmentManager(),AlertMessageDialog.TAG);
       }else{
           exceptionTool.ignoreException(frmSetup.App(), new FrmSetupException(ex), null, false);    
       }
       }catch(Exception sysex){    
           exceptionTool.ignoreException(frmSetup.App(), new FrmSetupException(sysex), null, false);    
       }
      }
    }
}
