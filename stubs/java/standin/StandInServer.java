// Stand-in for the app's two outside servers (the media server and the movie-id service), so the app runs here.
// Listens on 127.0.0.1 only; the app keeps its own host names and reaches it as an HTTP proxy
// (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so it routes on the URI's path and query, whatever the host.
// Data is read from the folder "stubs" (or the system property standin.dir): media/<category>.jpg, movie-ids.properties.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {
	private static final Pattern MEDIA_PATH = Pattern.compile("/Android_3/([^/]+)/([^/]+)\\.jpg");
	private static final Map<String, Pattern> MEDIA_NAMES = new HashMap<String, Pattern>();

	static {
		MEDIA_NAMES.put("header", Pattern.compile("T\\d+_C\\d+"));
		MEDIA_NAMES.put("bigImage", Pattern.compile("T\\d+|T\\d+_C\\d+_S\\d+_I\\d+"));
		MEDIA_NAMES.put("thumbnail", Pattern.compile("T\\d+_C\\d+_S\\d+_I\\d+"));
		MEDIA_NAMES.put("wallpaperThumbnail", Pattern.compile("T\\d+_W\\d+"));
		MEDIA_NAMES.put("wallpaper", Pattern.compile("T\\d+_W\\d+"));
	}

	private static HttpServer server;
	private static ExecutorService executor;

	public static synchronized void start(int port) {
		if (server != null) {
			return;
		}
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		executor = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "standin-server");
				t.setDaemon(true);
				return t;
			}
		});
		server.setExecutor(executor);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		// the server's dispatcher thread inherits daemon status from the thread that starts it
		final HttpServer s = server;
		Thread starter = new Thread(new Runnable() {
			@Override
			public void run() {
				s.start();
			}
		});
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static synchronized void stop() {
		if (server == null) {
			return;
		}
		server.stop(0);
		executor.shutdownNow();
		server = null;
		executor = null;
	}

	private static void serve(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String method = exchange.getRequestMethod();
		int status = 404;
		String type = null;
		byte[] body = new byte[0];
		try {
			if (!"GET".equals(method)) {
				status = 405;
			} else {
				String path = uri.getPath() == null ? "" : uri.getPath();
				Matcher m = MEDIA_PATH.matcher(path);
				if (m.matches()) {
					Pattern names = MEDIA_NAMES.get(m.group(1));
					File file = new File(dataDir(), "media/" + m.group(1) + ".jpg");
					if (names != null && names.matcher(m.group(2)).matches() && file.isFile()) {
						status = 200;
						type = "image/jpeg";
						body = Files.readAllBytes(file.toPath());
					}
				} else if ("/youtube.php".equals(path)) {
					String key = queryParam(uri.getRawQuery(), "id");
					if (key != null) {
						String movieId = movieIds().getProperty(key);
						status = 200;
						type = "text/plain; charset=utf-8";
						body = movieId == null ? new byte[0] : movieId.trim().getBytes(StandardCharsets.UTF_8);
					}
				}
			}
		} catch (IOException e) {
			status = 500;
			type = null;
			body = new byte[0];
		}
		System.out.println("StandInServer: " + method + " " + uri + " " + status);
		if (type != null) {
			exchange.getResponseHeaders().set("Content-Type", type);
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
		exchange.close();
	}

	private static File dataDir() {
		return new File(System.getProperty("standin.dir", "stubs"));
	}

	private static Properties movieIds() throws IOException {
		Properties table = new Properties();
		InputStream in = new FileInputStream(new File(dataDir(), "movie-ids.properties"));
		try {
			table.load(in);
		} finally {
			in.close();
		}
		return table;
	}

	private static String queryParam(String rawQuery, String name) {
		if (rawQuery == null) {
			return null;
		}
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			if (name.equals(key)) {
				try {
					return URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), "UTF-8");
				} catch (java.io.UnsupportedEncodingException e) {
					return null;
				}
			}
		}
		return null;
	}
}
