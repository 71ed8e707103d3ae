package com.dormevio.zhiyue.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server routes of the chats, answered from the server's state: a user's chats (with
 * users and of the groups joined, then the groups to join), a chat's messages and sending a text,
 * the groups with their members, joining one and its push switch, and removing a message,
 * clearing or deleting a chat for the user. A chat's task id is the other user's id or the
 * group's; a user's new messages are counted in the unread tasks under it. Removed messages stay
 * in "chats", hidden for the user ("chatHidden"); a deleted chat ("chatDeleted") comes back with
 * its next message.
 */
class ChattingRoutes {

	static void register(final StubServer server) {
		server.route("/chat/tasks", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				Map<String, Object> me = server.me(request);
				Map<String, Map<String, Object>> tasks = new LinkedHashMap<String, Map<String, Object>>();
				for (Map<String, Object> group : server.list("groups")) {
					if (StubServer.strings(group, "members").contains(me.get("userId"))) {
						tasks.put((String) group.get("id"), task(group.get("id"), 1, group.get("name"), 1));
					}
				}
				for (Map<String, Object> chat : server.list("chats")) {
					String taskId = taskOf(server, chat, me);
					if (taskId != null && !tasks.containsKey(taskId)) {
						tasks.put(taskId, task(taskId, 0, server.find("users", "userId", taskId).get("name"), 1));
					}
					if (taskId != null && !own(me, "chatHidden").contains(chat.get("id"))) {
						tasks.get(taskId).put("text", chat.get("text"));
						tasks.get(taskId).put("time", chat.get("time"));
					}
				}
				List<Map<String, Object>> answer = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> task : tasks.values()) {
					if (!own(me, "chatDeleted").contains(task.get("id"))) {
						task.put("count", tasks(me).containsKey(task.get("id")) ? tasks(me).get(task.get("id")) : 0);
						answer.add(task);
					}
				}
				answer = VipRoutes.newestFirst(answer, "time");
				for (Map<String, Object> group : server.list("groups")) {
					if (!StubServer.strings(group, "members").contains(me.get("userId"))) {
						answer.add(task(group.get("id"), 1, group.get("name"), 0));
					}
				}
				return answer;
			}
		});
		server.route("/chat/messages", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				Map<String, Object> me = server.me(request);
				String taskId = request.param("taskId");
				List<Object> messages = new ArrayList<Object>();
				for (Map<String, Object> chat : server.list("chats")) {
					if (taskId.equals(taskOf(server, chat, me)) && !own(me, "chatHidden").contains(chat.get("id"))) {
						messages.add(chat);
					}
				}
				tasks(me).remove(taskId);
				return messages;
			}
		});
		server.route("/chat/send", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				Map<String, Object> me = server.me(request);
				String taskId = request.param("taskId");
				Map<String, Object> group = server.find("groups", "id", taskId);
				Map<String, Object> other = server.find("users", "userId", taskId);
				String text = request.param("text");
				String error = null;
				if (VipRoutes.isAnonymous(me)) {
					error = "请先登录";
				} else if (me.get("blockComment") != null && ((Number) me.get("blockComment")).intValue() != 0) {
					error = "您已被禁止发言";
				} else if (group != null && !StubServer.strings(group, "members").contains(me.get("userId"))) {
					error = "你不是群成员";
				} else if (group == null && (other == null || other == me)) {
					error = "用户不存在";
				} else if (group == null && VipRoutes.blocks(other).contains(me.get("userId"))) {
					error = "对方已屏蔽你";
				} else if (text == null || text.trim().length() == 0) {
					error = "消息不能为空";
				}
				if (error != null) {
					return StubServer.message(1, error);
				}
				Map<String, Object> chat = new LinkedHashMap<String, Object>();
				chat.put("id", "t" + (server.list("chats").size() + 1));
				if (group != null) {
					chat.put("type", 1);
				}
				chat.put("from", me.get("userId"));
				chat.put("fromName", me.get("name"));
				chat.put("to", taskId);
				chat.put("text", text);
				chat.put("time", System.currentTimeMillis() / 1000);
				server.list("chats").add(chat);
				own(me, "chatDeleted").remove(taskId);
				List<Object> to = group != null ? StubServer.strings(group, "members") : Collections.<Object> singletonList(taskId);
				String key = group != null ? taskId : (String) me.get("userId");
				for (Object userId : to) {
					if (!userId.equals(me.get("userId"))) {
						Map<String, Object> user = server.find("users", "userId", userId);
						Object count = tasks(user).get(key);
						tasks(user).put(key, (count == null ? 0 : ((Number) count).intValue()) + 1);
						own(user, "chatDeleted").remove(key);
					}
				}
				return StubServer.message(0, null);
			}
		});
		server.route("/mp/members", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				Map<String, Object> group = server.find("groups", "id", request.param("groupId"));
				if (group == null) {
					return StubServer.message(1, "群不存在");
				}
				List<Object> members = new ArrayList<Object>();
				for (Object userId : StubServer.strings(group, "members")) {
					members.add(FeedRoutes.user(server.find("users", "userId", userId), server.me(request)));
				}
				return StubServer.page(members, request.param("next"), Integer.parseInt(request.param("size")));
			}
		});
		server.route("/mp/group", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				Map<String, Object> me = server.me(request);
				Map<String, Object> group = server.find("groups", "id", request.param("groupId"));
				Map<String, Object> meta = new LinkedHashMap<String, Object>();
				for (String name : new String[] { "id", "name", "desc" }) {
					meta.put(name, group.get(name));
				}
				meta.put("count", StubServer.strings(group, "members").size());
				meta.put("joined", StubServer.strings(group, "members").contains(me.get("userId")) ? 1 : 0);
				meta.put("push", own(group, "pushOff").contains(me.get("userId")) ? 0 : 1);
				return meta;
			}
		});
		server.route("/mp/apply", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				Map<String, Object> me = server.me(request);
				Map<String, Object> group = server.find("groups", "id", request.param("groupId"));
				if (VipRoutes.isAnonymous(me) || group == null) {
					return StubServer.message(1, group == null ? "群不存在" : "请先登录");
				}
				List<Object> members = StubServer.strings(group, "members");
				if (!members.contains(me.get("userId"))) {
					members.add(me.get("userId"));
				}
				return StubServer.message(0, null);
			}
		});
		server.route("/mp/push", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				Map<String, Object> me = server.me(request);
				Map<String, Object> group = server.find("groups", "id", request.param("taskId"));
				if (group == null || !StubServer.strings(group, "members").contains(me.get("userId"))) {
					return StubServer.message(1, "你不是群成员");
				}
				own(group, "pushOff").remove(me.get("userId"));
				if ("0".equals(request.param("on"))) {
					own(group, "pushOff").add(me.get("userId"));
				}
				return StubServer.message(0, null);
			}
		});
		server.route("/mp/remove", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				Map<String, Object> me = server.me(request);
				Map<String, Object> chat = server.find("chats", "id", request.param("msgId"));
				if (chat == null || taskOf(server, chat, me) == null) {
					return StubServer.message(1, "消息不存在");
				}
				own(me, "chatHidden").add(chat.get("id"));
				return StubServer.message(0, null);
			}
		});
		server.route("/mp/clear", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				hideAll(server, server.me(request), request.param("taskId"));
				return StubServer.message(0, null);
			}
		});
		server.route("/mp/delete", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				Map<String, Object> me = server.me(request);
				String taskId = request.param("taskId");
				hideAll(server, me, taskId);
				own(me, "chatDeleted").add(taskId);
				tasks(me).remove(taskId);
				return StubServer.message(0, null);
			}
		});
	}

	static Map<String, Object> task(Object id, int type, Object name, int joined) {
		Map<String, Object> task = new LinkedHashMap<String, Object>();
		task.put("id", id);
		task.put("type", type);
		task.put("name", name);
		task.put("joined", joined);
		task.put("time", 0);
		return task;
	}

	/**
	 * The task id of a message in the user's chats: the group's, or the other user's; null when
	 * the message is not one of them.
	 */
	static String taskOf(StubServer server, Map<String, Object> chat, Map<String, Object> user) {
		Object userId = user.get("userId");
		if (chat.get("type") != null) {
			Map<String, Object> group = server.find("groups", "id", chat.get("to"));
			return StubServer.strings(group, "members").contains(userId) ? (String) chat.get("to") : null;
		}
		return userId.equals(chat.get("from")) ? (String) chat.get("to")
				: userId.equals(chat.get("to")) ? (String) chat.get("from") : null;
	}

	static void hideAll(StubServer server, Map<String, Object> user, String taskId) {
		for (Map<String, Object> chat : server.list("chats")) {
			if (taskId.equals(taskOf(server, chat, user)) && !own(user, "chatHidden").contains(chat.get("id"))) {
				own(user, "chatHidden").add(chat.get("id"));
			}
		}
	}

	/**
	 * The item's list of that name, made on first use.
	 */
	@SuppressWarnings("unchecked")
	static List<Object> own(Map<String, Object> item, String name) {
		if (!item.containsKey(name)) {
			item.put(name, new ArrayList<Object>());
		}
		return (List<Object>) item.get(name);
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> tasks(Map<String, Object> user) {
		Map<String, Object> unread = StubServer.unread(user);
		if (!unread.containsKey("tasks")) {
			unread.put("tasks", new LinkedHashMap<String, Object>());
		}
		return (Map<String, Object>) unread.get("tasks");
	}
}
