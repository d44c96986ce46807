/*
 * Fetches update metadata and package files over HTTP, and posts a file's text to a server.
 * getVersionInfo downloads a named version file, cuts out the JSON object in it and wraps it in a
 * VersionInfo. getApk then uses that VersionInfo's package and version names to build a file name,
 * downloads that file into the APK folder and returns its Uri. postFile sends a file's contents as
 * a form and reports whether the reply body is exactly "success". Checked exceptions from
 * getVersionInfo and postFile leave through sneakyThrow without being declared.
 */
package cmsp.fbphotos.common;

import android.net.Uri;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class WebService
{
	public static VersionInfo getVersionInfo(String VersionFile) 
	{
		try
		{
			Reader reader = null;
			Writer writer = null;
			
	        try 
	        {
		        // The client takes its timeouts and other settings from networkTool, so any change
		        // there affects this request too.
		        DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
		        defaultHttpClient.setParams(networkTool.getHttpParameters());
		        
		        HttpGet getRequest = null;
	            getRequest = new HttpGet(String.format("http://updates.example/fbPhotos/downloads/%s", VersionFile));
	             
	            HttpResponse getResponse = defaultHttpClient.execute(getRequest);
	            // The response body is decoded as UTF-8 whatever charset the server declares.
	            reader = new BufferedReader(new InputStreamReader(getResponse.getEntity().getContent(), "UTF-8"));
	            writer = new StringWriter();
	            char[] buffer = new char[1024];
	            
	            // Reads the body in chunks of up to 1024 chars until read returns -1, collecting
	            // the whole text in memory.
	            while (true)
	            {
	            	int n = reader.read(buffer);
	            	if (n == -1) break;
	        		writer.write(buffer, 0, n);
	            }
	            String temp = writer.toString();
	            // Keeps only the text from the first '{' to the last '}', so a wrapper such as
	            // cb({"v":1}); becomes {"v":1}. If the body has no braces, substring throws and
	            // the exception reaches the caller through sneakyThrow.
	            String json = temp.substring(temp.indexOf("{"), temp.lastIndexOf("}") + 1);
	            // The raw JSON is logged only in design mode.
	            if (Common.isDesignMode()) Log.d("cmsp.fbphotos.common", String.format("%s:getVersionInfo versionFile=%s, json=%s", WebService.class.getSimpleName(), VersionFile, json));
	            JSONObject jsonObject = new JSONObject(json);
	            
	            return new VersionInfo(jsonObject);
	        }
	        finally
	        {
	            // Runs even when reading or parsing fails, so both streams are closed before any
	            // exception propagates.
	            if (reader != null) reader.close();
	            if (writer != null) writer.close();
	        }
		}
		catch (Throwable ex)
		{
			// Any Throwable, including IOException and JSONException, is rethrown unchanged even
			// though the method declares none.
			throw sneakyThrow(ex);
		}
	}
	
	/**
	 * Builds the name packageName.versionName.apk (package a.b with version 1.2 gives
	 * a.b.1.2.apk), removes any old copy with that name from the APK folder, and downloads the
	 * same name from the update server in its place.
	 */
	public static Uri getApk(VersionInfo versionInfo) throws IOException 
	{
		String FileName = versionInfo.packageName + "." + versionInfo.versionName + ".apk";
		File offlineFile = new File(fileTool.getApkFolder() + "/" + FileName);
		if (offlineFile.exists())
		{
			offlineFile.delete();
		}
		
		String urlString = "http://updates.example/fbPhotos/downloads/" + FileName;
		URL url = new URL(urlString);
		URLConnection conn = url.openConnection();
		
		// 指定逾時
		conn.setConnectTimeout(30000);
		// Both the connect and the read timeout are 30 seconds, so a stalled download fails with
		// an IOException instead of hanging.
		conn.setReadTimeout(30000);
		
		InputStream inputStream = conn.getInputStream();
		BufferedInputStream bufferedInputStream= new BufferedInputStream(inputStream);
		FileOutputStream fileOutputStream = new FileOutputStream(offlineFile);
		BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream, 1024);
		byte[] buf = new byte[1024];
		int len;
		// Copies 1024-byte chunks until read returns -1, and a zero-length read simply writes
		// nothing.
		while ((len = bufferedInputStream.read(buf, 0, 1024)) >= 0) 
		{
			bufferedOutputStream.write(buf, 0, len);
		}
		fileOutputStream.flush();
		// This flush moves the buffered bytes into fileOutputStream, and it comes before the close
		// on the next line, so every byte reaches the file.
		bufferedOutputStream.flush();
		fileOutputStream.close();
		bufferedOutputStream.close();
		inputStream.close();
		
		// The result is a file: Uri for the downloaded file in the APK folder.
		return Uri.fromFile(offlineFile);
	}
	
    /**
     * Reads the whole file as text and posts it URL-encoded in UTF-8, with the fields "filename"
     * (name only, no path) and "context". It returns true only when the reply body is exactly
     * "success", so any other text, even with a trailing newline, gives false.
     */
    protected static boolean postFile(String postUrl, File file) throws IOException
    {
    	try
    	{
	    	Reader reader = null;
	    	Writer writer = null;
	    	boolean result = false;
	    	
	        try 
	        {
	        	String context = fileTool.ReadFile(file);
	        	
	        	DefaultHttpClient httpClient = new DefaultHttpClient(networkTool.getHttpParameters());   
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();   
				nameValuePairs.add(new BasicNameValuePair("filename", file.getName()));
				nameValuePairs.add(new BasicNameValuePair("context", context));
				HttpEntity requestHttpEntity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
		        
		        HttpPost httpPost = new HttpPost(postUrl);   
		        httpPost.setEntity(requestHttpEntity);   
	            HttpResponse getResponse = httpClient.execute(httpPost);
	            // A null response leaves result false.
	            if (getResponse != null) 
	            {
	                reader = new BufferedReader(new InputStreamReader(getResponse.getEntity().getContent(), "UTF-8"));
	                writer = new StringWriter();
	                char[] buffer = new char[1024];
	                
	                while (true)
	                {
	                	int n = reader.read(buffer);
	                	if (n == -1) break;
	            		writer.write(buffer, 0, n);
	                }
	                String status = writer.toString();
	                // This log is written on every call, unlike the design-mode-only log in
	                // getVersionInfo.
	                Log.d("cmsp.fbphotos.common", String.format("%s:send %s status=%s", WebService.class.getSimpleName(), file.getName(), status));
	                result = status.equals("success");
	            }
	        } 
	        finally 
	        {   
	            if (reader != null) reader.close();
	            if (writer != null) writer.close();
	        }
	         
	        return result; 
    	}
    	catch (Throwable ex)
    	{
    		throw sneakyThrow(ex);
    	}
    } 

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
    	// The cast to T is unchecked and erased at runtime, so the original throwable propagates
    	// as is. The method never returns normally, and callers write "throw sneakyThrow(ex)" only
    	// to satisfy the compiler.
    	throw (T) thrown;
    }
}
