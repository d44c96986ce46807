/*
 * Maps photo, album, profile and comment-photo ids to cached image paths under the folders from
 * fileTool, and decides whether each cached image must be fetched again. A cached image counts as
 * missing when its file is absent or zero bytes. Profile pictures and album covers are also
 * refetched when the related update time is later than the file's last-modified time.
 * removeFolderFile deletes a folder's files by age; LogFile uses it to prune debug logs.
 */
package cmsp.fbphotos.common;

import cmsp.fbphotos.db.dbAlbum;
import cmsp.fbphotos.db.opAlbum;

import cmsp.fbphotos.common.exception.SourceException;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class PhotoFileTool {

	public static String getProfileIconFullName(String id){
		return fileTool.getProfileIconFolder() + "/" + id + ".jpg";
	}
	public static String getAlbumCoverIconFullName(String albumId){
		return fileTool.getAlbumCoverIconFolder() + "/" + albumId + ".jpg";
	}
	public static String getAlbumVideoIconFullName(String albumId){
		return fileTool.getPhotoIconFolder() + "/" + albumId + ".video.jpg";
	}
	public static String getAlbumShareIconFullName(String albumId){
		return fileTool.getPhotoIconFolder() + "/" + albumId + ".share.jpg";
	}
	public static String getPhotoIconFullName(String photoId){
		return fileTool.getPhotoIconFolder() + "/" + photoId + ".jpg";
	}
	/**
	 * Gives the same path as getPhotoIconFullName for the same id. A photo icon and a video icon
	 * with one id therefore share a file, and MustRequestVideoIcon checks the same file as
	 * MustRequestPhotoIcon.
	 */
	public static String getVideoIconFullName(String photoId){
		return fileTool.getPhotoIconFolder() + "/" + photoId + ".jpg";
	}
	
	public static String getPhotoViewFullName(String photoId){
		return fileTool.getPhotoSourceFolder() + "/" + photoId + ".jpg";
	}
	public static String getShareImageFullName(String id){
		return fileTool.getSharePhotoFolder() + "/" + id + ".jpg";
	}	
	public static String getUserCommentsPhotoIconFullName(String tagId){
		return fileTool.getUserCommentsPhotoIconFolder() + "/" + tagId + ".jpg";
	}
	public static String getUserCommentsPhotoViewFullName(String tagId){
		return fileTool.getUserCommentsPhotoSourceFolder() + "/" + tagId + ".jpg";
	}
	/**
	 * Decision order: a missing or empty file gives true. With opAlbum, the result is true when
	 * the id has no profile album or the album's update time is after the file's modification
	 * time. With a null opAlbum, an existing non-empty file is kept (false). Example: file saved
	 * at 10:00, album updated at 11:00 gives true.
	 */
	public static boolean MustRequestProfilePicture(opAlbum opAlbum, String id){
		boolean mustRequest;
		File checkFile = new File(getProfileIconFullName(id));
		if (!checkFile.exists() || checkFile.length() == 0){
			mustRequest = true;
		}
		else if (opAlbum!=null){
				dbAlbum profileAlbum = opAlbum.getProfileAlbum(id);
				if (profileAlbum!=null){
					Calendar cal = Calendar.getInstance();
					cal.setTime(new Date(checkFile.lastModified()));
					mustRequest =  profileAlbum.getUpdateTimeCalendar().after(cal);
				}
				else{
					mustRequest = true;
				}
		}
		else{
			mustRequest = false;
		}
		return mustRequest;
	}
	/**
	 * albumUpdateTime must be non-null whenever the file exists. Equal times count as fresh
	 * because after is strict.
	 */
	public static boolean MustRequestAlbumCoverImage(String coverId, Calendar albumUpdateTime){
		boolean mustRequest;
		File checkFile = new File(getAlbumCoverIconFullName(coverId));
		if (!checkFile.exists() || checkFile.length() == 0){
			mustRequest = true;
		}
		else{
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date(checkFile.lastModified()));
			mustRequest =  albumUpdateTime.after(cal);
		}
		return mustRequest;
	}
	public static boolean MustRequestPhotoIcon(String id){
		boolean mustRequest;
		File checkFile = new File(getPhotoIconFullName(id));
		if (!checkFile.exists() || checkFile.length() == 0){
			mustRequest = true;
		}
		else{
			mustRequest = false;
		}
		return mustRequest;
	}
	public static boolean MustRequestVideoIcon(String id){
		boolean mustRequest;
		File checkFile = new File(getVideoIconFullName(id));
		if (!checkFile.exists() || checkFile.length() == 0){
			mustRequest = true;
		}
		else{
			mustRequest = false;
		}
		return mustRequest;
	}
	public static boolean MustRequestPhotoViewImage(String id){
		File checkFile = new File(getPhotoViewFullName(id));
		return !checkFile.exists() || checkFile.length() == 0;
	}
	public static boolean MustRequestUserCommentsPhotoIcon(String tagId){
		File checkFile = new File(getUserCommentsPhotoIconFullName(tagId));
		return !checkFile.exists() || checkFile.length() == 0;
	}
	public static boolean MustRequestUserCommentsPhotoViewImage(String tagId){
		File checkFile = new File(getUserCommentsPhotoViewFullName(tagId));
		return !checkFile.exists() || checkFile.length() == 0;
	}
	/**
	 * A null filterDate deletes every entry; otherwise only entries last modified strictly before
	 * it are deleted. An exception on one file is reported through ignoreException and the loop
	 * moves on. A delete that just returns false is not reported.
	 */
	public static void removeFolderFile(CommonApplication application, String folder, Date filterDate){
		for (File file : new File(folder).listFiles()) {
			try {
				boolean must;
				if (filterDate==null){
					must= true;
				}
				else{
					must = new Date(file.lastModified()).before(filterDate);
				}
				if (must){
					file.delete();
				}
			} catch (Exception e) {
				exceptionTool.ignoreException(application, new PhotoFileToolException(e), null, false);
			}
		}
	}
	/**
	 * Wraps failures from this class as a SourceException for ignoreException.
	 */
	static class PhotoFileToolException extends SourceException{
		private static final long serialVersionUID = -1483400409209984589L;

		public PhotoFileToolException(String message) {
			super(message);
		}
		public PhotoFileToolException(Throwable cause) {
			super(cause);
		}
		public PhotoFileToolException(String message, Throwable cause) {
			super(message, cause);
		}
	}
}
