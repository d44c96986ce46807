/*
 * Maps the app's storage layout onto paths under external storage and moves text and assets into
 * it. Every folder getter first calls getApplicationFolder, which creates the fbPhotos root under
 * external storage when missing, and then creates its own single subfolder, so callers get a path
 * whose parent already exists. WriteFile and ReadFile move whole text files to and from Strings,
 * and copyHelpFiles copies the help page and its images from the APK assets into the Help folder.
 */
package cmsp.fbphotos.common;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public class fileTool {
	
	//Save all files folder
	public static String getApplicationFolder() {
		// The external storage root is read again on each call, so every getter follows the
		// current mount path.
		File aPlicationsFolder = new File(Environment.getExternalStorageDirectory().getPath());
		File folder_Save = new File(aPlicationsFolder.getAbsolutePath() + "/fbPhotos");
		
		// mkdir's result is ignored, so the path is returned even when creation fails, for example
		// when storage is not mounted.
		if(!folder_Save.exists())
			folder_Save.mkdir();
		
		return folder_Save.getAbsolutePath();
	}
	
	//Save Profile's icon folder
	public static String getProfileIconFolder() {
		// Going through getApplicationFolder first ensures the parent exists, which the
		// single-level mkdir below needs.
		File aPlicationsFolder = new File(getApplicationFolder());
		File folder_Save = new File(aPlicationsFolder.getAbsolutePath() + "/Profiles");
		
		if(!folder_Save.exists())
			folder_Save.mkdir();
		
		return folder_Save.getAbsolutePath();
	}
	
	//Save Album cover's icon folder
	public static String getAlbumCoverIconFolder() {
		File aPlicationsFolder = new File(getApplicationFolder());
		File folder_Save = new File(aPlicationsFolder.getAbsolutePath() + "/Albums");
		
		if(!folder_Save.exists())
			folder_Save.mkdir();
		
		return folder_Save.getAbsolutePath();
	}	
		
	//Save Photos's icon folder
	public static String getPhotoIconFolder() {
		File aPlicationsFolder = new File(getApplicationFolder());
		File folder_Save = new File(aPlicationsFolder.getAbsolutePath() + "/Photos");
		
		if(!folder_Save.exists())
			folder_Save.mkdir();
		
		return folder_Save.getAbsolutePath();
	}
	
	//Save share' photo folder
	public static String getSharePhotoFolder() {
		File aPlicationsFolder = new File(getApplicationFolder());
		File folder_Save = new File(aPlicationsFolder.getAbsolutePath() + "/Shares");
		
		if(!folder_Save.exists())
			folder_Save.mkdir();
		
		return folder_Save.getAbsolutePath();
	}
	
	//Save Photos's folder
	public static String getPhotoSourceFolder() {
		File aPlicationsFolder = new File(getApplicationFolder());
		File folder_Save = new File(aPlicationsFolder.getAbsolutePath() + "/Photos_src");
		
		if(!folder_Save.exists())
			folder_Save.mkdir();
		
		return folder_Save.getAbsolutePath();
	}
	
	//Save UserComment's icon folder
	public static String getUserCommentsPhotoIconFolder() {
		File aPlicationsFolder = new File(getApplicationFolder());
		File folder_Save = new File(aPlicationsFolder.getAbsolutePath() + "/UserComments");
		
		if(!folder_Save.exists())
			folder_Save.mkdir();
		
		return folder_Save.getAbsolutePath();
	}		
	
	//Save UserComment's photo folder
	public static String getUserCommentsPhotoSourceFolder() {
		File aPlicationsFolder = new File(getApplicationFolder());
		File folder_Save = new File(aPlicationsFolder.getAbsolutePath() + "/UserComments_src");
		
		if(!folder_Save.exists())
			folder_Save.mkdir();
		
		return folder_Save.getAbsolutePath();
	}	
	
	//Save Log folder
	public static String getLogFolder() {
		File aPlicationsFolder = new File(getApplicationFolder());
		File folder_Save = new File(aPlicationsFolder.getAbsolutePath() + "/log");
		
		if(!folder_Save.exists())
			folder_Save.mkdir();
		
		return folder_Save.getAbsolutePath();
	}	
	
	//Save Debug folder
	public static String getDebugFolder() {
		File aPlicationsFolder = new File(getApplicationFolder());
		File folder_Save = new File(aPlicationsFolder.getAbsolutePath() + "/debug");
		
		if(!folder_Save.exists())
			folder_Save.mkdir();
		
		return folder_Save.getAbsolutePath();
	}	
	
	//Apk folder
	public static String getApkFolder() {
		File aPlicationsFolder = new File(getApplicationFolder());
		File folder_Save = new File(aPlicationsFolder.getAbsolutePath() + "/apk");
		
		if(!folder_Save.exists())
			folder_Save.mkdir();
		
		return folder_Save.getAbsolutePath();
	}		
	
	//help folder
	public static String getHelpFolder() {
		File aPlicationsFolder = new File(getApplicationFolder());
		File folder_Save = new File(aPlicationsFolder.getAbsolutePath() + "/Help");
		
		if(!folder_Save.exists())
			folder_Save.mkdir();
		
		return folder_Save.getAbsolutePath();
	}	
	
	//help file full name
	public static String getHelpFullName() {
		String result = "";
		String fileName = "info.html";
		
		// Only the Help folder is created; info.html itself is written later by copyHelpFiles.
		result = getHelpFolder() + "/" + fileName;
		
		return result;
	}	
	
	//search history file full name
	public static String getSearchHistoryFullName() {
		File aPlicationsFolder = new File(getApplicationFolder());
		// Only builds the path; unlike the folder getters, nothing is created here.
		File folder_Save = new File(aPlicationsFolder.getAbsolutePath() + "/" + "searchHistory.txt");
		
		return folder_Save.getAbsolutePath();
	}
	
	/**
	 *   Write String to file, replacing any existing file.
	 *   @param aFile The file to be written.
	 *   @param aMsg The content to write.
	 *   @throws IO is occured while using BufferedWriter
	 */
	public static void WriteFile(File aFile, String aMsg) throws IOException{
		// Deleting and recreating first means the append-mode writer below starts from an empty
		// file, so the file ends up holding exactly aMsg.
		if (aFile.exists()) 
			aFile.delete();
		aFile.createNewFile();
		BufferedWriter buffer = new BufferedWriter(new FileWriter(aFile, true));
		buffer.append(aMsg);
		// close flushes the buffered text; it is not reached if append throws, so the writer then
		// stays open.
		buffer.close();		
	}	
	
	/**
	 * 
	 *   Read file to String object.
	 *   @param aFile The file to be read.
	 *   @return RetValue, the String of file.
	 *   @throws IO is occured while using BufferedReader
	 */
	public static String ReadFile(File aFile) throws IOException{
		
		String result="";
		BufferedReader reader = null;
		// A missing file gives "" instead of an exception.
		if (aFile.exists()) {
			StringBuilder text = new StringBuilder();
			reader = new BufferedReader(new FileReader(aFile));
			String line;

			try {
				while ((line = reader.readLine()) != null) {
					text.append(line);
					// A separator follows every line, including the last, so "a\nb" without a
					// final newline is read back as "a\nb\n".
					text.append(System.getProperty("line.separator"));
				}
			} finally {
				reader.close();
			}

			result = text.toString();
		}
		
		return result;
	}	
	
	//copy help files.
	public static void copyHelpFiles(Context context) throws IOException{
		BufferedReader input = null;
		InputStream is = null;
		InputStreamReader reader = null;
		String line = null;
		File aFile = null;
		StringBuilder text = new StringBuilder();
		
		//依語系選擇說明檔
		if(Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage()))
			is = context.getAssets().open("info_tw.html");
		else
			is = context.getAssets().open("info_en.html");
		
		reader = new InputStreamReader(is);
		input = new BufferedReader(reader);
		
		// readLine strips line endings and none are re-added, so the copied HTML is a single line.
		while((line = input.readLine()) != null) {
			text.append(line);
		}

		//create file
		aFile = new File(getHelpFullName());
		
		// output to file.
		WriteFile(aFile,text.toString());
		
		//close strem.
		input.close();
		reader.close();
		is.close();
		
		//delete builder
		text.delete(0, text.length());
				
		//copy images
		String[] files = {"user_Menu.jpg","user_popMenu.jpg","photo_popMenu.jpg"};
		// The images subfolder is created under Help, which getHelpFolder has already made.
		File helpFolder = new File(getHelpFolder() + "/images");
		if(!helpFolder.exists())
			helpFolder.mkdir();
		
		for(String item : files){
			is = context.getAssets().open("images/"+item);
			FileOutputStream fos = new FileOutputStream(new File(helpFolder.getPath() + "/" +item));
	        byte[] buffer = new byte[1024];
	        int len1 = 0;
	        try{
	        	// Copies in 1024-byte chunks until read returns -1 at end of stream; the finally
	        	// closes both streams for each image even if a write fails.
	        	while ((len1 = is.read(buffer)) > 0) {
	                fos.write(buffer, 0, len1);
	            }
	        }finally{
	        	is.close();
	        	fos.close();
	        }
		}
	}
}
