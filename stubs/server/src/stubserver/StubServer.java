package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the city's backend, which cannot be had here: one small HTTP server on 127.0.0.1 that does the
 * real work from the data files in stubs/server/data and its in-memory state. Each area registers its handlers
 * in {@link #start}. The app's server addresses (resource strings) point at {@link #URL}; the same handlers answer
 * over TLS at {@link #TLS_URL} (key data/tls/stub.p12, its certificate is the app's res/raw/preparator).
 */
public final class StubServer {

	public static final int PORT = 18765;
	public static final String URL = "http://127.0.0.1:" + PORT + "/";
	public static final int TLS_PORT = 18766;
	public static final String TLS_URL = "https://127.0.0.1:" + TLS_PORT + "/";

	private static StubServer running;

	public final HttpServer http;
	public final HttpsServer https;
	public final File data;

	private StubServer(File data) throws IOException {
		this.data = data;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", TLS_PORT), 0);
		try (InputStream in = Files.newInputStream(new File(data, "tls/stub.p12").toPath())) {
			char[] password = "stubserver".toCharArray();
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, password);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, password);
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(kmf.getKeyManagers(), null, null);
			https.setHttpsConfigurator(new HttpsConfigurator(tls));
		} catch (java.security.GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/** Starts the server once per JVM (tests and the start command share it) and returns it. */
	public static synchronized StubServer start() throws IOException {
		if (running == null) {
			StubServer s = new StubServer(findData());
			s.http.createContext("/files/", ex -> s.sendFile(ex, new File(s.data, "files/"
					+ ex.getRequestURI().getPath().substring("/files/".length()))));
			WeatherHandler.register(s);
			ContentExports.register(s);
			DeparturesHandler.register(s);
			SurveysHandler.register(s);
			AccountHandler.register(s);
			BookingHandler.register(s);
			ReportHandler.register(s);
			CityApiHandler.register(s);
			PreparatorHandler.register(s);
			SurveysHandler.register(s);
			MapDataHandler.register(s);
			ParkingHandler.register(s);
			ReservationHandler.register(s);
			RatingHandler.register(s);
			EditorHandler.register(s);
			ResidentCardsHandler.register(s);
			TicketsHandler.register(s);
			MarketplaceHandler.register(s);
			JsonAccountHandler.register(s);
			DetailHandler.register(s);
			s.http.start();
			s.https.start();
			running = s;
		}
		return running;
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("stand-in server at " + URL);
	}

	private static File findData() {
		File f = new File("stubs/server/data");
		return f.isDirectory() ? f : new File(System.getProperty("stubserver.data", "stubs/server/data"));
	}

	// ---- helpers for handlers ----

	public static Map<String, String> query(HttpExchange ex) throws IOException {
		Map<String, String> m = new LinkedHashMap<>();
		parse(ex.getRequestURI().getRawQuery(), m);
		if ("POST".equals(ex.getRequestMethod()) || "PUT".equals(ex.getRequestMethod())) {
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parse(body(ex), m);
			}
		}
		return m;
	}

	private static void parse(String q, Map<String, String> m) {
		if (q == null || q.isEmpty()) return;
		for (String p : q.split("&")) {
			int i = p.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? p : p.substring(0, i), StandardCharsets.UTF_8);
			m.put(k, i < 0 ? "" : URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	public static String body(HttpExchange ex) throws IOException {
		try (InputStream in = ex.getRequestBody()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	public static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	public static void send(HttpExchange ex, int status, String contentType, String body) throws IOException {
		send(ex, status, contentType + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	public void sendFile(HttpExchange ex, File f) throws IOException {
		if (!f.isFile() || !f.getCanonicalPath().startsWith(data.getCanonicalPath())) {
			send(ex, 404, "text/plain", "not found");
			return;
		}
		String type = Files.probeContentType(f.toPath());
		send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f.toPath()));
	}

	/** Registers a handler under a path prefix (plain and TLS). */
	public void handle(String path, HttpHandler h) {
		http.createContext(path, h);
		https.createContext(path, h);
	}
}
