package cmsp.fbphotos;

import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.fileTool;
import cmsp.fbphotos.exception.FrmSetupException;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;

class FrmSetupClosure8 implements Runnable 
{
    final FrmSetup frmSetup;

                FrmSetupClosure8(FrmSetup setup) {
                frmSetup = setup;
        }

      @Override
      public void run()
      {
          try{
            // sum the size of all files in the cache folders
            long totalSize = 0;        
            String[] aryCacheFolder = new String[] {fileTool.getProfileIconFolder(),fileTool.getAlbumCoverIconFolder()
                    ,fileTool.getPhotoIconFolder(),fileTool.getPhotoSourceFolder(),fileTool.getPhotoIconFolder(),fileTool.getSharePhotoFolder()
                    ,fileTool.getUserCommentsPhotoIconFolder(),fileTool.getUserCommentsPhotoSourceFolder(),fileTool.getLogFolder()};
            for (String strFolder:aryCacheFolder){
                File[] files = new File(strFolder).listFiles();
                if (files == null)
                    continue;
                for(File f:files )
                     totalSize += f.length();
              }
            
            String strClearCache =  frmSetup.getResources().getString(R.string.frm_btn_clearcache);
            
            NumberFormat formatter = new DecimalFormat("#,###,###");
            if(totalSize > 1024)
                strClearCache = strClearCache + "\n("+ formatter.format(totalSize/1024)+ "Kb)";
            else
                strClearCache = strClearCache + "\n("+ formatter.format(totalSize)+ "bytes)";
          frmSetup.btnClearCache.setText(strClearCache);
          }catch(Exception ex){
              exceptionTool.ignoreException(frmSetup.App(), new FrmSetupException(ex), null, false);
          }
      }
}
