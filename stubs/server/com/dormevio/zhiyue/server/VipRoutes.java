package com.dormevio.zhiyue.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server routes of the account centre: a user's name, avatar and description, the
 * messages a user gets (comments among them, which can be answered), a user's comments, and the
 * users a user blocks (page by page), answered from the server's state.
 */
class VipRoutes {
	static final int PAGE_SIZE = 10;
	/** The type of a message that tells of a comment; the message centre's second list. */
	static final int COMMENT = 3;

	static void register(final StubServer server) {
		server.route("/user/name", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				Map<String, Object> me = server.me(request);
				String name = request.param("name");
				Map<String, Object> owner = name == null ? null : server.find("users", "name", name.trim());
				String error = isAnonymous(me) ? "请先登录" : name == null || name.trim().length() == 0 ? "昵称不能为空"
						: owner != null && owner != me ? "昵称已被使用" : null;
				if (error == null) {
					me.put("name", name.trim());
				}
				Map<String, Object> answer = new LinkedHashMap<String, Object>();
				answer.put("result", error == null ? 0 : 1);
				answer.put("message", error);
				return answer;
			}
		});
		server.route("/user/desc", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				Map<String, Object> me = server.me(request);
				if (isAnonymous(me)) {
					return StubServer.message(1, "请先登录");
				}
				me.put("desc", request.param("desc") == null ? "" : request.param("desc"));
				return StubServer.message(0, null);
			}
		});
		server.route("/user/avatar", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				Map<String, Object> me = server.me(request);
				String imageId = request.param("imageId");
				if (isAnonymous(me)) {
					return StubServer.message(1, "请先登录");
				}
				if (imageId == null || !server.map("images").containsKey(imageId)) {
					return StubServer.message(1, "图片不存在");
				}
				me.put("avatar", imageId);
				return StubServer.message(0, null);
			}
		});
		server.route("/user/messages", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				Map<String, Object> me = server.me(request);
				int type = Integer.parseInt(request.param("type"));
				List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> message : server.list("messages")) {
					if (message.get("userId").equals(me.get("userId"))
							&& (type == -1 || type == ((Number) message.get("type")).intValue())
							&& !blocks(me).contains(message.get("fromId"))) {
						items.add(message);
					}
				}
				// Reading the first page of a list clears its unread count.
				if (request.param("next") == null) {
					Map<String, Object> unread = StubServer.unread(me);
					unread.put("comments", 0);
					if (type == -1) {
						unread.put("messages", 0);
						unread.put("msg", 0);
					}
				}
				return StubServer.page(newestFirst(items, "time"), request.param("next"), PAGE_SIZE);
			}
		});
		server.route("/comment/reply", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				Map<String, Object> me = server.me(request);
				Map<String, Object> comment = server.find("comments", "id", request.param("commentId"));
				String text = request.param("text");
				if (isAnonymous(me)) {
					return StubServer.message(1, "请先登录");
				}
				if (comment == null || !comment.get("articleId").equals(request.param("articleId"))) {
					return StubServer.message(1, "评论不存在");
				}
				if (text == null || text.trim().length() == 0) {
					return StubServer.message(1, "回复不能为空");
				}
				Map<String, Object> reply = new LinkedHashMap<String, Object>();
				reply.put("id", "m" + (server.list("comments").size() + 1));
				reply.put("articleId", comment.get("articleId"));
				reply.put("userId", me.get("userId"));
				reply.put("userName", me.get("name"));
				reply.put("text", text);
				reply.put("time", System.currentTimeMillis() / 1000);
				reply.put("replyTo", comment.get("id"));
				server.list("comments").add(reply);
				if (!StubServer.strings(me, "commented").contains(comment.get("articleId"))) {
					StubServer.strings(me, "commented").add(comment.get("articleId"));
				}
				Map<String, Object> author = server.find("users", "userId", comment.get("userId"));
				if (author != null && author != me && !blocks(author).contains(me.get("userId"))) {
					Map<String, Object> message = new LinkedHashMap<String, Object>();
					message.put("id", "g" + (server.list("messages").size() + 1));
					message.put("userId", author.get("userId"));
					message.put("type", COMMENT);
					message.put("fromId", me.get("userId"));
					message.put("fromName", me.get("name"));
					message.put("avatar", me.get("avatar"));
					message.put("text", text);
					message.put("articleId", comment.get("articleId"));
					message.put("title", server.find("articles", "id", comment.get("articleId")).get("title"));
					message.put("commentId", reply.get("id"));
					message.put("time", reply.get("time"));
					server.list("messages").add(message);
					Map<String, Object> unread = StubServer.unread(author);
					unread.put("comments", (unread.containsKey("comments") ? ((Number) unread.get("comments")).intValue() : 0) + 1);
				}
				return StubServer.message(0, null);
			}
		});
		server.route("/user/comments", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> comment : server.list("comments")) {
					if (comment.get("userId").equals(request.param("userId"))) {
						Map<String, Object> item = new LinkedHashMap<String, Object>();
						item.put("commentId", comment.get("id"));
						item.put("articleId", comment.get("articleId"));
						item.put("title", server.find("articles", "id", comment.get("articleId")).get("title"));
						item.put("userName", comment.get("userName"));
						item.put("text", comment.get("text"));
						item.put("time", comment.get("time"));
						items.add(item);
					}
				}
				return StubServer.page(newestFirst(items, "time"), request.param("next"), PAGE_SIZE);
			}
		});
		server.route("/user/block", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				return block(server, request, true);
			}
		});
		server.route("/user/unblock", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				return block(server, request, false);
			}
		});
		server.route("/user/blocks", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
				for (Object id : blocks(server.me(request))) {
					Map<String, Object> blocked = server.find("users", "userId", id);
					Map<String, Object> user = new LinkedHashMap<String, Object>();
					user.put("userId", id);
					user.put("name", blocked.get("name"));
					user.put("avatar", blocked.get("avatar"));
					users.add(user);
				}
				return StubServer.page(users, request.param("next"), PAGE_SIZE);
			}
		});
	}

	static boolean isAnonymous(Map<String, Object> user) {
		return ((Number) user.get("anonymous")).intValue() == 1;
	}

	/**
	 * The ids of the users this user blocks, made on first use.
	 */
	@SuppressWarnings("unchecked")
	static List<Object> blocks(Map<String, Object> user) {
		if (!user.containsKey("blocks")) {
			user.put("blocks", new ArrayList<Object>());
		}
		return (List<Object>) user.get("blocks");
	}

	static List<Map<String, Object>> newestFirst(List<Map<String, Object>> items, final String field) {
		List<Map<String, Object>> sorted = new ArrayList<Map<String, Object>>(items);
		Collections.sort(sorted, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Long.valueOf(((Number) b.get(field)).longValue()).compareTo(((Number) a.get(field)).longValue());
			}
		});
		return sorted;
	}

	static Map<String, Object> block(StubServer server, StubServer.Request request, boolean block) {
		Map<String, Object> me = server.me(request);
		String id = request.param("id");
		if (isAnonymous(me)) {
			return StubServer.message(1, "请先登录");
		}
		if (server.find("users", "userId", id) == null || id.equals(me.get("userId"))) {
			return StubServer.message(1, "用户不存在");
		}
		blocks(me).remove(id);
		if (block) {
			blocks(me).add(id);
		}
		return StubServer.message(0, null);
	}
}
