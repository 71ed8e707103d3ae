package com.dormevio.zhiyue.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server routes of the orders: the order types with the fields each can ask of a buyer,
 * the orders the users define (with their owner's contact, pictures, fields and products; listed
 * by type for their user, or by clip for everyone), the products, each user's liked orders, and
 * the carts placed as orders with a shop (listed as placed for the buyer, as received for the
 * shop's owner, who confirms them), answered from the server's state.
 */
class OrderRoutes {

	static void register(final StubServer server) {
		server.route("/order/types", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				List<Object> types = new ArrayList<Object>();
				for (Map<String, Object> type : server.list("orderTypes")) {
					Map<String, Object> item = new LinkedHashMap<String, Object>();
					item.put("id", type.get("id"));
					item.put("name", type.get("name"));
					types.add(item);
				}
				Map<String, Object> answer = new LinkedHashMap<String, Object>();
				answer.put("items", types);
				return answer;
			}
		});
		server.route("/order/defaults", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				Map<String, Object> type = server.find("orderTypes", "id", request.param("type"));
				Map<String, Object> answer = new LinkedHashMap<String, Object>();
				answer.put("fields", type == null ? new ArrayList<Object>() : type.get("fields"));
				return answer;
			}
		});
		server.route("/order/items", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				Object userId = server.me(request).get("userId");
				List<Object> items = new ArrayList<Object>();
				for (Map<String, Object> order : newestFirst(server)) {
					if (userId.equals(order.get("userId")) && order.get("type").equals(request.param("type"))) {
						items.add(item(server, order));
					}
				}
				return StubServer.page(items, request.param("next"), Integer.parseInt(request.param("size")));
			}
		});
		server.route("/order/item", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				return item(server, order(server, request.param("itemId")));
			}
		});
		server.route("/order/shops", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				List<Object> items = new ArrayList<Object>();
				for (Map<String, Object> order : newestFirst(server)) {
					if (String.valueOf(order.get("clipId")).equals(request.param("clipId"))) {
						items.add(item(server, order));
					}
				}
				Map<String, Object> page = StubServer.page(items, request.param("next"), Integer.parseInt(request
						.param("size")));
				page.put("data", server.map("orderUserData").get(server.me(request).get("userId")));
				return page;
			}
		});
		server.route("/order/create", new StubServer.Route() {
			public Object answer(StubServer.Request request) throws Exception {
				Map<String, Object> order = new LinkedHashMap<String, Object>();
				int last = 0;
				for (Map<String, Object> old : server.list("orders")) {
					last = Math.max(last, Integer.parseInt(((String) old.get("itemId")).substring(1)));
				}
				order.put("itemId", "o" + (last + 1));
				order.put("type", request.param("type"));
				order.put("userId", server.me(request).get("userId"));
				order.put("createTime", System.currentTimeMillis());
				order.put("updateTime", 0);
				set(server, order, request);
				server.list("orders").add(order);
				return item(server, order);
			}
		});
		StubServer.Route update = new StubServer.Route() {
			public Object answer(StubServer.Request request) throws Exception {
				Map<String, Object> order = mine(server, request);
				set(server, order, request);
				order.put("updateTime", System.currentTimeMillis());
				return item(server, order);
			}
		};
		server.route("/order/update", update);
		server.route("/order/simple/update", update);
		server.route("/order/remove", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				server.list("orders").remove(mine(server, request));
				return StubServer.message(0, null);
			}
		});
		server.route("/order/product/create", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				Map<String, Object> product = new LinkedHashMap<String, Object>();
				product.put("id", "p" + (server.list("orderProducts").size() + 1));
				for (String name : Arrays.asList("name", "desc", "price", "imageId")) {
					product.put(name, request.param(name));
				}
				product.put("userId", server.me(request).get("userId"));
				server.list("orderProducts").add(product);
				return product(product);
			}
		});
		server.route("/order/status", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				Map<String, Object> status = new LinkedHashMap<String, Object>();
				status.put("liked", likes(server, request).contains(order(server, request.param("itemId"))
						.get("itemId")) ? 1 : 0);
				return status;
			}
		});
		server.route("/order/liked", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				List<Object> items = new ArrayList<Object>();
				for (Object id : likes(server, request)) {
					items.add(item(server, order(server, (String) id)));
				}
				return StubServer.page(items, request.param("next"), Integer.parseInt(request.param("size")));
			}
		});
		server.route("/order/place", new StubServer.Route() {
			public Object answer(StubServer.Request request) throws Exception {
				Map<String, Object> order = order(server, request.param("itemId"));
				Object buyerId = server.me(request).get("userId");
				Map<String, Object> placed = new LinkedHashMap<String, Object>();
				placed.put("orderId", "po" + (server.list("placedOrders").size() + 1));
				placed.put("title", order.get("title"));
				placed.put("createTime", System.currentTimeMillis());
				placed.put("status", 0);
				placed.put("item", item(server, order));
				placed.put("data", server.mapper.readValue(request.param("data"), Map.class));
				placed.put("products", server.mapper.readValue(request.param("products"), Map.class));
				placed.put("buyerId", buyerId);
				placed.put("ownerId", order.get("userId"));
				server.list("placedOrders").add(placed);
				server.map("orderUserData").put((String) buyerId, request.param("data"));
				return placed(placed);
			}
		});
		server.route("/order/placed", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				String whose = "0".equals(request.param("type")) ? "ownerId" : "buyerId";
				Object userId = server.me(request).get("userId");
				List<Object> items = new ArrayList<Object>();
				for (Map<String, Object> placed : server.list("placedOrders")) {
					if (userId.equals(placed.get(whose))) {
						items.add(0, placed(placed));
					}
				}
				return StubServer.page(items, request.param("next"), Integer.parseInt(request.param("size")));
			}
		});
		server.route("/order/placed/item", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				return placed(server.find("placedOrders", "orderId", request.param("orderId")));
			}
		});
		server.route("/order/placed/confirm", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				Map<String, Object> placed = server.find("placedOrders", "orderId", request.param("orderId"));
				if (!placed.get("ownerId").equals(server.me(request).get("userId"))) {
					throw new IllegalStateException("not the shop of " + placed.get("orderId"));
				}
				placed.put("status", 1);
				return placed(placed);
			}
		});
		server.route("/order/like", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				return like(server, request, true);
			}
		});
		server.route("/order/unlike", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				return like(server, request, false);
			}
		});
	}

	static List<Map<String, Object>> newestFirst(StubServer server) {
		List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>(server.list("orders"));
		Collections.reverse(orders);
		return orders;
	}

	static Map<String, Object> order(StubServer server, String itemId) {
		Map<String, Object> order = server.find("orders", "itemId", itemId);
		if (order == null) {
			throw new IllegalArgumentException("no order " + itemId);
		}
		return order;
	}

	/**
	 * The request's order, which must be the request's user's.
	 */
	static Map<String, Object> mine(StubServer server, StubServer.Request request) {
		Map<String, Object> order = order(server, request.param("itemId"));
		if (!order.get("userId").equals(server.me(request).get("userId"))) {
			throw new IllegalStateException("not the owner of " + order.get("itemId"));
		}
		return order;
	}

	/**
	 * Keeps what the app sends of an order: texts, owner's contact, picture, fields (JSON), clip,
	 * hours, messages ("1" or "0"), product ids and picture ids (each separated by commas).
	 */
	static void set(StubServer server, Map<String, Object> order, StubServer.Request request) throws Exception {
		for (String name : Arrays.asList("title", "desc", "imageId", "clipId", "openTime", "closeTime", "msg")) {
			order.put(name, request.param(name));
		}
		Map<String, Object> owner = new LinkedHashMap<String, Object>();
		for (String name : Arrays.asList("name", "tel", "qq", "email", "address", "memo")) {
			owner.put(name, request.param(name));
		}
		order.put("owner", owner);
		String field = request.param("field");
		order.put("fields", field == null || field.length() == 0 ? new ArrayList<Object>() : server.mapper
				.readValue(field, List.class));
		order.put("productIds", ids(request.param("products")));
		order.put("pics", ids(request.param("pics")));
	}

	static List<Object> ids(String value) {
		List<Object> ids = new ArrayList<Object>();
		if (value != null && value.length() > 0) {
			ids.addAll(Arrays.asList(value.split(",")));
		}
		return ids;
	}

	/**
	 * An order as the app reads it (OrderItemMeta).
	 */
	@SuppressWarnings("unchecked")
	static Map<String, Object> item(StubServer server, Map<String, Object> order) {
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		for (String name : Arrays.asList("itemId", "type", "title", "imageId", "openTime", "closeTime", "createTime",
				"updateTime", "fields")) {
			item.put(name, order.get(name));
		}
		item.put("memo", order.get("desc"));
		item.put("status", 0);
		Map<String, Object> owner = new LinkedHashMap<String, Object>((Map<String, Object>) order.get("owner"));
		Map<String, Object> user = server.find("users", "userId", order.get("userId"));
		Map<String, Object> ownerUser = new LinkedHashMap<String, Object>();
		ownerUser.put("userId", user.get("userId"));
		ownerUser.put("name", user.get("name"));
		owner.put("user", ownerUser);
		item.put("owner", owner);
		Map<String, Object> clip = order.get("clipId") == null ? null : server.find("clips", "id", order.get("clipId"));
		if (clip != null) {
			Map<String, Object> basic = new LinkedHashMap<String, Object>();
			basic.put("id", clip.get("id"));
			basic.put("name", clip.get("name"));
			item.put("clip", basic);
		}
		List<Object> products = new ArrayList<Object>();
		for (Object id : StubServer.strings(order, "productIds")) {
			products.add(product(server.find("orderProducts", "id", id)));
		}
		item.put("products", products);
		List<Object> pics = new ArrayList<Object>();
		for (Object id : StubServer.strings(order, "pics")) {
			Map<String, Object> pic = new LinkedHashMap<String, Object>();
			pic.put("imageId", id);
			pics.add(pic);
		}
		item.put("pics", pics);
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("msg", order.get("msg"));
		item.put("params", params);
		return item;
	}

	/**
	 * A placed order as the app reads it (OrderOrderMeta): the shop's order as it was when placed.
	 */
	static Map<String, Object> placed(Map<String, Object> placed) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>(placed);
		answer.remove("buyerId");
		answer.remove("ownerId");
		return answer;
	}

	/**
	 * A product as the app reads it (OrderProductMeta): its picture is also its first image.
	 */
	static Map<String, Object> product(Map<String, Object> product) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		for (String name : Arrays.asList("id", "name", "desc", "price", "imageId")) {
			answer.put(name, product.get(name));
		}
		List<Object> images = new ArrayList<Object>();
		if (product.get("imageId") != null && ((String) product.get("imageId")).length() > 0) {
			Map<String, Object> image = new LinkedHashMap<String, Object>();
			image.put("imageId", product.get("imageId"));
			images.add(image);
		}
		answer.put("images", images);
		return answer;
	}

	static List<Object> likes(StubServer server, StubServer.Request request) {
		return server.userIds(request, "orderLikes");
	}

	static Map<String, Object> like(StubServer server, StubServer.Request request, boolean like) {
		return server.like(request, "orderLikes", "orders", "itemId", "订单不存在", like);
	}
}
