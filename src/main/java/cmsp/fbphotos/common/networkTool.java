/*
 * Static network helpers: a connectivity check, a reachability probe for the Graph host and shared
 * HTTP client parameters. isNetworkAvailable asks ConnectivityManager about the active network.
 * canConnectFacebook opens a TCP socket to graph.facebook.com port 80 with a 15-second limit,
 * returning false and logging on any failure. getHttpParameters builds one BasicHttpParams on
 * first use and returns that same object to every caller afterwards.
 */
package cmsp.fbphotos.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cmsp.fbphotos.common.exception.ConnectFacebookException;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 
 * <br>
 * 類別說明:網路工具類別
 * <br>
 */
public class networkTool {
	/*網路請求連接Timeout設定*/
	final static int connect_Timeout = 1000 * 30;
	/*網路請求Socket Timeout設定*/
	final static int socket_Timeout = 1000 * 60 * 2;
	
	/**
	 * Null until the first getHttpParameters call; after that it is shared by all callers, so a
	 * change made by one caller affects the others.
	 */
	private static HttpParams httpParameters = null; 

	/**
	 * 網路是否可使用
	 * @return 
	 */
	public static boolean isNetworkAvailable(CommonApplication app) {
		boolean ret = false;
        ConnectivityManager connectivityManage = (ConnectivityManager) app
		.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without a connectivity service the device is reported as offline.
		if (connectivityManage == null)
			return false;

		NetworkInfo info = connectivityManage.getActiveNetworkInfo();
		// No active network, for example airplane mode, also reports offline.
		if (info == null)
			return false;

		// Return TRUE
		if (info.isConnectedOrConnecting() && info.isConnected()
				&& info.isAvailable())
			ret = true;
		// True only when the active network is at once connecting-or-connected, connected and
		// available.
		return ret;
	}

	public static boolean canConnectFacebook(CommonApplication app) {
		boolean connected = false;
		
		try {
			// The DNS lookup can throw; the catch below turns that into a false result.
			InetAddress host = InetAddress.getByName("graph.facebook.com");
			SocketAddress sockaddr = new InetSocketAddress(host, 80);
			Socket sock = new Socket();
			int timeoutMs = 15000;
			// Blocks for up to 15000 ms; a timeout throws, so connected stays false.
			sock.connect(sockaddr, timeoutMs);
			connected = sock.isConnected();
			if (connected) {
				sock.close();
			}
		} catch (Exception e) {
			// Any failure, including DNS, refused connection or timeout, is logged without extra
			// info, and false is returned.
			exceptionTool.ignoreException(app, new ConnectFacebookException(e), null, false);
		}
		return connected;
	}

	/**
	 * 網路請求時必要的設定
	 * @return
	 */
    protected static HttpParams getHttpParameters() {
	   
	   if (httpParameters == null)
	   {
		   httpParameters = new BasicHttpParams();
		   // connect_Timeout is 1000 * 30 = 30000 ms.
		   HttpConnectionParams.setConnectionTimeout(httpParameters, connect_Timeout);
		   // socket_Timeout is 1000 * 60 * 2 = 120000 ms, the longest the client waits between
		   // received data.
		   HttpConnectionParams.setSoTimeout(httpParameters, socket_Timeout);
		   // Reuses 30000 ms as the wait for a free connection from the connection manager.
		   ConnManagerParams.setTimeout(httpParameters, connect_Timeout);
	   }
	      
	   return httpParameters;
    }


}
