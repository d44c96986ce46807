/*
 * Recomputes a user's cached summary columns from the album, photo, video and share tables through
 * the shared database helper. updateUserAlbumAndPhotoInfo writes the counts and last times for
 * each kind, then writes the latest photo or video time as the user's max last date.
 * updateUserShareInfo does the same from the newest share. Both pass saveMaxLastUpdateTime to
 * UpdateUserMaxLastDate unchanged.
 */
package cmsp.fbphotos.common;

import cmsp.fbphotos.common.exception.CreateDatabaseException;
import cmsp.fbphotos.common.exception.UpgradeDatabaseException;
import cmsp.fbphotos.db.dbCountTimeInfo;
import cmsp.fbphotos.db.dbShare;

public class dbTool
{
	/**
	 * A null count result is written as count 0, with last time -1 for photos and videos.
	 */
	public static void updateUserAlbumAndPhotoInfo(String userId, boolean saveMaxLastUpdateTime) throws CreateDatabaseException, UpgradeDatabaseException
	{
		dbCountTimeInfo albumCount = Common.getDBHelper().opAlbum().getAlbumCount(userId);
		dbCountTimeInfo photoCount = Common.getDBHelper().opAlbum().getPhotoCount(userId);
		dbCountTimeInfo videoCount = Common.getDBHelper().opVideo().getVideoCount(userId);
		
		// Starts at 0, so a user whose photos and videos have no positive last time gets a max
		// date of 0. With a photo time of 100 and a video time of 250 it ends at 250, and with 300
		// and 250 it ends at 300.
		long maxLastDate = 0;
		
		if (albumCount != null)
		{
			Common.getDBHelper().opUser().UpdateUserAlbumInfo(userId, albumCount.getCount());
		}
		else
		{
			Common.getDBHelper().opUser().UpdateUserAlbumInfo(userId, 0);
		}
		
		if (photoCount != null)
		{
			// Only a positive photo time is taken, so -1 or 0 leaves the max at 0.
			if (photoCount.getLastTime() > 0) maxLastDate = photoCount.getLastTime();
			
			Common.getDBHelper().opUser().UpdateUserPhotoInfo(userId, photoCount.getCount(), photoCount.getLastTime());
		}
		else
		{
			Common.getDBHelper().opUser().UpdateUserPhotoInfo(userId, 0, -1);
		}
		
		if (videoCount != null)
		{
			if (videoCount.getLastTime() > maxLastDate) maxLastDate = videoCount.getLastTime();
			
			Common.getDBHelper().opUser().UpdateUserVideoInfo(userId, videoCount.getCount(), videoCount.getLastTime());
		}
		else
		{
			Common.getDBHelper().opUser().UpdateUserVideoInfo(userId, 0, -1);
		}
		
		// The album count's time takes no part in the max date.
		Common.getDBHelper().opUser().UpdateUserMaxLastDate(userId, maxLastDate, saveMaxLastUpdateTime);
	}
	
	public static void updateUserShareInfo(String userId, boolean saveMaxLastUpdateTime) throws CreateDatabaseException, UpgradeDatabaseException
	{
		// When the user has no share, nothing is written and the stored share info and max date
		// stay as they were.
		dbShare share = Common.getDBHelper().opShare().getLastShare(userId);
		
		if (share != null)
		{
			Common.getDBHelper().opUser().UpdateUserShareInfo(userId, share.getCreatedTime());
			Common.getDBHelper().opUser().UpdateUserMaxLastDate(userId, share.getCreatedTime(), saveMaxLastUpdateTime);
		}
	}
}
