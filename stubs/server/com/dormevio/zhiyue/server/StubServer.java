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
import java.util.HashMap;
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
		PortalRoutes.register(this);
	}

	/**
	 * Starts the server once, or resets the running one to data.json.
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
			Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
			params.putAll(parse(new String(readAll(exchange.getRequestBody()), "UTF-8")));
			Object answer;
			synchronized (this) {
				answer = route.answer(new Request(path, params));
			}
			if (answer instanceof byte[]) {
				body = (byte[]) answer;
				type = "image/png";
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
