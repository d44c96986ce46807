/*
 * Fetches one album's cover image on a background thread and reports the outcome to a Handler. run
 * first asks the Graph API for the album's "picture" field. If no graph object comes back, it
 * falls back to the newest photo stored locally for the album. If there is none and the stored
 * album row counts photos, it runs an FQL query for a photo URL. A URL that is found is loaded
 * through ImageTool.getRemoteImage at iconSize; otherwise an exception describing the requests is
 * built. Network exceptions are dropped, and the result is posted with message code 0, 2 or 3.
 */
package cmsp.fbphotos.common.thread;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cmsp.fbphotos.common.Common;
import cmsp.fbphotos.common.CommonApplication;
import cmsp.fbphotos.common.ImageTool;
import cmsp.fbphotos.common.Size;
import cmsp.fbphotos.common.exception.DebugRequestAlbumCoverPhotoException;
import cmsp.fbphotos.common.exception.UnsupportedRequestException;
import cmsp.fbphotos.common.exceptionTool;
import cmsp.fbphotos.common.fb.library.fbLibrary;
import cmsp.fbphotos.common.fb.model.FqlPhotoInfo;
import cmsp.fbphotos.common.fb.model.fbConst;
import cmsp.fbphotos.common.view.IListImageInfo;
import cmsp.fbphotos.db.dbAlbum;
import cmsp.fbphotos.db.dbPhoto;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;

import java.io.IOException;
import java.net.SocketException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONArray;

public class RequestAlbumCoverPhoto extends CustomThread {

	private Handler handler = null;
	private IListImageInfo album = null;
	private Object tag = null;
	private Size iconSize = null;
	private CommonApplication app = null;
	@Override
	public Object getTag(){
		return this.tag;
	}
	
	public RequestAlbumCoverPhoto(IListImageInfo album, Size iconSize, Object tag, CommonApplication app, Handler handler){
		this.handler = handler;
		this.tag = tag;
		this.album = album;
		this.iconSize = iconSize;
		this.app = app;
	}
	
    @Override
	public void run(){
		Exception ex = null;
		Request r = null;
		Response response = null;
		Bitmap bitmap = null;
		dbAlbum dbalbum = null;
		String pic = null;
    	try{
    		// The stored album row is read first because its photo count decides the fallback path
    		// and goes into error messages.
    		dbalbum = Common.getDBHelper().opAlbum().getRow(album.getId());
    		
    		//取得相簿封面網址
    		r = requestAlbumCoverPhoto();
    		response = r.executeAndWait();
    		GraphObject go = response.getGraphObject();
    		URI uri = null;
    		if(go != null){
    			pic = (String)go.getProperty("picture"); 
    			// The extension after the last dot is compared case-insensitively, so a
    			// ".../cover.GIF" picture leaves uri null and drops through to the error branches
    			// below.
    			if(pic != null && !".gif".equals(pic.substring(pic.lastIndexOf(".")).toLowerCase())){
    				String newpic = fbLibrary.changeHttps2Http(pic);
    				uri = new URI(newpic);
    			}
    		}else{
	    		//抓不到封面，有可能沒有封面，而該相簿下有相片，那抓1筆相片網址
    			List<dbPhoto> photos = Common.getDBHelper().opPhoto().getPhotosByAlbumId(album.getId(), "UpdatedTime", 0, 1);
    			if(photos.size() != 0){
    				uri = new URI(photos.get(0).getIconSource());
    			}else{
    				// The network fallback runs only when the stored row says the album has
    				// photos.
    				if(dbalbum.getPhotoCount() > 0){
						String q = FqlPhotoInfo.Fqls.getLastPhotoUrlByAlbumId(album.getId());
						Bundle params = new Bundle();
						params.putString("q", q);
						Session session = Session.getActiveSession();
						r = new Request(session, "fql", params, HttpMethod.GET);
						response = r.executeAndWait();
						go = response.getGraphObject();
						if(go != null){
				    		JSONArray data = (JSONArray)go.getProperty("data");
				    		// A URL is taken only when exactly one row comes back; zero rows leave
				    		// uri null.
				    		if(data.length() == 1){
				    			pic = data.getJSONObject(0).getString("src");
			    				String newpic = fbLibrary.changeHttps2Http(pic);
			    				uri = new URI(newpic);							
				    		}
				    	}
    				}

    			}
    		}
    		
    		// response here is whichever request ran last: the picture request or the FQL
    		// fallback.
    		if(uri != null){
    			bitmap = ImageTool.getRemoteImage(uri, album.getImageFullName(), iconSize, app);
			}else if(dbalbum.getPhotoCount() == 0 
					&& response != null
					&& response.getError() != null
					&& response.getError().getErrorCode() == 100
					&& response.getError().getErrorMessage().contains(fbConst.Facebook_Unsupported_Request)){
				ex = new UnsupportedRequestException("", null);
			}else{
    			// Any other miss records the request, the response, the album id, the stored photo
    			// count and the picture value.
    			String msg = fbLibrary.getMessage(r, response);
    			msg += ",albumId=" + album.getId();
    			if(dbalbum != null){
    				msg += ",getPhotoCount=" + dbalbum.getPhotoCount();
    			}
    			
    			msg += ",picture=" + pic;
    			ex = new RequestAlbumCoverPhotoException(msg, null);
    		}      		
    		
    	//網路錯誤不回報
    	}catch(HttpHostConnectException ex2){
    		ex = null;
    	}catch(SocketException ex2){
    		ex = null;
    	}catch(ConnectTimeoutException ex2){
    		ex = null;
    	}catch(UnknownHostException ex2){
    		ex = null;
    	}catch(IOException ex2){
    		ex = null;
    	}catch(Exception ex2){
			String msg = fbLibrary.getMessage(r, response);
			msg += ",albumId=" + album.getId();
			if(dbalbum != null){
				msg += ",getPhotoCount=" + dbalbum.getPhotoCount();
			}
			
			msg += ",picture=" + pic;
			ex = new RequestAlbumCoverPhotoException(msg, ex2);
    	}

   
    	try{
	    	if(handler != null){
	    		Message msg = null;
	    		ImageResult result = new ImageResult(bitmap, this, tag, ex);
	    		// An interrupted thread sends code 3 with no result object, so the bitmap is
	    		// discarded.
	    		if(!this.isInterrupted()){
	    			//0:成功, 2:錯誤
	    			int action = result.getException() == null ? 0 : 2;
	    			msg = handler.obtainMessage(action, result);
	    		}else{
	    			//3:取消
	    			msg = handler.obtainMessage(3, null);
	    		}
	        	handler.sendMessage(msg);
			} 
    	}catch(Exception ex2){
        	// Failures while posting are handed to ignoreException and are not rethrown.
        	exceptionTool.ignoreException(app, new DebugRequestAlbumCoverPhotoException(ex2), null, false);
    	}
    	
	}    
    
    /**
     * Builds a GET on the album's image URL path, limited to the "picture" field, using the active
     * session.
     */
    private Request requestAlbumCoverPhoto(){
		Session session = Session.getActiveSession();
		Bundle params = new Bundle();
		params.putString("fields", "picture");
		return new Request(session, album.getImageUrl(), params, HttpMethod.GET);             	
    }    

	/**
	 * The message is kept in its own field because super() is given none; getMessage returns that
	 * field.
	 */
	public class RequestAlbumCoverPhotoException extends Exception {
		private static final long serialVersionUID = -6046101883483180493L;

		private String message = "";

		public String getMessage(){
			return this.message;
		}
		public RequestAlbumCoverPhotoException(String message) {
			super();
			this.message = message;	
		}
		public RequestAlbumCoverPhotoException(String message, Throwable e) {
			super();
			this.message = message;	
			initCause(e);
		}
	}

}
