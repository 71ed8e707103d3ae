package com.dormevio.zhiyue.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * Stand-in server routes of the accounts: the SMS codes it makes and keeps per phone, register,
 * log in and out (which user a device is), passwords, binding a phone, uploaded pictures, and the
 * other sites' sign-in: their authorisation pages (for a browser that carries the device's cookie)
 * and the binding of a site account that a sign-in gave the app.
 */
class AccountRoutes {
	static final Random random = new Random();

	static void register(final StubServer server) {
		server.route("/member/sms", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				String phone = request.param("phone");
				if (phone == null || !phone.matches("1\\d{10}")) {
					return StubServer.message(1, "手机号码格式不正确");
				}
				// 0 registers the phone, 1 binds it to the device's user, 2 resets its password
				Map<String, Object> owner = server.find("users", "phone", phone);
				int type = Integer.parseInt(request.param("type"));
				if (type == 2 && owner == null) {
					return StubServer.message(1, "该手机号未注册");
				}
				if (type != 2 && owner != null && (type == 0 || owner != server.me(request))) {
					return StubServer.message(1, "该手机号已注册");
				}
				server.map("smsCodes").put(phone, String.format("%06d", random.nextInt(1000000)));
				return StubServer.message(0, null);
			}
		});
		server.route("/member/verify", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				return codeChecked(server, request) ? StubServer.message(0, null) : StubServer.message(1, "验证码错误");
			}
		});
		server.route("/member/create", new StubServer.Route() {
			public Object answer(StubServer.Request request) throws Exception {
				String name = request.param("name");
				String error = !codeChecked(server, request) ? "验证码错误"
						: server.find("users", "phone", request.param("phone")) != null ? "该手机号已注册"
								: blank(name) || blank(request.param("password")) ? "用户名和密码不能为空"
										: named(server, name) != null ? "用户名已存在" : null;
				if (error != null) {
					Map<String, Object> answer = new LinkedHashMap<String, Object>();
					answer.put("result", 1);
					answer.put("message", error);
					return answer;
				}
				server.map("smsCodes").remove(request.param("phone"));
				Map<String, Object> user = newUser(server, name);
				user.put("phone", request.param("phone"));
				user.put("password", request.param("password"));
				if (!blank(request.param("avatar"))) {
					user.put("avatar", request.param("avatar"));
				}
				server.map("devices").put(request.param("device"), user.get("userId"));
				return server.routes.get("/app/startup").answer(request);
			}
		});
		server.route("/member/login", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				String name = request.param("name");
				Map<String, Object> user = named(server, name);
				if (user == null) {
					user = server.find("users", "phone", name);
				}
				if (user == null) {
					return StubServer.message(1, "用户不存在");
				}
				if (!String.valueOf(user.get("password")).equals(request.param("password"))) {
					return StubServer.message(1, "密码错误");
				}
				server.map("devices").put(request.param("device"), user.get("userId"));
				return StubServer.message(0, null);
			}
		});
		server.route("/member/logout", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				server.map("devices").remove(request.param("device"));
				server.me(request);
				return StubServer.message(0, null);
			}
		});
		server.route("/member/password/reset", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				if (!codeChecked(server, request)) {
					return StubServer.message(1, "验证码错误");
				}
				if (blank(request.param("password"))) {
					return StubServer.message(1, "密码不能为空");
				}
				server.map("smsCodes").remove(request.param("phone"));
				server.find("users", "phone", request.param("phone")).put("password", request.param("password"));
				return StubServer.message(0, null);
			}
		});
		server.route("/member/password/change", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				Map<String, Object> me = server.me(request);
				if (!String.valueOf(me.get("password")).equals(request.param("old"))) {
					return StubServer.message(1, "原密码错误");
				}
				me.put("password", request.param("password"));
				return StubServer.message(0, null);
			}
		});
		server.route("/member/bind", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				Map<String, Object> me = server.me(request);
				Map<String, Object> owner = server.find("users", "phone", request.param("phone"));
				if (!codeChecked(server, request)) {
					return StubServer.message(1, "验证码错误");
				}
				if (owner != null && owner != me) {
					return StubServer.message(1, "该手机号已注册");
				}
				if (blank(request.param("password"))) {
					return StubServer.message(1, "密码不能为空");
				}
				server.map("smsCodes").remove(request.param("phone"));
				me.put("phone", request.param("phone"));
				me.put("password", request.param("password"));
				if (!blank(request.param("name")) && named(server, request.param("name")) == null) {
					me.put("name", request.param("name"));
				}
				me.put("anonymous", 0);
				return StubServer.message(0, null);
			}
		});
		server.route("/upload/image", new StubServer.Route() {
			public Object answer(StubServer.Request request) throws Exception {
				BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(
						request.param("image"))));
				if (image == null) {
					throw new IllegalArgumentException("not a picture");
				}
				// The stand-in's pictures are solid squares: an upload is kept as its middle colour.
				String id = "upload-" + (server.map("images").size() + 1);
				server.map("images").put(id, String.format("#%06X",
						image.getRGB(image.getWidth() / 2, image.getHeight() / 2) & 0xFFFFFF));
				Map<String, Object> info = new LinkedHashMap<String, Object>();
				info.put("imageId", id);
				info.put("width", image.getWidth());
				info.put("height", image.getHeight());
				return info;
			}
		});
		server.route("/sns/login", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				Map<String, Object> site = server.find("sites", "id", request.param("vendor"));
				String name = request.param("name");
				if (request.param("device") == null) {
					return StubServer.html("<html><body>请在应用内打开</body></html>");
				}
				if (name == null) {
					return signInPage(site, null);
				}
				Map<String, Object> account = null;
				for (Map<String, Object> item : server.list("siteAccounts")) {
					if (item.get("site").equals(site.get("id")) && item.get("name").equals(name)) {
						account = item;
					}
				}
				if (account == null || !account.get("password").equals(request.param("password"))) {
					return signInPage(site, "帐号或密码错误");
				}
				return StubServer.redirect(server.getAddress() + "/sns/done?result="
						+ bind(server, request, account));
			}
		});
		server.route("/user/bind", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				Map<String, Object> site = server.find("sites", "id", request.param("provider"));
				Map<String, Object> account = null;
				for (Map<String, Object> item : server.list("siteAccounts")) {
					if (item.get("site").equals(site.get("id")) && item.get("uid").equals(request.param("openId"))) {
						account = item;
					}
				}
				if (account == null) {
					account = new LinkedHashMap<String, Object>();
					account.put("site", site.get("id"));
					account.put("uid", request.param("openId"));
					account.put("name", site.get("name") + "用户");
					account.put("userId", null);
					server.list("siteAccounts").add(account);
				}
				account.put("token", request.param("token"));
				account.put("expire", request.param("expire"));
				if (bind(server, request, account) != 0) {
					throw new IllegalStateException("该社交站账号已存在绑定");
				}
				Map<String, Object> me = FeedRoutes.user(server.me(request), server.me(request));
				me.put("vendors", vendors(server, server.me(request)));
				Map<String, Object> answer = new LinkedHashMap<String, Object>();
				answer.put("me", me);
				return answer;
			}
		});
	}

	/**
	 * Plays a site account's sign-in for the request's device: an account bound to a user logs the
	 * device's guest in as that user; an unbound one is bound to the device's user (a guest becomes
	 * an account named after it). 0, or 10 when the account is bound to another user than the one
	 * logged in.
	 */
	static int bind(StubServer server, StubServer.Request request, Map<String, Object> account) {
		Map<String, Object> me = server.me(request);
		Object owner = account.get("userId");
		if (owner != null && !owner.equals(me.get("userId"))) {
			if (((Number) me.get("anonymous")).intValue() == 0) {
				return 10;
			}
			server.map("devices").put(request.param("device"), owner);
		} else if (owner == null) {
			if (((Number) me.get("anonymous")).intValue() != 0) {
				me.put("anonymous", 0);
				me.put("name", account.get("name"));
			}
			account.put("userId", me.get("userId"));
		}
		return 0;
	}

	/**
	 * The sites with the user's binding of each, and the page that binds one.
	 */
	static List<Object> vendors(StubServer server, Map<String, Object> user) {
		List<Object> vendors = new ArrayList<Object>();
		for (Map<String, Object> site : server.list("sites")) {
			Map<String, Object> vendor = new LinkedHashMap<String, Object>();
			vendor.put("id", site.get("id"));
			vendor.put("name", site.get("name"));
			vendor.put("url", server.getAddress() + "/sns/login?vendor=" + site.get("id"));
			vendor.put("binded", false);
			vendor.put("expiredInSeconds", -1);
			for (Map<String, Object> account : server.list("siteAccounts")) {
				if (account.get("site").equals(site.get("id")) && user.get("userId").equals(account.get("userId"))) {
					vendor.put("binded", true);
					vendor.put("bindName", account.get("name"));
				}
			}
			vendors.add(vendor);
		}
		return vendors;
	}

	static StubServer.Page signInPage(Map<String, Object> site, String error) {
		return StubServer.html("<html><body><h3>" + site.get("name") + "：授权登录</h3>"
				+ (error == null ? "" : "<p>" + error + "</p>")
				+ "<form method='post' action='/sns/login'><input type='hidden' name='vendor' value='"
				+ site.get("id") + "'/>帐号 <input name='name'/><br/>密码 <input name='password' type='password'/><br/>"
				+ "<input type='submit' value='授权并登录'/></form></body></html>");
	}

	/**
	 * Whether the request's code is the one kept for its phone.
	 */
	static boolean codeChecked(StubServer server, StubServer.Request request) {
		Object code = server.map("smsCodes").get(request.param("phone"));
		return code != null && code.equals(request.param("code"));
	}

	/**
	 * The account (not a guest) with this name, or null.
	 */
	static Map<String, Object> named(StubServer server, String name) {
		for (Map<String, Object> user : server.list("users")) {
			if (((Number) user.get("anonymous")).intValue() == 0 && user.get("name").equals(name)) {
				return user;
			}
		}
		return null;
	}

	static Map<String, Object> newUser(StubServer server, String name) {
		Map<String, Object> user = new LinkedHashMap<String, Object>();
		user.put("userId", "m" + (server.list("users").size() + 1));
		user.put("name", name);
		user.put("anonymous", 0);
		for (String list : new String[] { "followClips", "followUsers", "likes", "commented" }) {
			user.put(list, new ArrayList<Object>());
		}
		server.list("users").add(user);
		return user;
	}

	static boolean blank(String text) {
		return text == null || text.trim().length() == 0;
	}
}
