package com.dormevio.zhiyue.server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in server routes of posting: a logged-in user's article (a contribution) joins the clip's
 * articles, with its place and, when asked, the user's contact; and each user's contact (name,
 * address, phone), answered from the server's state.
 */
class TougaoRoutes {

	static void register(final StubServer server) {
		server.route("/article/post", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				Map<String, Object> me = server.me(request);
				Map<String, Object> clip = server.find("clips", "id", request.param("clipId"));
				if (((Number) me.get("anonymous")).intValue() != 0) {
					return StubServer.message(1, "请先登录");
				}
				if (clip == null || ((Number) clip.get("contrib")).intValue() == 0) {
					return StubServer.message(1, "该栏目不允许投稿");
				}
				String title = request.param("title");
				if (title == null || title.trim().length() == 0) {
					return StubServer.message(1, "标题为空");
				}
				String imageId = request.param("imageId");
				Map<String, Object> article = new LinkedHashMap<String, Object>();
				article.put("id", "post-" + (server.list("articles").size() + 1));
				article.put("clipId", clip.get("id"));
				article.put("title", title);
				article.put("summary", "");
				article.put("content", request.param("content"));
				article.put("imageId", imageId == null || imageId.length() == 0 ? null : imageId);
				article.put("updateTime", System.currentTimeMillis() / 1000);
				article.put("href", 0);
				article.put("share", 1);
				article.put("cmtAble", 1);
				article.put("likeAble", 1);
				article.put("action", 0);
				article.put("userId", me.get("userId"));
				article.put("loc", request.param("loc"));
				if ("1".equals(request.param("contact"))) {
					article.put("contact", contact(me));
				}
				server.list("articles").add(article);
				return StubServer.message(0, null);
			}
		});
		server.route("/user/contact", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				String userId = request.param("userId");
				return contact(userId == null ? server.me(request) : server.find("users", "userId", userId));
			}
		});
		server.route("/user/contact/update", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				Map<String, Object> contact = new LinkedHashMap<String, Object>();
				for (String name : new String[] { "name", "address", "phone" }) {
					contact.put(name, request.param(name));
				}
				server.me(request).put("contact", contact);
				return contact;
			}
		});
	}

	/**
	 * The user's contact; empty when none was given.
	 */
	@SuppressWarnings("unchecked")
	static Map<String, Object> contact(Map<String, Object> user) {
		Object contact = user.get("contact");
		return contact == null ? new LinkedHashMap<String, Object>() : (Map<String, Object>) contact;
	}
}
