package com.dormevio.zhiyue.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server routes of an app's startup, its users, clips, feeds, articles, likes, follows and
 * statistics, answered from the server's state.
 */
class FeedRoutes {
	static final int PAGE_SIZE = 5;

	static void register(final StubServer server) {
		server.route("/app/build", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				return server.app(request).get("build");
			}
		});
		server.route("/app/startup", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				Map<String, Object> app = server.app(request);
				Map<String, Object> resource = new LinkedHashMap<String, Object>();
				resource.put("naviTitleImg", app.get("naviTitleImg"));
				resource.put("splash", app.get("splash"));
				resource.put("splashTime", app.get("splashTime"));
				resource.put("hl", headlines(server, app, server.me(request)));
				Map<String, Object> startup = new LinkedHashMap<String, Object>();
				startup.put("result", 0);
				startup.put("resource", resource);
				return startup;
			}
		});
		server.route("/app/counts", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				Map<String, Object> time = new HashMap<String, Object>();
				for (Map<String, Object> article : server.list("articles")) {
					Object old = time.get(article.get("clipId"));
					long updated = ((Number) article.get("updateTime")).longValue();
					if (old == null || Long.parseLong((String) old) < updated) {
						time.put((String) article.get("clipId"), "" + updated);
					}
				}
				Map<String, Object> unread = StubServer.unread(server.me(request));
				Map<String, Object> counts = new LinkedHashMap<String, Object>();
				counts.put("contrib", counts(unread, "comment", "reply", "star"));
				counts.put("user", counts(unread, "comments", "messages", "msg"));
				counts.put("tasks", unread.containsKey("tasks") ? unread.get("tasks") : new HashMap<String, Object>());
				counts.put("time", time);
				counts.put("mp", counts(unread, "time"));
				return counts;
			}
		});
		server.route("/user/me", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				Map<String, Object> me = user(server.me(request), server.me(request));
				List<Object> navi = new ArrayList<Object>();
				for (Object clipId : StubServer.strings(server.app(request), "navi")) {
					navi.add(clip(server, (String) clipId, server.me(request)));
				}
				me.put("navi", navi);
				me.put("vendors", AccountRoutes.vendors(server, server.me(request)));
				return me;
			}
		});
		server.route("/user/info", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				return user(server.find("users", "userId", request.param("userId")), server.me(request));
			}
		});
		server.route("/user/feeds", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				Map<String, Object> me = server.me(request);
				List<Object> items = new ArrayList<Object>();
				long lastUpdate = 0;
				for (Map<String, Object> article : newestFirst(server.list("articles"))) {
					if (StubServer.strings(me, "followClips").contains(article.get("clipId"))) {
						Map<String, Object> item = new LinkedHashMap<String, Object>();
						item.put("clipId", article.get("clipId"));
						item.put("article", article(server, article, me));
						items.add(item);
						lastUpdate = Math.max(lastUpdate, ((Number) article.get("updateTime")).longValue());
					}
				}
				Map<String, Object> page = StubServer.page(items, request.param("next"), PAGE_SIZE);
				page.put("columns", 1);
				page.put("headlines", headlines(server, server.app(request), me));
				page.put("lastUpdate", lastUpdate);
				return page;
			}
		});
		server.route("/user/liked", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				return articles(server, request, "likes");
			}
		});
		server.route("/user/commented", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				return articles(server, request, "commented");
			}
		});
		server.route("/user/follows", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				Map<String, Object> user = server.find("users", "userId", request.param("userId"));
				Map<String, Object> me = server.me(request);
				List<Object> follows = new ArrayList<Object>();
				for (Object clipId : StubServer.strings(user, "followClips")) {
					Map<String, Object> clip = server.find("clips", "id", clipId);
					Map<String, Object> follow = new LinkedHashMap<String, Object>();
					follow.put("name", clip.get("name"));
					follow.put("itemId", clipId);
					follow.put("following", StubServer.strings(me, "followClips").contains(clipId) ? 1 : 0);
					follow.put("template", "list");
					follows.add(follow);
				}
				return follows;
			}
		});
		server.route("/user/follow", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				return follow(server, request, true);
			}
		});
		server.route("/user/unfollow", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				return follow(server, request, false);
			}
		});
		server.route("/clip/items", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				List<Object> items = new ArrayList<Object>();
				for (Map<String, Object> article : newestFirst(server.list("articles"))) {
					if (article.get("clipId").equals(request.param("clipId"))) {
						items.add(article(server, article, server.me(request)));
					}
				}
				return StubServer.page(items, request.param("next"), PAGE_SIZE);
			}
		});
		server.route("/article/comments", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				List<Object> comments = new ArrayList<Object>();
				for (Map<String, Object> comment : server.list("comments")) {
					if (comment.get("articleId").equals(request.param("articleId"))) {
						comments.add(comment);
					}
				}
				return StubServer.page(comments, request.param("next"), PAGE_SIZE).get("items");
			}
		});
		server.route("/article/like", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				return like(server, request, true);
			}
		});
		server.route("/article/unlike", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				return like(server, request, false);
			}
		});
		server.route("/stat/show", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				server.list("shows").add(new LinkedHashMap<String, Object>(request.params));
				return StubServer.message(0, null);
			}
		});
		server.route("/stat/log", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				server.list("logs").add(new LinkedHashMap<String, Object>(request.params));
				return StubServer.message(0, null);
			}
		});
	}

	/**
	 * The named unread counts, 0 for those not kept.
	 */
	static Map<String, Object> counts(Map<String, Object> unread, String... names) {
		Map<String, Object> counts = new LinkedHashMap<String, Object>();
		for (String name : names) {
			counts.put(name, unread.containsKey(name) ? unread.get(name) : 0);
		}
		return counts;
	}

	static List<Map<String, Object>> newestFirst(List<Map<String, Object>> articles) {
		List<Map<String, Object>> sorted = new ArrayList<Map<String, Object>>(articles);
		Collections.sort(sorted, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Long.valueOf(((Number) b.get("updateTime")).longValue()).compareTo(
						((Number) a.get("updateTime")).longValue());
			}
		});
		return sorted;
	}

	/**
	 * The articles whose ids the request's user (userId, else the device's) has under name.
	 */
	static Map<String, Object> articles(StubServer server, StubServer.Request request, String name) {
		Map<String, Object> user = request.param("userId") == null ? server.me(request)
				: server.find("users", "userId", request.param("userId"));
		List<Object> items = new ArrayList<Object>();
		for (Map<String, Object> article : newestFirst(server.list("articles"))) {
			if (user != null && StubServer.strings(user, name).contains(article.get("id"))) {
				items.add(article(server, article, server.me(request)));
			}
		}
		return StubServer.page(items, request.param("next"), PAGE_SIZE);
	}

	/**
	 * An article as the viewer sees it: its like and comment counts, and whether the viewer likes it.
	 */
	static Map<String, Object> article(StubServer server, Map<String, Object> article, Map<String, Object> viewer) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>(article);
		int likes = 0;
		for (Map<String, Object> user : server.list("users")) {
			likes += StubServer.strings(user, "likes").contains(article.get("id")) ? 1 : 0;
		}
		int comments = 0;
		for (Map<String, Object> comment : server.list("comments")) {
			comments += comment.get("articleId").equals(article.get("id")) ? 1 : 0;
		}
		answer.put("itemId", article.get("id"));
		answer.put("likes", likes);
		answer.put("comments", comments);
		answer.put("liked", StubServer.strings(viewer, "likes").contains(article.get("id")) ? 1 : 0);
		return answer;
	}

	static List<Object> headlines(StubServer server, Map<String, Object> app, Map<String, Object> viewer) {
		List<Object> headlines = new ArrayList<Object>();
		for (Object id : StubServer.strings(app, "hl")) {
			Map<String, Object> article = server.find("articles", "id", id);
			Map<String, Object> headline = new LinkedHashMap<String, Object>();
			headline.put("itemId", id);
			headline.put("imageId", article.get("imageId"));
			headline.put("title", article.get("title"));
			headline.put("article", article(server, article, viewer));
			headlines.add(headline);
		}
		return headlines;
	}

	static Map<String, Object> clip(StubServer server, String clipId, Map<String, Object> viewer) {
		Map<String, Object> clip = new LinkedHashMap<String, Object>(server.find("clips", "id", clipId));
		clip.put("following", StubServer.strings(viewer, "followClips").contains(clipId) ? 1 : 0);
		return clip;
	}

	/**
	 * A user as the viewer sees them (block: the viewer blocks them); the password stays on the
	 * server.
	 */
	static Map<String, Object> user(Map<String, Object> user, Map<String, Object> viewer) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		for (String name : new String[] { "userId", "name", "avatar", "anonymous", "desc", "phone", "role",
				"vip", "blocked", "block", "blockComment" }) {
			if (user.get(name) != null) {
				answer.put(name, user.get(name));
			}
		}
		answer.put("createTime", System.currentTimeMillis() / 1000);
		answer.put("expireSeconds", -1);
		answer.put("following", StubServer.strings(viewer, "followUsers").contains(user.get("userId")) ? 1 : 0);
		answer.put("block", VipRoutes.blocks(viewer).contains(user.get("userId")) ? 1 : 0);
		return answer;
	}

	static Map<String, Object> follow(StubServer server, StubServer.Request request, boolean follow) {
		boolean clip = "0".equals(request.param("type"));
		String id = request.param("id");
		if (server.find(clip ? "clips" : "users", clip ? "id" : "userId", id) == null) {
			return StubServer.message(1, clip ? "栏目不存在" : "用户不存在");
		}
		List<Object> follows = StubServer.strings(server.me(request), clip ? "followClips" : "followUsers");
		follows.remove(id);
		if (follow) {
			follows.add(id);
		}
		return StubServer.message(0, null);
	}

	static Map<String, Object> like(StubServer server, StubServer.Request request, boolean like) {
		String id = request.param("articleId");
		if (server.find("articles", "id", id) == null) {
			return StubServer.message(1, "文章不存在");
		}
		List<Object> likes = StubServer.strings(server.me(request), "likes");
		likes.remove(id);
		if (like) {
			likes.add(0, id);
		}
		return StubServer.message(0, null);
	}
}
