package com.dormevio.zhiyue.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server routes of the chats between two users: a conversation's messages and sending a
 * text, answered from the server's state. A user's new messages from another are counted in the
 * unread tasks under the other's id.
 */
class ChattingRoutes {

	static void register(final StubServer server) {
		server.route("/chat/messages", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				Map<String, Object> me = server.me(request);
				String other = request.param("userId");
				List<Object> messages = new ArrayList<Object>();
				for (Map<String, Object> chat : server.list("chats")) {
					if (chat.get("from").equals(me.get("userId")) && chat.get("to").equals(other)
							|| chat.get("from").equals(other) && chat.get("to").equals(me.get("userId"))) {
						messages.add(chat);
					}
				}
				tasks(me).remove(other);
				return messages;
			}
		});
		server.route("/chat/send", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				Map<String, Object> me = server.me(request);
				Map<String, Object> other = server.find("users", "userId", request.param("userId"));
				String text = request.param("text");
				String error = VipRoutes.isAnonymous(me) ? "请先登录" : other == null || other == me ? "用户不存在"
						: VipRoutes.blocks(other).contains(me.get("userId")) ? "对方已屏蔽你"
								: text == null || text.trim().length() == 0 ? "消息不能为空" : null;
				if (error != null) {
					return StubServer.message(1, error);
				}
				Map<String, Object> chat = new LinkedHashMap<String, Object>();
				chat.put("id", "t" + (server.list("chats").size() + 1));
				chat.put("from", me.get("userId"));
				chat.put("fromName", me.get("name"));
				chat.put("to", other.get("userId"));
				chat.put("text", text);
				chat.put("time", System.currentTimeMillis() / 1000);
				server.list("chats").add(chat);
				Map<String, Object> tasks = tasks(other);
				Object count = tasks.get(me.get("userId"));
				tasks.put((String) me.get("userId"), (count == null ? 0 : ((Number) count).intValue()) + 1);
				return StubServer.message(0, null);
			}
		});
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
