package com.dormevio.zhiyue.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server routes of the community: its posts by kind (all, the viewer's, a user's; those of
 * users the viewer blocks are not shown) with their writers, the likes of posts and the news they
 * make for the writer; the shares to the social sites the viewer bound, and the pages shares link
 * to; answered from the server's state.
 */
class CommunityRoutes {
	static final int PAGE_SIZE = 10;

	static void register(final StubServer server) {
		server.route("/contrib/list", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				Map<String, Object> me = server.me(request);
				String type = request.param("type");
				Object writer = "MINE".equals(type) ? me.get("userId") : request.param("userId");
				List<Map<String, Object>> contribs = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> contrib : server.list("contribs")) {
					if (("ALL".equals(type) || contrib.get("creator").equals(writer))
							&& !VipRoutes.blocks(me).contains(contrib.get("creator"))) {
						contribs.add(contrib(contrib, me));
					}
				}
				Map<String, Object> page = StubServer.page(VipRoutes.newestFirst(contribs, "createTime"),
						request.param("next"), PAGE_SIZE);
				Map<String, Object> creators = new LinkedHashMap<String, Object>();
				for (Object contrib : (List<?>) page.get("items")) {
					Map<String, Object> user = server.find("users", "userId", ((Map<?, ?>) contrib).get("creator"));
					Map<String, Object> creator = new LinkedHashMap<String, Object>();
					creator.put("name", user.get("name"));
					creator.put("avatar", user.get("avatar"));
					creator.put("blocked", 0);
					creators.put((String) user.get("userId"), creator);
				}
				page.put("contribs", page.remove("items"));
				page.put("createrMap", creators);
				page.put("counts", FeedRoutes.counts(StubServer.unread(me), "comment", "reply", "star"));
				return page;
			}
		});
		server.route("/contrib/like", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				return like(server, request, true);
			}
		});
		server.route("/contrib/unlike", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				return like(server, request, false);
			}
		});
		server.route("/contrib/messages", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				Map<String, Object> me = server.me(request);
				List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> message : server.list("contribMessages")) {
					if (message.get("userId").equals(me.get("userId"))) {
						items.add(message);
					}
				}
				// Reading the first page marks the news on the user's posts read.
				if (request.param("next") == null) {
					StubServer.unread(me).put("star", 0);
				}
				return StubServer.page(VipRoutes.newestFirst(items, "time"), request.param("next"), PAGE_SIZE);
			}
		});
		server.route("/share/sns", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				Map<String, Object> me = server.me(request);
				if (VipRoutes.isAnonymous(me)) {
					return StubServer.message(1, "请先登录");
				}
				for (String site : request.param("targets").split(",")) {
					if (!bound(server, me, site)) {
						return StubServer.message(1, "未绑定" + server.find("sites", "id", site).get("name"));
					}
				}
				Map<String, Object> share = new LinkedHashMap<String, Object>();
				share.put("userId", me.get("userId"));
				share.put("articleId", request.param("articleId"));
				share.put("targets", request.param("targets"));
				share.put("text", request.param("text"));
				share.put("imageId", request.param("imageId"));
				server.list("shares").add(share);
				return StubServer.message(0, null);
			}
		});
		server.route("/share/page", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				Map<String, Object> item = request.param("articleId") != null
						? server.find("articles", "id", request.param("articleId"))
						: server.find("apps", "id", request.param("appId"));
				return StubServer.html("<html><body><h1>" + (item.containsKey("title") ? item.get("title")
						: item.get("name")) + "</h1>" + (item.containsKey("content") ? item.get("content")
						: item.get("desc")) + "</body></html>");
			}
		});
	}

	/**
	 * A post as the viewer sees it: its likes and whether the viewer likes it.
	 */
	static Map<String, Object> contrib(Map<String, Object> contrib, Map<String, Object> viewer) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>(contrib);
		Map<String, Object> stat = new LinkedHashMap<String, Object>();
		stat.put("likes", likers(contrib).size());
		answer.put("stat", stat);
		answer.put("like", likers(contrib).contains(viewer.get("userId")) ? 1 : 0);
		return answer;
	}

	/**
	 * The ids of the users who like the post, made on first use.
	 */
	@SuppressWarnings("unchecked")
	static List<Object> likers(Map<String, Object> contrib) {
		if (!contrib.containsKey("likers")) {
			contrib.put("likers", new ArrayList<Object>());
		}
		return (List<Object>) contrib.get("likers");
	}

	/**
	 * A like tells the writer (unless they block the liker), as news on their posts.
	 */
	static Map<String, Object> like(StubServer server, StubServer.Request request, boolean like) {
		Map<String, Object> me = server.me(request);
		Map<String, Object> contrib = server.find("contribs", "id", request.param("id"));
		if (VipRoutes.isAnonymous(me)) {
			return StubServer.message(1, "请先登录");
		}
		if (contrib == null) {
			return StubServer.message(1, "发言不存在");
		}
		likers(contrib).remove(me.get("userId"));
		if (!like) {
			return StubServer.message(0, null);
		}
		likers(contrib).add(me.get("userId"));
		Map<String, Object> writer = server.find("users", "userId", contrib.get("creator"));
		if (writer != me && !VipRoutes.blocks(writer).contains(me.get("userId"))) {
			Map<String, Object> message = new LinkedHashMap<String, Object>();
			message.put("userId", writer.get("userId"));
			message.put("fromId", me.get("userId"));
			message.put("fromName", me.get("name"));
			message.put("text", " 赞了你的发言：" + contrib.get("text"));
			message.put("time", System.currentTimeMillis() / 1000);
			server.list("contribMessages").add(message);
			Map<String, Object> unread = StubServer.unread(writer);
			unread.put("star", (unread.containsKey("star") ? ((Number) unread.get("star")).intValue() : 0) + 1);
		}
		return StubServer.message(0, null);
	}

	static boolean bound(StubServer server, Map<String, Object> user, String site) {
		for (Map<String, Object> account : server.list("siteAccounts")) {
			if (site.equals(account.get("site")) && user.get("userId").equals(account.get("userId"))) {
				return true;
			}
		}
		return false;
	}
}
