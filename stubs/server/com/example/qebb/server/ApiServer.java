// Stand-in for the app's API server (which can't be had): the HTTP server and its routing.
package com.example.qebb.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The stand-in for the app's API server: a small HTTP server on 127.0.0.1 with all its state
 * in memory ({@link #store}) and the data the app never creates read from
 * stubs/server/seed.json.
 * <p>
 * Use: {@code ApiServer s = ApiServer.start();} (a free port), point the app at
 * {@link #url()} (e.g. the system property read by BaseApplication), {@code s.stop()} at the
 * end. {@code main} runs one alone: {@code java ... com.example.qebb.server.ApiServer [port]}.
 * <p>
 * Routing: {@link #route(String, Route)} maps a path to a {@link Route}. Paths are normalised
 * ({@link #normalise}): repeated slashes collapse and the leading "/" goes, so the app's
 * "http://host//UserOauth/authorize?" and "http://host/UserOauth/authorize?" both reach
 * "UserOauth/authorize"; case counts. A route returns a Map, List or bean (written as JSON,
 * UTF-8) or a {@link Served} (written as it is). A path with no route is served from
 * {@link Store#files} (uploads, seed files) when it is there; otherwise HTTP 404 with
 * {"code":"404","message":"no route"}. A route that throws answers HTTP 500 with
 * {"code":"500","message":...}.
 * <p>
 * Routes live in one class per area, each with {@code static void register(ApiServer s)},
 * called from the constructor below: AccountRoutes (sign-in, start-up, invites), ChoiceRoutes
 * (精选, notes, likes, comments), PublishRoutes (publishing, places, search), PlaceRoutes
 * (发现: places, articles, offers), EventRoutes (events), CentreRoutes (the user centre,
 * messages) and SettingsRoutes (settings); each class comment lists its paths. Helpers they
 * share are in {@link Replies}. A new area class adds one line there.
 * <p>
 * Requests are handled one at a time, each while holding the store's lock.
 */
public class ApiServer {
	public final Store store;
	private final HttpServer http;
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

	public ApiServer(int port) throws IOException {
		store = new Store(Store.loadSeed());
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		// area route classes
		AccountRoutes.register(this);
		ChoiceRoutes.register(this);
		PublishRoutes.register(this);
		PlaceRoutes.register(this);
		EventRoutes.register(this);
		CentreRoutes.register(this);
		SettingsRoutes.register(this);
	}

	/** Starts a server on a free port of 127.0.0.1. */
	public static ApiServer start() {
		return start(0);
	}

	/** Starts a server on the given port of 127.0.0.1 (0 = a free one). */
	public static ApiServer start(int port) {
		try {
			ApiServer s = new ApiServer(port);
			s.http.start();
			return s;
		} catch (IOException e) {
			throw new IllegalStateException("cannot start the stand-in server", e);
		}
	}

	/** "http://127.0.0.1:&lt;port&gt;/". */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** Registers a route; path is normalised like the requests' paths. */
	public void route(String path, Route r) {
		routes.put(normalise(path), r);
	}

	/** Collapses repeated slashes and strips the leading and trailing "/". */
	public static String normalise(String path) {
		if (path == null) return "";
		String p = path.replaceAll("/{2,}", "/");
		while (p.startsWith("/")) p = p.substring(1);
		while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
		return p;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			byte[] body = readAll(ex.getRequestBody());
			// the raw request target: java.net.URI reads "//UserOauth/x" as a host name
			String target = ex.getRequestURI().toString();
			if (target.startsWith("http://") || target.startsWith("https://")) {
				int slash = target.indexOf('/', target.indexOf("//") + 2);
				target = slash < 0 ? "/" : target.substring(slash);
			}
			int q = target.indexOf('?');
			String rawQuery = q < 0 ? null : target.substring(q + 1);
			String path = normalise(q < 0 ? target : target.substring(0, q));
			String decodedPath = normalise(URLDecoder.decode(path.replace("+", "%2B"), "UTF-8"));
			Object result;
			int status = 200;
			synchronized (store) {
				Req req = new Req(this, ex.getRequestMethod(), decodedPath, rawQuery,
						ex.getRequestHeaders().getFirst("Content-Type"), body);
				Route r = routes.get(decodedPath);
				if (r == null) r = routes.get(path);
				if (r != null) {
					try {
						result = r.handle(req);
					} catch (Exception e) {
						e.printStackTrace();
						status = 500;
						result = Req.err("500", String.valueOf(e));
					}
				} else if (store.files.containsKey(decodedPath)) {
					result = store.files.get(decodedPath);
				} else {
					status = 404;
					result = Req.err("404", "no route");
				}
			}
			if (result instanceof Served) {
				Served s = (Served) result;
				send(ex, s.status, s.contentType, s.data);
			} else {
				send(ex, status, "application/json; charset=utf-8",
						gson.toJson(result).getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// no kept-alive connections: a server started again on the same port finds no stale ones
		ex.getResponseHeaders().set("Connection", "close");
		boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
		ex.sendResponseHeaders(status, head ? -1 : (data.length == 0 ? -1 : data.length));
		if (!head && data.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(data);
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** Runs one server alone: args[0] = port (default 8080). */
	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		ApiServer s = start(port);
		System.out.println("stand-in API server at " + s.url());
	}
}
