package com.dormevio.zhiyue.server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in server routes the push messages need: the push ids the devices commit (each commit kept
 * in "tokens", with the device's user and the push service's type), and the article a push names
 * by its number (aid N is the server's article aN).
 */
class PushRoutes {

	static void register(final StubServer server) {
		server.route("/push/token", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				Map<String, Object> token = new LinkedHashMap<String, Object>();
				token.put("userId", server.me(request).get("userId"));
				token.put("token", request.param("token"));
				token.put("type", request.param("type"));
				server.list("tokens").add(token);
				return StubServer.message(0, null);
			}
		});
		server.route("/article/get", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				Map<String, Object> article = server.find("articles", "id", "a" + request.param("articleId"));
				if (article == null) {
					throw new IllegalArgumentException("no article " + request.param("articleId"));
				}
				return FeedRoutes.article(server, article, server.me(request));
			}
		});
	}
}
