package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMetas;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The orders the current user placed and received: placing one (what the buyer gave is kept as
 * the user's order data for the next), and their lists page by page.
 */
public class OrderPlacedListManager {
	final ZhiyueApi api;
	final UserManager userManager;
	final UserSettings userSettings;

	public OrderPlacedListManager(ZhiyueApi api, UserManager userManager, UserSettings userSettings) {
		this.api = api;
		this.userManager = userManager;
		this.userSettings = userSettings;
	}

	public OrderOrderMeta placeOrder(String itemId, String rev, Map<String, String> userInput,
			Map<String, String> products) throws Exception {
		// This one JSON text is both sent with the order and saved, so the buyer's next order
		// starts from exactly what was sent.
		String data = JsonWriter.writeValue(userInput);
		OrderOrderMeta order = api.placeOrder(itemId, rev, data, JsonWriter.writeValue(products));
		// Only reached when placeOrder returned; if it throws, the saved order data stays as it
		// was.
		User user = userManager.getUser();
		// With no signed-in user the order is still placed, but the buyer's data is not kept.
		if (user != null) {
			userSettings.setOrderUserData(user.getId(), data);
		}
		return order;
	}

	/**
	 * The first page: type "0" the orders received, else those placed.
	 */
	public OrderOrderMetas loadNew(String type, String size) throws Exception {
		// "0" is the cursor of the first page.
		return api.getPlacedOrders(type, "0", size);
	}

	/**
	 * The orders of last followed by the next page of them.
	 */
	public OrderOrderMetas loadMore(String type, OrderOrderMetas last, String size) throws Exception {
		// last is not changed: a new list holds its items followed by the new page's, with the new
		// page's cursor.
		OrderOrderMetas page = api.getPlacedOrders(type, last.getNext(), size);
		// Example: 20 kept orders and a page of 10 give 30.
		List<OrderOrderMeta> items = new ArrayList<OrderOrderMeta>(last.getItems());
		items.addAll(page.getItems());
		return new OrderOrderMetas(items, page.getNext());
	}

	public OrderOrderMeta getOrder(String orderId) throws Exception {
		return api.getPlacedOrder(orderId);
	}

	/**
	 * The shop's owner confirms an order it received.
	 */
	public OrderOrderMeta confirm(String orderId) throws Exception {
		return api.confirmPlacedOrder(orderId);
	}

	/**
	 * Nothing of the user's placed and received orders is kept here.
	 */
	public void clear() {
	}
}
