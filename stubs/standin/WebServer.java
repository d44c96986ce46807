// Stand-in for the web servers the app reaches over HTTP(S): Facebook's pictures, the maker's update and log servers.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WebServer {
	private static boolean started;

	/** Starts (once) the HTTP server on port 80 and the HTTPS server on 443 of the address stubs/hosts gives the hosts, dispatching by Host. */
	public static synchronized void start() {
		if (started) return;
		try {
			// Robolectric loads this class once per sandbox: the servers are made once per JVM and answer through the latest one.
			HttpServer[] servers = (HttpServer[]) System.getProperties().get("standin.WebServer");
			if (servers == null) {
				java.net.InetAddress here = java.net.InetAddress.getByName("graph.facebook.com");
				HttpsServer https = HttpsServer.create(new InetSocketAddress(here, 443), 0);
				https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
				servers = new HttpServer[] { HttpServer.create(new InetSocketAddress(here, 80), 0), https };
				for (HttpServer server : servers) server.start();
				System.getProperties().put("standin.WebServer", servers);
			} else {
				for (HttpServer server : servers) server.removeContext("/");
			}
			for (HttpServer server : servers) server.createContext("/", WebServer::handle);
			started = true;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static SSLContext sslContext() throws Exception {
		KeyStore keyStore = KeyStore.getInstance("JKS");
		try (InputStream in = Files.newInputStream(new File("stubs/server/keystore.jks").toPath())) {
			keyStore.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, "changeit".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		return context;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "").toLowerCase();
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		if (host.equals("updates.example")) {
			body = path.startsWith("/fbPhotos/downloads/") ? read(new File(System.getProperty("updates.dir", "stubs/updates"), path.substring("/fbPhotos/downloads/".length()))) : null;
		} else if (host.equals("logs.example")) {
			body = path.equals("/app/ReceiveException.ashx") || path.equals("/app/ReceiveActive.ashx") ? receiveLog(exchange) : null;
		} else if (host.equals("photos-support.example") || host.equals("support.appvendor.example") || host.equals("support.photos.example")) {
			body = read(new File("stubs/support", path));
		} else {
			body = GraphServer.get().file(host, path);
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}

	private static byte[] read(File file) throws IOException {
		return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
	}

	/** Keeps a log that LogFile posts (form fields filename and context) as the file logs.dir/filename; answers "success". */
	private static byte[] receiveLog(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII).split("&")) {
			int i = field.indexOf('=');
			form.put(URLDecoder.decode(field.substring(0, i), "UTF-8"), URLDecoder.decode(field.substring(i + 1), "UTF-8"));
		}
		File dir = new File(System.getProperty("logs.dir", "target/logs"));
		dir.mkdirs();
		Files.write(new File(dir, form.get("filename")).toPath(), form.get("context").getBytes(StandardCharsets.UTF_8));
		return "success".getBytes(StandardCharsets.UTF_8);
	}
}
