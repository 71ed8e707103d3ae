package com.dormevio.zhiyue.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server routes of the service catalogue: its categories and services, each user's liked
 * services, and the reported taps (a service's count of calls is its "sp" taps), answered from the
 * server's state.
 */
class SpRoutes {
	static final int PAGE_SIZE = 5;

	static void register(final StubServer server) {
		server.route("/sp/cats", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				Map<String, Object> cats = new LinkedHashMap<String, Object>();
				cats.put("cate", server.list("spCats"));
				return cats;
			}
		});
		server.route("/sp/items", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				List<Object> items = new ArrayList<Object>();
				for (Map<String, Object> item : server.list("spItems")) {
					if (item.get("catId").equals(request.param("catId"))) {
						items.add(item(server, item));
					}
				}
				return StubServer.page(items, request.param("next"), PAGE_SIZE);
			}
		});
		server.route("/sp/liked", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				List<Object> items = new ArrayList<Object>();
				for (Object id : likes(server, request)) {
					items.add(item(server, server.find("spItems", "id", id)));
				}
				return StubServer.page(items, request.param("next"), PAGE_SIZE);
			}
		});
		server.route("/sp/status", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				List<Object> likes = likes(server, request);
				Map<String, Object> status = new LinkedHashMap<String, Object>();
				for (String id : request.param("ids").split(",")) {
					status.put(id, likes.contains(id) ? "1" : "0");
				}
				return status;
			}
		});
		server.route("/sp/like", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				return like(server, request, true);
			}
		});
		server.route("/sp/unlike", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				return like(server, request, false);
			}
		});
		server.route("/stat/click", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				Map<String, Object> click = new LinkedHashMap<String, Object>();
				for (String name : Arrays.asList("type", "num", "articleId", "imageId")) {
					click.put(name, request.param(name));
				}
				click.put("userId", server.me(request).get("userId"));
				server.list("clicks").add(click);
				return StubServer.message(0, null);
			}
		});
	}

	/**
	 * A service with its count of calls.
	 */
	static Map<String, Object> item(StubServer server, Map<String, Object> item) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>(item);
		int times = 0;
		for (Map<String, Object> click : server.list("clicks")) {
			times += "sp".equals(click.get("type")) && item.get("id").equals(click.get("articleId")) ? 1 : 0;
		}
		answer.put("times", times);
		return answer;
	}

	static List<Object> likes(StubServer server, StubServer.Request request) {
		return server.userIds(request, "spLikes");
	}

	static Map<String, Object> like(StubServer server, StubServer.Request request, boolean like) {
		return server.like(request, "spLikes", "spItems", "id", "服务不存在", like);
	}
}
