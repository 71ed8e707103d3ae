package com.dormevio.zhiyue.server;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's HTTP server, not the real one: a plain server on a loopback port that
 * answers every request ZhiyueUrl builds from state kept in memory. The state starts from
 * data.json beside this file; each part of the app has its routes class. start() points the app's
 * server setting (the system property zhiyue.server) at it.
 */
public class StubServer {
	private static StubServer server;

	public interface Route {
		/**
		 * The answer: a byte[] is sent as a PNG image, anything else as JSON.
		 */
		Object answer(Request request) throws Exception;
	}

	public static class Request {
		public final String path;
		public final Map<String, String> params;

		Request(String path, Map<String, String> params) {
			this.path = path;
			this.params = params;
		}

		public String param(String name) {
			return params.get(name);
		}
	}

	final ObjectMapper mapper = new ObjectMapper();
	final HttpServer http;
	final Map<String, Route> routes = new HashMap<String, Route>();
	Map<String, Object> data;

	private StubServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		http.start();
	}

	/**
	 * Starts the server once, or resets the running one to data.json and its own routes.
	 */
	public static synchronized StubServer start() throws IOException {
		if (server == null) {
			server = new StubServer();
		}
		server.reset();
		System.setProperty("zhiyue.server", server.getAddress());
		return server;
	}

	public String getAddress() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public synchronized void reset() throws IOException {
		data = mapper.readValue(StubServer.class.getResourceAsStream("data.json"),
				new TypeReference<Map<String, Object>>() {
				});
		PortalRoutes.register(this);
		FeedRoutes.register(this);
		SpRoutes.register(this);
		VipRoutes.register(this);
		ChattingRoutes.register(this);
		CommunityRoutes.register(this);
		AccountRoutes.register(this);
		OrderRoutes.register(this);
		PushRoutes.register(this);
		TougaoRoutes.register(this);
	}

	/**
	 * Routes a path, or with a trailing "/" every path below it.
	 */
	public void route(String path, Route route) {
		routes.put(path, route);
	}

	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> list(String name) {
		return (List<Map<String, Object>>) data.get(name);
	}

	@SuppressWarnings("unchecked")
	public Map<String, Object> map(String name) {
		return (Map<String, Object>) data.get(name);
	}

	/**
	 * The first element of the named list whose field equals value, or null.
	 */
	public Map<String, Object> find(String name, String field, Object value) {
		for (Map<String, Object> item : list(name)) {
			if (String.valueOf(value).equals(String.valueOf(item.get(field)))) {
				return item;
			}
		}
		return null;
	}

	/**
	 * The user of the request's device; a device the server does not know gets a new anonymous
	 * user.
	 */
	public Map<String, Object> me(Request request) {
		return deviceUser(request.param("device"));
	}

	/**
	 * The user of a device, made anonymous on its first request.
	 */
	public Map<String, Object> deviceUser(String device) {
		Map<String, Object> devices = map("devices");
		Object userId = devices.get(device);
		if (userId == null) {
			Map<String, Object> user = new LinkedHashMap<String, Object>();
			userId = "d" + (list("users").size() + 1);
			user.put("userId", userId);
			user.put("name", "游客");
			user.put("anonymous", 1);
			for (String name : new String[] { "followClips", "followUsers", "likes", "commented" }) {
				user.put(name, new ArrayList<Object>());
			}
			list("users").add(user);
			devices.put(device, userId);
		}
		return find("users", "userId", userId);
	}

	/**
	 * The app the request is for.
	 */
	public Map<String, Object> app(Request request) {
		return find("apps", "id", request.param("appId"));
	}

	/**
	 * The user's unread counts by name (comments, messages, msg, comment, reply, star, time of the
	 * last chat, and tasks: a map of task id to count), made on first use.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> unread(Map<String, Object> user) {
		if (!user.containsKey("unread")) {
			user.put("unread", new LinkedHashMap<String, Object>());
		}
		return (Map<String, Object>) user.get("unread");
	}

	/**
	 * The ids the request's user keeps in the map mapName (user id to ids), the latest first; made
	 * on first use.
	 */
	@SuppressWarnings("unchecked")
	public List<Object> userIds(Request request, String mapName) {
		Object userId = me(request).get("userId");
		Map<String, Object> ids = map(mapName);
		if (!ids.containsKey(userId)) {
			ids.put((String) userId, new ArrayList<Object>());
		}
		return (List<Object>) ids.get(userId);
	}

	/**
	 * Puts the request's itemId first among the user's ids in mapName, or takes it out; refused
	 * with the message missing when the list listName has no item whose idField is that id.
	 */
	public Map<String, Object> like(Request request, String mapName, String listName, String idField,
			String missing, boolean like) {
		String id = request.param("itemId");
		if (find(listName, idField, id) == null) {
			return message(1, missing);
		}
		List<Object> likes = userIds(request, mapName);
		likes.remove(id);
		if (like) {
			likes.add(0, id);
		}
		return message(0, null);
	}

	/**
	 * The item's named list; a missing list is an empty one, made on first use.
	 */
	@SuppressWarnings("unchecked")
	public static List<Object> strings(Map<String, Object> item, String name) {
		if (!item.containsKey(name)) {
			item.put(name, new ArrayList<Object>());
		}
		return (List<Object>) item.get(name);
	}

	/**
	 * An ActionMessage: code 0 and no message for success.
	 */
	public static Map<String, Object> message(int code, String message) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("code", code);
		answer.put("message", message);
		return answer;
	}

	/**
	 * The page of items after the cursor next (an offset; null for the first page), with the
	 * cursor of the following page, "-1" when there is none.
	 */
	public static Map<String, Object> page(List<?> items, String next, int size) {
		int from = next == null ? 0 : Integer.parseInt(next);
		int to = Math.min(items.size(), from + size);
		Map<String, Object> page = new LinkedHashMap<String, Object>();
		page.put("items", new ArrayList<Object>(items.subList(Math.min(from, to), to)));
		page.put("next", to < items.size() ? "" + to : "-1");
		return page;
	}

	/**
	 * An answer that is an HTML page, or a redirect to location.
	 */
	public static class Page {
		final String html;
		final String location;

		Page(String html, String location) {
			this.html = html;
			this.location = location;
		}
	}

	public static Page html(String html) {
		return new Page(html, null);
	}

	public static Page redirect(String location) {
		return new Page(null, location);
	}

	void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Route route = routes.get(path);
		if (route == null) {
			route = routes.get(path.substring(0, path.lastIndexOf('/') + 1));
		}
		int status = 200;
		byte[] body;
		String type = "application/json; charset=utf-8";
		try {
			if (route == null) {
				throw new IllegalArgumentException("no route " + path);
			}
			Map<String, String> params = new HashMap<String, String>();
			// The cookies a page of the server was given (a browser's session), then the query and form
			String cookies = exchange.getRequestHeaders().getFirst("Cookie");
			if (cookies != null) {
				params.putAll(parse(cookies.replace("; ", "&")));
			}
			params.putAll(parse(exchange.getRequestURI().getRawQuery()));
			params.putAll(parse(new String(readAll(exchange.getRequestBody()), "UTF-8")));
			Object answer;
			synchronized (this) {
				answer = route.answer(new Request(path, params));
			}
			if (answer instanceof byte[]) {
				body = (byte[]) answer;
				type = "image/png";
			} else if (answer instanceof Page && ((Page) answer).location != null) {
				status = 302;
				exchange.getResponseHeaders().set("Location", ((Page) answer).location);
				body = new byte[0];
			} else if (answer instanceof Page) {
				body = ((Page) answer).html.getBytes("UTF-8");
				type = "text/html; charset=utf-8";
			} else {
				body = mapper.writeValueAsBytes(answer);
			}
		} catch (Exception e) {
			status = route == null ? 404 : 500;
			body = String.valueOf(e).getBytes("UTF-8");
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	static Map<String, String> parse(String form) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (form != null && form.length() > 0) {
			for (String pair : form.split("&")) {
				int i = pair.indexOf('=');
				String key = i < 0 ? pair : pair.substring(0, i);
				String value = i < 0 ? "" : pair.substring(i + 1);
				params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
		}
		return params;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
