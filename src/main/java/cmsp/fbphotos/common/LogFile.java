/*
 * Writes crash reports and usage snapshots as text files in the log folder, and uploads them.
 * saveExceptionInfoToFile builds a key=value report from a bundle, the package version, the stack
 * trace and device info. sendLogsToServer later posts each non-active ".txt" file from that folder
 * and deletes it once the post succeeds. sendActiveLogToServer first writes a JSON snapshot of the
 * logged-in user, database counts, build, screen and locale into an "active_" file, then uploads
 * every active file the same way. Crash files and active files share the folder and the extension,
 * and are told apart only by whether the name contains "active". writeExecuteLog is separate: it
 * writes timestamped lines into hourly debug files and prunes that folder.
 */
package cmsp.fbphotos.common;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;

import cmsp.fbphotos.common.ExceptionHandler.SubThreadExceptionHandler;
import cmsp.fbphotos.common.exception.CreateDatabaseException;
import cmsp.fbphotos.common.exception.LogFileUnknownException;
import cmsp.fbphotos.common.exception.OutOfMemoryException;
import cmsp.fbphotos.common.exception.UpgradeDatabaseException;
import cmsp.fbphotos.common.fb.model.FqlMeInfo;
import cmsp.fbphotos.common.fb.model.FqlUserInfo;
import cmsp.fbphotos.db.dbUtil;

import com.facebook.Session;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LogFile {
	/**
	 * Returns the full path of the written report. Lines appear in this order: version code and
	 * name, then the sorted bundle entries, then the stack trace, then the device info entries.
	 */
	public static String saveExceptionInfoToFile(CommonApplication application, Exception ex, Bundle bundle) throws IOException, IllegalAccessException {
	
		List<KeyValue> wLines = new ArrayList<KeyValue>();
		if (bundle!=null) {
			for (String name : bundle.keySet()){
				// Bundle.getString yields null both for a missing value and for a non-String
				// value, so either case is written as "is null" rather than skipped.
				if (bundle.getString(name)!=null){
					wLines.add(new KeyValue(name, bundle.getString(name)));
				}else{
					wLines.add(new KeyValue(name, "is null"));
				}
			}
		}

		// Sorting happens before the version, stack trace and device lines are added, so only the
		// bundle entries are ordered. Version code and name are then inserted at positions 0 and
		// 1, ahead of them.
		Collections.sort(wLines);
		String fileStart;
		PackageInfo packageInfo = Common.System.getPackageInfo(application);
		if (packageInfo!=null){
			wLines.add(0, new KeyValue(VERSION_CODE, packageInfo.versionCode + ""));
			wLines.add(1, new KeyValue(VERSION_NAME, packageInfo.versionName==null ? "not set" : packageInfo.versionName));
			fileStart = packageInfo.versionCode+"";
		}else{
			fileStart = "unknown";
		}

		wLines.add( new KeyValue(STACK_TRACE, exceptionTool.getExceptionInfo(ex)) );
		wLines.addAll(deviceTool.getDeviceInfo());

		String wContent = "";
		for(KeyValue wLine : wLines){
			wContent += wLine.getKey() + "=" + wLine.getStringValue() + Common.EOL;
		}

		String fileEnd;
		// The last name part identifies the user. In debug mode it is "id#name" of the stored
		// login user, or "meIsNull". Otherwise it is the current login user's id, or "unknown"
		// when there is no facebook object or no login user.
		if (Common.isDebugMode()){
			FqlUserInfo me = appSetting.getFacebookLoginUser();
			if (me!=null){
				fileEnd = me.getId() + "#" + me.getName();
			}else{
				fileEnd = "meIsNull";
			}
		}else{
			if (Common.getFacebook()!=null && Common.getFacebook().getLoginUser()!=null){
				if (Common.getFacebook()!=null){
					fileEnd = Common.getFacebook().getLoginUser().getId();
				}
				else{
					fileEnd = "noLogin";
				}
			}
			else{
				fileEnd = "unknown";
			}
		}

		String classSimpleName = ex.getClass().getSimpleName();
		String fileStartWithVersion = appSetting.getInstallId()!=null? appSetting.getInstallId() : "noInstallId";
		// Example: version code 42, install id "x1" and an IOException give
		// "<logFolder>/42_x1_IOException_<time>_<user>.txt". The ".txt" ending is what getLogFiles
		// selects on.
		String fileName = String.format("%s/%s_%s_%s_%s_%s%s", fileTool.getLogFolder(), fileStart, fileStartWithVersion, classSimpleName, getFileTime(), fileEnd, CRASH_REPORTER_EXTENSION);
		fileTool.WriteFile(new File(fileName), wContent);
		return fileName;
	}
	/**
	 * Adds one tab-separated line, prefixed by the time to the millisecond, to a debug file named
	 * by date and hour, so calls in the same hour target the same file. Each call then deletes
	 * debug-folder files last modified more than seven days ago, so pruning runs on every write.
	 */
	public static void writeExecuteLog(CommonApplication application, String content) throws IOException {
		String fileName = String.format("%s/%s.txt", fileTool.getDebugFolder(), new SimpleDateFormat("yyyyMMdd_kk", Locale.US).format(new Date()) );
		String time = new SimpleDateFormat("kk:mm:ss.SSS", Locale.US).format(new Date());
		content = time + "\t" + content + "\n";
		File file = new File(fileName);
		fileTool.WriteFile(file, content);
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_YEAR, -7);
		PhotoFileTool.removeFolderFile(application, fileTool.getDebugFolder(), cal.getTime());
	}
	
	/**
	 * With isSync false the upload runs on a new thread whose uncaught exceptions go to
	 * exceptionHandler. With true it runs on the caller's thread and returns only after every
	 * listed file has been tried.
	 */
	public static void sendLogsToServer(final CommonApplication application, boolean isSync){
		if (!isSync){
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					sendLogsToServer(application);
				}
			});
			thread.setUncaughtExceptionHandler(new exceptionHandler(application));
			thread.start();
		}else{
			sendLogsToServer(application);
		}
		
	}
	
	/**
	 * Handler for the upload thread; it adds nothing to SubThreadExceptionHandler beyond passing
	 * the application through.
	 */
	static class exceptionHandler extends SubThreadExceptionHandler{
		public exceptionHandler(CommonApplication application) {
			super(application);
		}
	}
	
	/**
	 * Posts crash logs one at a time and deletes each file whose post returns true, so a failed
	 * post leaves the file for the next call. Empty files are skipped but kept.
	 */
	static void sendLogsToServer(CommonApplication application){
		
		// Declared outside the try so the catch blocks can report and delete the file that was
		// being sent when the failure happened.
		File log = null;
		String[] logFiles = null;
		try{
			logFiles = getLogFiles();
			if (Common.isDesignMode() && logFiles!=null){
				Log.d("cmsp.fbphotos.common", String.format("%s:s:sendLogsToServer = %d files", LogFile.class.getSimpleName(), logFiles.length));
			}
			if (logFiles!=null && logFiles.length > 0)
			{
				for(String fileName : logFiles){
					log = new File(fileTool.getLogFolder() + "/" +  fileName);
					if (log.length()==0){
						continue;
					}
					if (WebService.postFile("https://logs.example/app/ReceiveException.ashx", log)){
						log.delete();
					}
				}
			}
            
		}
		catch(UnknownHostException ex){
			//沒網路 直接跳出
		}
		catch(OutOfMemoryError ex){
			// On memory exhaustion the file being sent is reported with list and file details,
			// then deleted, so the same file does not fail every later upload. Files not yet
			// reached wait for the next call.
			String eMsg = getErrorMessage(log, logFiles);
			try {
				exceptionTool.ignoreException(application, new OutOfMemoryException(ex),eMsg, false);
				if (log!=null){
					log.delete();
				}
			} catch (Exception e) {
				exceptionTool.ignoreException(application, new LogFileUnknownException(e), eMsg, false);
			}
		}
		catch(Exception ex){
			String eMsg = getErrorMessage(log, logFiles);
			try {
				// Any other exception gets the same treatment. A failure while reporting or
				// deleting is reported once more as a LogFileUnknownException.
				exceptionTool.ignoreException(application, new LogFileUnknownException(ex),eMsg, false);
				if (log!=null){
					log.delete();
				}
			} catch (Exception e) {
				exceptionTool.ignoreException(application, new LogFileUnknownException(e), eMsg, false);
			}
		}
	}
	/**
	 * Joins two parts with no separator. The first is the list size, or "crFiles is null". The
	 * second is the current file's name, length and modified time, or "cr is null". Example: 3
	 * files and a 120-byte a.txt give "crFiles.size=3file name=a.txt,file length=120,file
	 * modified=...".
	 */
	private static String getErrorMessage(File log, String[] logFiles){
		String eMsg = "";
		String crMsg = "";
		if (logFiles!=null){
			eMsg = "crFiles.size=" + logFiles.length;
		}else{
			eMsg = "crFiles is null";
		}
		
		if (log!=null){
			crMsg += "file name=" + log.getName();
			crMsg += ",file length=" + log.length();
			crMsg += ",file modified=" + DateFormat.format("yyyy/MM/dd kk:mm:ss", dateTool.getCalendarFromUnixTime(log.lastModified())) ;
		}else {
			crMsg = "cr is null";
		}
		return eMsg + crMsg;
	}
	
	/**
	 * Always runs on a new thread. Any exception, including one from writing the snapshot, is
	 * reported through ignoreException and ends the upload. A failure inside that report is
	 * swallowed.
	 */
	public static void sendActiveLogToServer(final CommonApplication application, final DisplayMetrics displayMetrics){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					// The snapshot is written before listing, so the new file is uploaded in this
					// same pass, together with active files left by earlier failed posts.
					saveActivieLog(application, displayMetrics);
					String[] activeFiles = getActiveLogFiles();
					if (Common.isDesignMode() && activeFiles!=null){
						Log.d("cmsp.fbphotos.common", String.format("%s:sendActiveLogToServer = %d files", LogFile.class.getSimpleName(), activeFiles.length));
					}
					if (activeFiles!=null && activeFiles.length > 0)
					{
						for(String fileName : activeFiles){
							File log = new File(fileTool.getLogFolder() + "/" +  fileName);
							if (log.length()==0){
								continue;
							}
							if (WebService.postFile("https://logs.example/app/ReceiveActive.ashx", log)){
								log.delete();
							}
						}
					}					
				}
				catch(Exception ex){
					try {
						exceptionTool.ignoreException(application, new LogFileUnknownException(ex), null, false);
					} catch (Exception e) {
						
					}
				}		
			}//end thread
		}).start();
	}
	/**
	 * Requires a logged-in user, whose id goes into both the file name and the JSON. Without a DB
	 * helper only the friends key is set, to an explanatory string, and the two other count keys
	 * are absent.
	 */
	static void saveActivieLog(CommonApplication application, DisplayMetrics displayMetrics) throws CreateDatabaseException, UpgradeDatabaseException, IOException, JSONException{
		FqlMeInfo me = Common.getFacebook().getLoginUser();
		String fileName = String.format("%s/active_%s_%s.txt", fileTool.getLogFolder(), me.getId(), getFileTime() );
		JSONObject jObj = new JSONObject();
		jObj.put(activeFields.id, me.getId());
		jObj.put(activeFields.startupTime, DateFormat.format("yyyy/MM/dd kk:mm:ss", Calendar.getInstance()));
		jObj.put(activeFields.dbSize, dbUtil.getDatabaseSize(me.getId()));
		jObj.put(activeFields.name, me.getName());
		jObj.put(activeFields.gender, me.getSex());

		// The permission list is stored as its toString text. A missing session or a missing list
		// is recorded as a message under the same key, so the key is always present.
		Session session = Session.getActiveSession();
		if (session!=null){
			List<String> pers = session.getPermissions();
			if (pers!=null){
				jObj.put(activeFields.permissions, pers.toString());
			}else{
				jObj.put(activeFields.permissions, "permissions is null");
			}
		}else{
			jObj.put(activeFields.permissions, "session is null");
		}
		if (Common.getDBHelper()!=null){
			jObj.put(activeFields.friends, Common.getDBHelper().opUser().getUserCount());
			jObj.put(activeFields.photoCommentUsers, Common.getDBHelper().opPhotoUserComment().getUserCount());
			jObj.put(activeFields.recommendUsers, Common.getDBHelper().opUser().getRecommendUsersCount());
		}
		else{
			jObj.put(activeFields.friends, "Global.getDBHelper() is null");
		}
		
		jObj.put(activeFields.SDK_INT, Build.VERSION.SDK_INT);
		jObj.put(activeFields.SDK_RELEASE, Build.VERSION.RELEASE);
		PackageInfo packageInfo = Common.System.getPackageInfo(application);
		if (packageInfo!=null){
			// PackageInfo.firstInstallTime and lastUpdateTime exist only from API level 9, so they
			// are read inside a separate class that is only used on such devices. Older devices
			// omit both keys.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
				new InstallTimes(jObj, packageInfo).execute();
			}
			jObj.put(activeFields.versionCode, packageInfo.versionCode);
			jObj.put(activeFields.versionName, packageInfo.versionName);
		}

		// displayMetrics is dereferenced without a check, so callers must pass a non-null value.
		jObj.put(activeFields.screenWidth, displayMetrics.widthPixels);
		jObj.put(activeFields.screenHeight, displayMetrics.heightPixels);
		jObj.put(activeFields.densityDpi, displayMetrics.densityDpi);

		jObj.put(activeFields.Language, Locale.getDefault().getLanguage());
		jObj.put(activeFields.Country, Locale.getDefault().getCountry());
		jObj.put(activeFields.DisplayCountry, Locale.getDefault().getDisplayCountry());
		jObj.put(activeFields.DisplayLanguage, Locale.getDefault().getDisplayLanguage());
		jObj.put(activeFields.DisplayName, Locale.getDefault().getDisplayName());
		jObj.put(activeFields.ISO3Country, Locale.getDefault().getISO3Country());
		jObj.put(activeFields.ISO3Language, Locale.getDefault().getISO3Language());

		fileTool.WriteFile(new File(fileName), jObj.toString());
	}
	/**
	 * Adds the install and last-update times to the given JSON object as formatted local date
	 * strings. It keeps every reference to those API 9 fields behind the version check above.
	 */
	static class InstallTimes{
		final JSONObject json;
		final PackageInfo packageInfo;
		InstallTimes(JSONObject json, PackageInfo packageInfo){
			this.json = json;
			this.packageInfo = packageInfo;
		}
		public void execute() throws JSONException{
			json.put(activeFields.firstInstallTime, DateFormat.format("yyyy/MM/dd kk:mm:ss", dateTool.getCalendarFromTimeMillis(packageInfo.firstInstallTime)));
			json.put(activeFields.lastUpdateTime, DateFormat.format("yyyy/MM/dd kk:mm:ss", dateTool.getCalendarFromTimeMillis(packageInfo.lastUpdateTime)));			
		}
	}
	/**
	 * Key names written into the uploaded JSON snapshot, so changing a value changes the uploaded
	 * format. The private constructor prevents instances.
	 */
	class activeFields{
		static final String id = "id";
		static final String name = "name";
		static final String startupTime = "startupTime";
		static final String recommendUsers = "recommendUsers";
		static final String friends = "friends";
		static final String dbSize = "dbSize";
		static final String photoCommentUsers = "photoCommentUsers";
		static final String permissions = "permissions";
		static final String gender = "gender";

		static final String SDK_INT = "SDK_INT";
		static final String SDK_RELEASE = "SDK_RELEASE";
		static final String versionCode = "versionCode";
		static final String versionName = "versionName";
		static final String firstInstallTime = "firstInstallTime";
		static final String lastUpdateTime = "lastUpdateTime";

		static final String screenWidth = "screenWidth";
		static final String screenHeight = "screenHeight";
		static final String densityDpi = "densityDpi";

		static final String Language = "Language";
		static final String Country = "Country";
		static final String DisplayCountry = "DisplayCountry";
		static final String DisplayLanguage = "DisplayLanguage";
		static final String DisplayName = "DisplayName";
		
		static final String ISO3Country = "ISO3Country";
		static final String ISO3Language = "ISO3Language";
		private activeFields(){
			
		}
	}
	/**
	 * Both file filters match on this ending. Crash files and active files share it.
	 */
	private static final String CRASH_REPORTER_EXTENSION = ".txt";
	private static final String STACK_TRACE = "STACK_TRACE";
	private static final String VERSION_CODE = "VERSION_CODE";
	private static final String VERSION_NAME = "VERSION_NAME";
	
	// lists at most 25 exception logs; any further log files are deleted
	private static String[] getLogFiles(){
		File file = new File(fileTool.getLogFolder());
		// This filter deletes files as a side effect of listing. The counter advances only for
		// non-active ".txt" names, so once 25 are counted every later ".txt" name the listing
		// reaches, active ones included, is deleted and excluded. Which files survive depends on
		// the unsorted order in which File.list visits names.
		return file.list(new FilenameFilter(){
			int fileCount = 0;
			@Override
            public boolean accept(File file, String name) {
                boolean ok = name.endsWith(CRASH_REPORTER_EXTENSION);
                if (ok){
                	if (fileCount < 25){
                		// Below the limit, names containing "active" are excluded without being
                		// counted or deleted.
                		ok = name.indexOf("active")==-1;
                		if (ok){
                			fileCount++;
                		}
                	}else{
                		ok = false;
                		// A failed delete is printed only in design mode; the name stays excluded
                		// either way.
                		try{
                			String fileName = file.getAbsolutePath() + "/" + name;
            				File log = new File(fileName);
                			log.delete();
                		}
                		catch(Exception ex){
                			if (Common.isDesignMode()){
                				ex.printStackTrace();
                			}
                		}
                	}
                }
                return ok;
            }

        });
	}
	
	/**
	 * Lists every ".txt" file whose name contains "active", with no count limit and no deletion.
	 */
	static String[] getActiveLogFiles(){
		File file = new File(fileTool.getLogFolder());
		return file.list(new FilenameFilter(){
			@Override
            public boolean accept(File file, String name) {
                boolean ok;
                ok = name.endsWith(CRASH_REPORTER_EXTENSION) && name.indexOf("active") != -1;
                return ok;
            }
        });
	}
	
	/**
	 * The hour field "kk" runs 1–24. Milliseconds keep apart logs written within the same second.
	 */
	private static String getFileTime(){
        return new SimpleDateFormat("yyyyMMdd_kkmmss.SSS", Locale.US).format(new Date());
	}
}
