/*
 * Merges database rows for album photos, user videos, shared posts and commented photos into
 * adapter lists that the UI already holds. The paged methods query one page through Common's
 * database helper and insert, update or reorder list items by id. They return whether the page
 * came back short. The first page can be widened in whole pages of 25 so that it reaches the last
 * viewed item. computeKeepRange gives the grid positions to keep around the visible rows, and
 * getMenuAdapter binds menu icons and texts to the menu item layout.
 */
package cmsp.fbphotos.util;

import android.util.Log;
import android.widget.AbsListView;
import android.widget.SimpleAdapter;

import cmsp.fbphotos.R;
import cmsp.fbphotos.adapter.adPhotoInfo;
import cmsp.fbphotos.adapter.adPhotoListItem;
import cmsp.fbphotos.adapter.adShareInfo;
import cmsp.fbphotos.adapter.adUserCommentPhotoInfo;
import cmsp.fbphotos.appMain;
import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.PhotoFileTool;
import cmsp.fbphotos.common.Range;
import cmsp.fbphotos.common.deviceTool;
import cmsp.fbphotos.common.exception.CreateDatabaseException;
import cmsp.fbphotos.common.exception.UpgradeDatabaseException;
import cmsp.fbphotos.db.dbAlbum;
import cmsp.fbphotos.db.dbPhoto;
import cmsp.fbphotos.db.dbPhotoUserComment;
import cmsp.fbphotos.db.dbShare;
import cmsp.fbphotos.db.dbUser;
import cmsp.fbphotos.db.dbVideo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UiTool {

	/**
	 * Returns true when the query gives null or fewer than take rows; for example, take 25 with 10
	 * rows returned gives true.
	 */
	public static boolean refreshPhotoInfos(List<adPhotoListItem> photos,
			dbAlbum album, int skip, int take, int sort)
			throws CreateDatabaseException, UpgradeDatabaseException {
		int index;
		boolean isEnd = true;
		// Passing photos.size() == 0 lets only the first load of an empty list jump ahead to the
		// last viewed photo.
		List<dbPhoto> infos = getPhotoInfos(album, skip, take,
				photos.size() == 0, sort);
		if (infos != null) {
			// With skip 0 the rows form the head of the list: each row is put at position index,
			// new rows are inserted there and rows already held are updated and moved there, so
			// the list front follows the query order while items past it remain.
			if (skip == 0) {
				index = 0;
				for (dbPhoto photo : infos) {
					int idx = cmsp.fbphotos.adapter.PackageUtil.getIndexById(photos, index,
							photo.getId());
					if (idx == -1) {
						String fullName = PhotoFileTool
								.getPhotoIconFullName(photo.getId());
						photos.add(index, new adPhotoListItem(photo, fullName));
					} else {
						adPhotoListItem item = photos.get(idx);
						item.update(photo);
						// Removing before inserting moves the item rather than duplicating it;
						// when the item already sits at index nothing moves.
						if (index != idx) {
							photos.remove(idx);
							photos.add(index, item);
						}
					}
					index++;
				}
			} else {
				// Later pages only append new rows at the end; rows already present are updated
				// where they are and never moved.
				for (dbPhoto photo : infos) {
					int idx = cmsp.fbphotos.adapter.PackageUtil.getIndexById(photos, photo.getId());
					if (idx == -1) {
						String fullName = PhotoFileTool
								.getPhotoIconFullName(photo.getId());
						photos.add(new adPhotoListItem(photo, fullName));
					} else {
						photos.get(idx).update(photo);
					}
				}
			}
			isEnd = infos.size() < take;
		}

		return isEnd;
	}

	/**
	 * Loads every row of the album with skip 0 and take -1, adds missing photos as adPhotoInfo
	 * built with 1, and updates the ones already present.
	 */
	public static void refreshPhotoInfos(List<adPhotoInfo> photos,
			dbAlbum album, int sort) throws CreateDatabaseException,
			UpgradeDatabaseException {

		List<dbPhoto> infos = getPhotoInfos(album, 0, -1, true, sort);
		if (infos != null) {
			for (dbPhoto photo : infos) {
				int idx = cmsp.fbphotos.adapter.PackageUtil.findPhotoInfoIndexById(photos,
						photo.getId());
				if (idx == -1) {
					photos.add(new adPhotoInfo(photo, 1));
				} else {
					photos.get(idx).update(photo);
				}
			}
		}
	}

	/**
	 * Resolves the sort code into the ordering text used both for locating the last viewed photo
	 * and for the page query.
	 */
	private static List<dbPhoto> getPhotoInfos(dbAlbum album, int skip,
			int take, boolean isLoadFirst, int sort)
			throws CreateDatabaseException, UpgradeDatabaseException {

		int pos;
		String order;
		// Sort 3 orders by comment count, 4 by like count, and any other value by newest update
		// time.
		switch (sort) {
		case 3:
			order = "CommentCount desc ";
			break;
		case 4:
			order = "likeCount desc ";
			break;
		default:
			order = "UpdatedTime desc ";
			break;
		}

		// load whole pages of 25 up to the last viewed photo
		if (take != -1 && isLoadFirst && album.getLastViewPhotoId() != null) {
			String refrId = album.getLastViewPhotoId();
			pos = Common.getDBHelper().opPhoto()
					.getIdPosition(album.getId(), order, refrId);
			// A pos of -1 leaves take as given; otherwise pos 30 becomes ceil(30 / 25) * 25 = 50
			// rows, and pos 25 stays 25.
			if (pos != -1) {
				take = (int) Math.ceil((float) pos / 25)
						* 25;
			}
		}

		return Common.getDBHelper().opPhoto()
				.getPhotosByAlbumId(album.getId(), order, skip, take);
	}

	/**
	 * Video counterpart of the paged photo merge, keyed by video id, with creation time as the
	 * default order and the last viewed video as the jump target.
	 */
	public static boolean refreshVideoInfos(appMain app,
			List<adPhotoListItem> photos, dbUser user, int skip, int take,
			int sort) throws CreateDatabaseException, UpgradeDatabaseException {

		int pos;
		boolean isEnd = true;
		String order;
		switch (sort) {
		case 3:
			order = "CommentCount desc ";
			break;
		case 4:
			order = "likeCount desc ";
			break;
		default:
			order = "CreatedTime desc ";
			break;
		}

		// A take of -1 skips the jump, and so does a list that already holds items.
		if (take != -1 && photos.size() == 0 && user.getLastViewVideoId() != null) {
			String refrId = user.getLastViewVideoId();
			pos = Common.getDBHelper().opVideo().getIdPosition(user.getId(), order, refrId);
			if (pos != -1) {
				take = (int) Math.ceil((float) pos / 25) * 25;
			}
		}

		List<dbVideo> infos = Common.getDBHelper().opVideo()
				.getVideos(user.getId(), skip, take, order);
		if (infos != null) {
			int index;
			if (skip == 0) {
				index = 0;
				for (dbVideo video : infos) {
					int idx = cmsp.fbphotos.adapter.PackageUtil.getIndexById(photos,
							video.getId());
					if (idx == -1) {
						String fullName = PhotoFileTool
								.getVideoIconFullName(video.getId());
						adPhotoListItem item = new adPhotoListItem(video,
								fullName);
						// Items whose refresh time differs from the app start-up time are flagged
						// as refreshing.
						item.setRefreshing(video.getRefreshTime() != app
								.getStartupTime());
						photos.add(index, item);
					} else {
						adPhotoListItem item = photos.get(idx);
						item.update(video);
						if (index != idx) {
							photos.remove(idx);
							photos.add(index, item);
						}
					}
					index++;
				}
			} else {
				for (dbVideo video : infos) {
					int idx = cmsp.fbphotos.adapter.PackageUtil.getIndexById(photos, video.getId());
					if (idx == -1) {
						String fullName = PhotoFileTool
								.getVideoIconFullName(video.getId());
						adPhotoListItem item = new adPhotoListItem(video,
								fullName);
						item.setRefreshing(video.getRefreshTime() != app
								.getStartupTime());
						photos.add(item);
					} else {
						photos.get(idx).update(video);
					}
				}
			}
			isEnd = infos.size() < take;
		}

		return isEnd;
	}

	/**
	 * Merges shared posts keyed by post id, always newest created first, and jumps ahead to the
	 * last viewed post on an empty first load.
	 */
	public static boolean refreshShareInfos(appMain app,List<adShareInfo> list,dbUser user,int skip,int take)
			throws CreateDatabaseException, UpgradeDatabaseException {
		int pos;
		boolean isEnd = true;
		String order = "CreatedTime desc ";

		if(take != -1 && list.size() == 0 && user.getLastViewSharePostId() != null){
			String refrId = user.getLastViewSharePostId();
			pos = Common.getDBHelper().opShare().getIdPosition(user.getId(), order, refrId);
			if(pos != -1){
				take = (int)Math.ceil((float)pos / 25) * 25;
			}
		}
		
		List<dbShare> infos = Common.getDBHelper().opShare().getShares(user.getId(), skip, take, order);
		if(infos != null){
			int index;
			if(skip == 0){
				index = 0;
				for (dbShare share : infos) {
					int idex = cmsp.fbphotos.adapter.PackageUtil.getIndexById(list, share.getPostId());
					if(idex == -1){
						String fullName = PhotoFileTool.getShareImageFullName(share.getPostId());
						// The third argument is the same refreshing test as for videos, fixed when
						// the item is built.
						adShareInfo item = new adShareInfo(share,fullName,share.getRefreshTime() != app.getStartupTime());
						list.add(index, item);
					}else{
						adShareInfo item = list.get(idex);
						item.update(share);
						if(index != idex){
							list.remove(idex);
							list.add(index, item);
						}
					}
					index++;
				}
			}else{
				for(dbShare share : infos){
					int idex = cmsp.fbphotos.adapter.PackageUtil.getIndexById(list, share.getPostId());
					if(idex == -1){
						String fullName = PhotoFileTool.getShareImageFullName(share.getPostId());
						adShareInfo item = new adShareInfo(share,fullName,share.getRefreshTime() != app.getStartupTime());
						list.add(item);
					}else{
						list.get(idex).update(share);
					}
				}
			}
			isEnd = infos.size() < take;
		}
		
		return isEnd;
	}
	
	/**
	 * Merges photos the user commented on. Each comment row is joined to its photo row, and
	 * comment rows whose photo row is not found are skipped.
	 */
	public static boolean refreshUserCommentsPhotoInfos(appMain app,
			List<adPhotoListItem> photos, dbUser user, int skip, int take,
			int sort) throws CreateDatabaseException, UpgradeDatabaseException {

		int index;
		boolean isEnd = true;
		List<dbPhotoUserComment> infos = getUserCommentsPhotoInfos(user, skip, take,
				photos.size() == 0, sort);
		if (infos != null) {
			if (skip == 0) {
				index = 0;
				for (dbPhotoUserComment info : infos) {
					int idx = cmsp.fbphotos.adapter.PackageUtil.getIndexById(photos,
							info.getPhotoId());
					if (idx == -1) {
						dbPhoto photo = Common.getDBHelper().opPhoto()
								.getRow(info.getPhotoId());
						if (photo != null) {
							String fullName = PhotoFileTool
									.getUserCommentsPhotoIconFullName(photo
											.getId());
							adUserCommentPhotoInfo item = new adUserCommentPhotoInfo(info, photo, fullName);
							item.setRefreshing(info.getRefreshTime() != app
									.getStartupTime());
							photos.add(index, item);
							// index advances only when an item is actually placed, so skipped rows
							// leave no gap at the list head.
							index++;
						}
					} else {
						// The cast expects every match in this list to be an
						// adUserCommentPhotoInfo; existing items get only their comment info
						// replaced.
						adUserCommentPhotoInfo item = (adUserCommentPhotoInfo) photos
								.get(idx);
						item.setCommentInfo(info);
						if (index != idx) {
							photos.remove(idx);
							photos.add(index, item);
						}
						index++;
					}
				}
			} else {
				for (dbPhotoUserComment info : infos) {
					int idx = cmsp.fbphotos.adapter.PackageUtil.getIndexById(photos,
							info.getPhotoId());
					if (idx == -1) {
						dbPhoto photo = Common.getDBHelper().opPhoto()
								.getRow(info.getPhotoId());
						if (photo != null) {
							String fullName = PhotoFileTool
									.getUserCommentsPhotoIconFullName(photo
											.getId());
							adUserCommentPhotoInfo item = new adUserCommentPhotoInfo(info, photo, fullName);
							item.setRefreshing(info.getRefreshTime() != app
									.getStartupTime());
							photos.add(item);
						}
					} else {
						((adUserCommentPhotoInfo) photos.get(idx)).setCommentInfo(info);
					}
				}
			}
			isEnd = infos.size() < take;
		}

		return isEnd;
	}

	/**
	 * Loads every commented-photo row (take -1) and adds found photos as adPhotoInfo built with 2,
	 * or updates the existing entry with the photo row.
	 */
	public static void refreshUserCommentsPhotoInfos(List<adPhotoInfo> photos,
			dbUser user, int sort) throws CreateDatabaseException,
			UpgradeDatabaseException {
		List<dbPhotoUserComment> infos = getUserCommentsPhotoInfos(user, 0, -1,
				true, sort);
		if (infos != null) {
			for (dbPhotoUserComment info : infos) {
				dbPhoto photo = Common.getDBHelper().opPhoto()
						.getRow(info.getPhotoId());
				int idx = cmsp.fbphotos.adapter.PackageUtil.findPhotoInfoIndexById(photos,
						info.getPhotoId());
				if (idx == -1) {
					if (photo != null) {
						photos.add(new adPhotoInfo(photo, 2));
					}
				} else {
					photos.get(idx).update(photo);
				}
			}
		}
	}

	private static List<dbPhotoUserComment> getUserCommentsPhotoInfos(
			dbUser user, int skip, int take, boolean isLoadFirst,
			int sort) throws CreateDatabaseException, UpgradeDatabaseException {

		// With a null user the logged-in user's id is queried, and the jump to a last viewed photo
		// is then never tried.
		int pos;
		String userId;
		if (user != null) {
			userId = user.getId();
		} else {
			userId = Common.getFacebook().getLoginUser().getId();
		}
		String order;
		// Sort 1 orders by comments made after the user's comment, 2 by latest comment time, and
		// any other value by the user's own comment time.
		switch (sort) {
		case 1:
			order = "AfterCommentsCount desc ";
			break;
		case 2:
			order = "LastCommentsTime desc ";
			break;
		default:
			order = "UserCommentsTime desc ";
			break;
		}

		if (take != -1 && isLoadFirst && user != null && user.getLastViewCommentPhotoId() != null) {
			String refrId = user.getLastViewCommentPhotoId();
			pos = Common.getDBHelper().opPhotoUserComment()
					.getIdPosition(userId, order, refrId);
			if (pos != -1) {
				take = (int) Math.ceil((float) pos / 25)
						* 25;
			}
		}
		return Common.getDBHelper().opPhotoUserComment().getPhotoUserComment(userId, order, skip, take);
	}

	/**
	 * Keeps a band of KeepPage screens around the first visible item. For example, first 10 and
	 * last 19 with KeepPage 4 give vCount 9 and keepCount 36, so the range is 0 to 46.
	 */
	public static Range computeKeepRange(appMain app,
			AbsListView gridView) {
		float KeepPage;
		if (deviceTool.isLargeScreen(app)){
			KeepPage = 3.0f;
		}else{
			KeepPage = 4.0f;
		}

		int fIdx = gridView.getFirstVisiblePosition();
		int lIdx = gridView.getLastVisiblePosition();
		int vCount = lIdx - fIdx;
		int keepCount = (int) (vCount * KeepPage);
		// The start clamps at 0 instead of going negative, while the end is measured from the
		// first visible item, not the last.
		int FirstKeepIdx = fIdx < keepCount ? 0 : fIdx - keepCount;
		int LastKeepIdx = fIdx + keepCount;
		if (Common.isDesignMode()) {
			String module = UiTool.class.getSimpleName();
			Log.d(PackageUtil.TagName, String.format(
					"%s:keepPager=%f,itemCount=%d,maxCount=%d,gridIdx=%d-%d,KeepIdx=%d-%d",
					module, KeepPage, vCount, keepCount, fIdx, lIdx,
					FirstKeepIdx, LastKeepIdx));
		}
		return new Range(FirstKeepIdx, LastKeepIdx);
	}

	/**
	 * Builds one row per text entry, so image must hold at least text.length ids; each text id is
	 * resolved to its string here.
	 */
	public static SimpleAdapter getMenuAdapter(appMain main, int[] image,
			int[] text) {
		ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < text.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemImage", image[i]);
			map.put("itemText", main.getResources().getString(text[i]));
			arrayList.add(map);
		}
		return new SimpleAdapter(main, arrayList, R.layout.menu_item,
				new String[] { "itemImage", "itemText" }, new int[] {
						R.id.itemImage, R.id.itemText });
	}
}
