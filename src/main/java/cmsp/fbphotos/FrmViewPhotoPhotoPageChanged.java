/*
 * Keeps the viewer in step with the pager. When a page is selected, it counts the view, updates
 * currentPhoto and, for photos that are not shared posts, records the photo id in userSetting and
 * in the album or comment-user row. It then animates the child view showing that photo, makes it
 * currentPage and refreshes the display. If no page is known, it falls back to the first child and
 * first photo and logs the mismatch. When scrolling settles, enablePaging is reset from whether
 * the current page can swing.
 */
package cmsp.fbphotos;

import android.support.v4.view.ViewPager;
import android.util.Log;

import java.util.Formatter;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.deviceTool;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.exception.FrmViewPhotoException;
import cmsp.fbphotos.exception.FrmViewPhotoUnknownException;
import cmsp.fbphotos.view.MatrixImageView;

class FrmViewPhotoPhotoPageChanged implements ViewPager.OnPageChangeListener{
		
	final FrmViewPhoto outer;
	FrmViewPhotoPhotoPageChanged(FrmViewPhoto outer){
		this.outer = outer;
	}		
	@Override
	public void onPageScrollStateChanged(int state) {
		// 0 = idle
		if ((state == 0) && (outer.currentPage != null)) {
			// After each settle, paging follows the page's own swing state, replacing any false
			// left by a pinch or a zoom-in.
			outer.enablePaging = outer.currentPage.IscanSwing();
		}
	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	
	@Override
	public void onPageSelected(int position) {
        try{         	        	
        		// The view counter goes up before any lookup, so it grows even when the selection
        		// later fails.
        		userSetting.setViewPhotoCount(userSetting.getViewPhotoCount() + 1);
        		outer.currentPhoto = outer.photoInfos.get(position);
        		// Shared posts (source 3) are neither stored as the selected photo nor written to
        		// the database.
        		if (outer.currentPhoto.getPhotoSource()!= 3) {
        			userSetting.setSelectPhotoId(outer.currentPhoto.getId());
            		
            		// A null album id sends the photo id to the selected comment user's row
            		// instead of an album row.
            		if (userSetting.getSelectAlbumId() != null){
            			Common.getDBHelper().opAlbum().UpdateViewPhotoId(userSetting.getSelectAlbumId(), outer.currentPhoto.getId());
            		}
            		else{
            			Common.getDBHelper().opUser().UpdateViewCommentPhotoId(userSetting.getSelectCommentUserId(), outer.currentPhoto.getId());
            		}
        		}
        		      		
        		// Children are matched to the photo by id, not by index, because the pager's child
        		// order need not follow photoInfos; each non-matching child gets lostAnimation.
        		// currentPage is not cleared first, so if nothing matches it keeps its previous
        		// value.
        		for (int i=0; i < outer.pgPhotos.getChildCount(); i++){
        			MatrixImageView pat = (MatrixImageView)outer.pgPhotos.getChildAt(i);
        			if (pat.getPhotoInfo().getId().equals(outer.currentPhoto.getId())){
        				pat.startAnimation(outer.currAnimation);
                		outer.currentPage = pat;
        			}
        			else{
        				pat.startAnimation(outer.lostAnimation);
        			}
        		}
        		
        		if (outer.currentPage != null){
        			// The fling listener reads currentPhotoIndex to pick the neighbouring page, so
        			// it is set only once a page is known.
        			outer.currentPhotoIndex = position;
        			outer.refreshView(outer.currentPage);
        		
        			if (Common.isDesignMode()) Log.d("cmsp.fbphotos.main", String.format("%s:onPageSelected=%s,%s", 
        					outer.className, deviceTool.getMemoryInfo(), deviceTool.getMemoryInfo(outer.App().getBaseContext())));
        		
        			if (Common.isDesignMode()) Log.d("cmsp.fbphotos.main", String.format("%s:count=%d,getCurrentItem=%d,index=%d", 
	        				outer.className, outer.pgPhotos.getChildCount(), outer.pgPhotos.getCurrentItem(), position));	
        			
        			return;
	        	}
        		else{
        			// Fallback: with at least one child, the first child and photo 0 are used
        			// whatever position was selected; the unknown-exception report below is logged
        			// whether or not this fallback ran.
        			if (outer.pgPhotos.getChildCount() != 0){
        				MatrixImageView pat = (MatrixImageView)outer.pgPhotos.getChildAt(0);
        				pat.startAnimation(outer.currAnimation);
                		outer.currentPage = pat;
                		
                		outer.currentPhoto = outer.photoInfos.get(0);
                		if (outer.currentPhoto.getPhotoSource()!= 3){
                			userSetting.setSelectPhotoId(outer.currentPhoto.getId());
                		}
                		outer.currentPhotoIndex = 0;
                		
                		outer.refreshView(outer.currentPage);
        			}
        			        			        			
        			StringBuilder sbMessage = new StringBuilder();
        			Formatter formatter = new Formatter(sbMessage);
    				formatter.format("%s:viewPhotos=%d,index=%d,childCount=%d", outer.className, outer.photoInfos.size(), position, outer.pgPhotos.getChildCount());
    				exceptionTool.ignoreException(outer.App(), new FrmViewPhotoUnknownException("currentPage is null"), formatter.toString(), false);
        		}        		        		
	        	
        	}catch(Exception e){
        		// The report carries the selected position and the pager's child count next to the
        		// exception.
        		StringBuilder sbMessage = new StringBuilder();
    			Formatter formatter = new Formatter(sbMessage);
				formatter.format("%s:onPageSelected index=%d,pgPhotos.childCount=%d", outer.className, position, outer.pgPhotos.getChildCount());
        		exceptionTool.ignoreException(outer.App(), new FrmViewPhotoException(e), formatter.toString(), false);
        	}
    }

}
